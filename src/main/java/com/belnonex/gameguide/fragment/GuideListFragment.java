/*
 * Shows a list of guide entries under a header carousel of ads. onActivityCreated builds and sizes
 * the header, passes the still-empty imagePathList and listItems to their adapters, and posts a
 * delayed message. When that message arrives, initdata fills both lists from the fragment
 * arguments and an assets JSON file, initdot builds the page dots, and both adapters are notified.
 * The carousel list carries a copy of the last ad in front and a copy of the first ad at the end,
 * and the page listener jumps from those copies to the matching real page so the carousel loops.
 * List clicks open InfoActivity, and ad clicks may open AdAppInfoActivity.
 */
package com.belnonex.gameguide.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.belnonex.dtcqgl.R;
import com.belnonex.gameguide.activity.InfoActivity;
import com.belnonex.gameguide.adapter.ImageViewPagerAdapter;
import com.belnonex.gameguide.adapter.ListViewAdapter;
import com.belnonex.gameguide.common.CommonFuncation;
import com.belnonex.gameguide.common.MainApplication;
import com.belnonex.gameguide.customview.AutoScrollViewPager;
import com.belnonex.gameguide.model.HomeAD;
import com.belnonex.gameguide.model.ListItem;
import com.belnonex.gameguide.model.ListviewPage;
import com.belnonex.sdk.adapp.model.AppInfo;
import com.belnonex.sdk.adapp.ui.AdAppInfoActivity;

import java.util.ArrayList;

public class GuideListFragment extends Fragment {

	private View headview;
	private RelativeLayout addcontent;
	private AutoScrollViewPager viewPager;
	private LinearLayout dotlLayout;

	private ListViewAdapter listViewAdapter;
	private ArrayList<ListItem> listItems = new ArrayList<ListItem>();
	private ListView listView;

	private ImageViewPagerAdapter pagerAdapter;
	private ArrayList<String> imagePathList = new ArrayList<String>();
	private ArrayList<HomeAD> advs = new ArrayList<HomeAD>();

	/**
	 * Posts INITDATA_EVENT on the main thread; any pending message is removed in onDestroy.
	 */
	private Handler handler;
	private int position = 0;
	public static final int INITDATA_EVENT = 1001;

