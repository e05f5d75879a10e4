/*
 * Full-screen image pager: reads a list of image URLs and a start index from the intent extras,
 * rewrites a fixed prefix in each URL, and shows the images in a ViewPager whose title tracks the
 * current page as position over total.
 */
package com.belnonex.gameguide.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belnonex.dtcqgl.R;
import com.belnonex.gameguide.adapter.IMGViewPagerAdapter;
import com.belnonex.gameguide.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TouchViewPagerActivity extends BaseActivity {
	private ViewPager viewPager;
	private IMGViewPagerAdapter adapter;
	private List<String> imageUrlList= new ArrayList<>();
	private Bundle bundle;
	private int index;
	
	@Override
	public void initView() {
		super.initView();
		setSwipeBackEnable(false);
		// Expects extras holding a serializable string list under imageUrlList; index defaults to
		// 0 when it is absent.
		bundle = getIntent().getExtras();
		imageUrlList = (List<String>) bundle.getSerializable("imageUrlList");
		index = bundle.getInt("index",0);
		for(int i=0;i<imageUrlList.size();i++)
		{
			// Rewrites the list in place, swapping one fixed URL prefix for another; URLs without
			// the first prefix stay unchanged.
			imageUrlList.set(i, imageUrlList.get(i).replace("http://i.guidehost.example/appweb/", "http://i.guidehost.example/orig/"));
		}
		adapter = new IMGViewPagerAdapter(this, imageUrlList);
		setContent(R.layout.activity_touchviewpager);
		viewPager = (ViewPager) findViewById(R.id.viewpager_activity_touchviewpager);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(index);
		// The title is 1-based: index 2 of 5 images shows "3/5", and onPageSelected keeps it in
		// step while swiping.
		this.setTitle((index+1)+"/"+imageUrlList.size());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				setTitle((position+1)+"/"+imageUrlList.size());
			}
		});
		// Taps on a page are caught but do nothing.
		adapter.setonViewPagerItemClick(new IMGViewPagerAdapter.onViewPagerClickListener(){
			@Override
			public void onClick(View v, int position) {}
		});
	}
	
}
