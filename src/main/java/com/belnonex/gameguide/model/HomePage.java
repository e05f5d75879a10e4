/*
 * Data holder for a home page: a list of HomeAD entries and a list of HomePageItem entries, both
 * null until their setters are called.
 */
package com.belnonex.gameguide.model;

import java.util.ArrayList;

public class HomePage {
	private ArrayList<HomeAD> adv;
	private ArrayList<HomePageItem> items;

	public ArrayList<HomeAD> getAdv() {
		return adv;
	}

	public void setAdv(ArrayList<HomeAD> adv) {
		this.adv = adv;
	}

	public ArrayList<HomePageItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<HomePageItem> items) {
		this.items = items;
	}

}
