/*
 * Pages through a list of image URLs, giving each page a touch-enabled item view and caching those
 * views in a map keyed by URL. When a page is requested again for a URL already in the map, the
 * cached view is reloaded instead of built anew. Destroyed pages are told to recycle. One optional
 * listener, set with setonViewPagerItemClick, receives the clicked view and its page position.
 */
package com.belnonex.gameguide.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.belnonex.gameguide.customview.TouchViewPagerItemView;

import java.util.HashMap;
import java.util.List;

public class IMGViewPagerAdapter extends PagerAdapter {
	/**
	 * Keyed by URL, so two equal URLs in the list share one view.
	 */
	private HashMap<String, TouchViewPagerItemView> hashMap = new HashMap<String, TouchViewPagerItemView>();
	private List<String> imgUrllist;
	private Context context;

	public IMGViewPagerAdapter(Context context, List<String> imgUrllist) {
		this.imgUrllist = imgUrllist;
		this.context = context;
	}

	@Override
	public int getCount() {
		return imgUrllist.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup contanier, int position, Object object) {
		TouchViewPagerItemView touchViewPagerItemView = (TouchViewPagerItemView) object;
		touchViewPagerItemView.recycle();
	}

	@Override
	public Object instantiateItem(View contanier, final int position) {
		TouchViewPagerItemView touchViewPagerItemView;
		// A new view is added to the pager only here in the else branch; a cached view is reloaded
		// in place.
		if (hashMap.containsKey(imgUrllist.get(position))) {
			touchViewPagerItemView = hashMap.get(imgUrllist.get(position));
			touchViewPagerItemView.reLoad();
		} else {
			touchViewPagerItemView = new TouchViewPagerItemView(context);
			hashMap.put(imgUrllist.get(position), touchViewPagerItemView);
			touchViewPagerItemView.setImageData(imgUrllist.get(position));
			((ViewPager) contanier).addView(touchViewPagerItemView);
		}
		// The click listener is set again on every instantiation so the captured position matches
		// the page being shown.
		touchViewPagerItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v, position);
				}
			}
		});
		return touchViewPagerItemView;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager rebuild every page whenever notifyDataSetChanged
		// is called.
		return POSITION_NONE;
	}

	/**
	 * Stays null until set, and clicks are then ignored.
	 */
	private onViewPagerClickListener listener;

	public void setonViewPagerItemClick(onViewPagerClickListener listener) {
		this.listener = listener;
	}

	public static interface onViewPagerClickListener {
		public void onClick(View view, int position);
	}
}
