/*
 * Wraps a list of ListItem entries; the getter returns that same list, not a copy.
 */
package com.belnonex.gameguide.model;

import java.util.ArrayList;

public class ListviewPage {
	private ArrayList<ListItem> items;

	public ArrayList<ListItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<ListItem> items) {
		this.items = items;
	}

}