	private int currentposition = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.act_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == INITDATA_EVENT) {
					// Order matters: the dots are built from the padded imagePathList that
					// initdata has just filled, and notifying after both fills lets the adapters
					// see the new items.
					initdata();
					initdot();
					pagerAdapter.notifyDataSetChanged();
					listViewAdapter.notifyDataSetChanged();
					// Page 1 is the first real ad, which skips the leading copy of the last ad.
					viewPager.setCurrentItem(1);
				}
			}
		};

		// The message is handled only after this method returns, so headview, viewPager,
		// dotlLayout and both adapters, which are assigned below, already exist when initdata
		// runs.
		handler.sendEmptyMessageDelayed(INITDATA_EVENT, 200);

		// 创建头部布局
		headview = LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_headview, null);
		addcontent = (RelativeLayout) headview
				.findViewById(R.id.relative_headview_addcontent);
		viewPager = (AutoScrollViewPager) headview
				.findViewById(R.id.viewpager_headview);
		// 广告小圆点
		dotlLayout = (LinearLayout) headview
				.findViewById(R.id.linear_headview_dotcontent);
		// 配置广告布局大小为全屏宽度（宽/高=24/11）
		int w = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		ViewGroup.LayoutParams layoutParams = addcontent.getLayoutParams();
		layoutParams.width = w;
		// For a 1080-pixel-wide display, the header is 1080 * 11 / 24 = 495 pixels high.
		layoutParams.height = w * 11 / 24;
		addcontent.setLayoutParams(layoutParams);
		listView = (ListView) getView().findViewById(R.id.listview_act_list);
		listView.addHeaderView(headview);
		pagerAdapter = new ImageViewPagerAdapter(getActivity(), imagePathList);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCycle(true);
		viewPager.setInterval(5000L);
		viewPager.startAutoScroll();
		listViewAdapter = new ListViewAdapter(getActivity(), listItems);
		listView.setAdapter(listViewAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Because a header view is added, parent.getAdapter() is the ListView's
				// header-wrapping adapter, so position counts the header and getItem maps it back
				// to the list entry.
				ListItem listItem = (ListItem) parent.getAdapter().getItem(position);
				Intent intent = new Intent(getActivity(), InfoActivity.class);
				intent.putExtra("item", listItem);
				startActivity(intent);

			}
		});
		pagerAdapter
				.setonViewPagerItemClick(new ImageViewPagerAdapter.onViewPagerClickListener() {

					@Override
					public void onClick(View v, int position) {

						// Ad clicks open the app detail screen only while
						// MainApplication.isShowGame() returns true; otherwise they do nothing.
						if (MainApplication.isShowGame()) {
							// With more than one ad, pager position 1 holds the first ad because of
							// the leading copy, hence position - 1; a single ad has no copies.
							AppInfo appinfo = advs.get(advs.size() > 1 ? position - 1 : position)
									.getAppinfo();
							Intent intent = new Intent(getActivity(),
									AdAppInfoActivity.class);
							intent.putExtra("appinfo", appinfo);
							startActivity(intent);
						} else {

							return;
						}
					}
				});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 切换循环
				if (imagePathList.size() - 2 > 1) {
					int i = position;
					// With ads A, B and C the list is C, A, B, C, A: landing on 0 jumps to 3 (the
					// real C), and landing on 4 jumps to 1 (the real A).
					if (i == 0) {
						i = imagePathList.size() - 2;
					} else if (i == imagePathList.size() - 1) {
						i = 1;
					}
					if (position != i) {
						// Jumping without animation fires onPageSelected again for the real page,
						// and that call updates the dots; the return skips the dot update for the
						// copy.
						viewPager.setCurrentItem(i, false);
						return;
					}
					for (int j = 0; j < imagePathList.size(); j++) {
						ImageView imgV = (ImageView) dotlLayout.getChildAt(j);
						if (imgV != null) {
							// Dot j matches real page j + 1 because page 0 is the leading copy.
							if (j == position - 1) {
								imgV.setImageResource(R.drawable.dot_select);
							} else {
								imgV.setImageResource(R.drawable.dot_nomal);
							}
						}
					}
				} else {

					// This branch is taken when there is one ad or none.
					viewPager.setCurrentItem(1);
				}
				currentposition = position;

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
	}

	private void initdot() {
		dotlLayout.removeAllViews();
		// 少于两张图片时不显示小圆点
		if (imagePathList.size() - 2 > 1) {
			// Creates one dot per real ad, which is the padded list length minus the two copies,
			// and selects the first dot to match the initial page 1.
			for (int i = 0; i < imagePathList.size() - 2; i++) {
				ImageView dotView = new ImageView(getActivity());
				if (i == 0) {
					dotView.setImageResource(R.drawable.dot_select);
				} else {
					dotView.setImageResource(R.drawable.dot_nomal);
				}
				dotView.setPadding(5, 5, 5, 5);
				dotlLayout.addView(dotView, i);
			}
			dotlLayout.setVisibility(View.VISIBLE);
		} else {
			dotlLayout.setVisibility(View.GONE);
		}

	}

	private void initdata() {
		// 表头数据
		advs.addAll((ArrayList<HomeAD>) getArguments().getSerializable("advs"));
		for (HomeAD homeAD : advs) {
			imagePathList.add(homeAD.getPicsrc());
		}
		// 首尾各补一张，用于循环滚动
		if (imagePathList.size() > 1) {
			imagePathList.add(0, imagePathList.get(imagePathList.size() - 1));
			// After the insert at the front, index 1 holds the original first ad, so this appends
			// a copy of it at the end.
			imagePathList.add(imagePathList.get(1));
		}

		// The "path" argument names an assets file whose JSON Gson parses into a ListviewPage; its
		// items are appended to the list shown by listViewAdapter.
		String path = getArguments().getString("path");
		String json = CommonFuncation.getFromAssets(getActivity(), path);
		Gson gson = new Gson();
		ListviewPage listviewPage = gson.fromJson(json, ListviewPage.class);
		listItems.addAll(listviewPage.getItems());
	}
	
	@Override
	public void onDestroy() {
		// Drops a still-pending initialisation message so that initdata does not run after the
		// fragment is destroyed.
		handler.removeMessages(INITDATA_EVENT);
		super.onDestroy();
	}
}
