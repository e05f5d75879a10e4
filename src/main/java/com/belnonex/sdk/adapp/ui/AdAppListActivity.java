/*
 * Shows a paged, pull-to-refresh list of apps, feeding replies from KKPDataProvider into a list
 * that it shares by reference with AdApplistAdapter. onCreate wires up the list, the two title-bar
 * buttons and the refresh/load-more listener, then calls clickRefresh on the list. Replies arrive
 * by action name: a "getAppList_new" reply clears and refills the items and ends the refresh, and
 * a "getAppList_old" reply appends items and ends the load-more. Either reply advances currentPage
 * while the server reports more pages. Tapping an item opens AdAppInfoActivity with that item in
 * the "appinfo" extra.
 */
package com.belnonex.sdk.adapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.belnonex.dtcqgl.R;
import com.belnonex.gameguide.common.BaseActivity;
import com.belnonex.gameguide.customview.DragListView;
import com.belnonex.sdk.adapp.model.AppInfo;
import com.belnonex.sdk.common.net.KKPDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdAppListActivity extends BaseActivity {

	private DragListView listView;
	private ImageView backImageView;
	private ImageView downloadmanagerImageView;

	/**
	 * Shared by reference with the adapter, so what is added here is what the list shows after
	 * notifyDataSetChanged. It must be changed in place with clear/addAll and never reassigned, or
	 * the adapter would keep showing the old list.
	 */
	private List<AppInfo> appInfos = new ArrayList<AppInfo>();
	/**
	 * Page to request on the next load-more. It goes up by one on each reply whose "hasnext" is
	 * "1".
	 */
	private int currentPage=1;


	private AdApplistAdapter adApplistAdapter;


	private KKPDataProvider kkpDataProvider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		kkpDataProvider = new KKPDataProvider(this, this);
		setContentView(R.layout.activity_applist);

		backImageView = (ImageView) this.findViewById(R.id.titlebar_base_back);
		downloadmanagerImageView = (ImageView) this.findViewById(R.id.titlebar_base_downloadmanager);
		listView = (DragListView) this.findViewById(R.id.listview_applist);

		adApplistAdapter = new AdApplistAdapter(this, appInfos);
		listView.setAdapter(adApplistAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppInfo appInfo = (AppInfo) parent.getAdapter().getItem(position);
				Intent intent = new Intent(AdAppListActivity.this, AdAppInfoActivity.class);
				intent.putExtra("appinfo", appInfo);
				startActivity(intent);
			}
		});
		
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		downloadmanagerImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AdAppListActivity.this,AdAppDownManagerActivity.class);
				startActivity(intent);
			}
		});
		

		listView.setRefreshableAndLoadMoreable(true, true);
		listView.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {

			@Override
			public void onRefresh() {
				// A refresh restarts paging at page 0. A reply that has more pages then moves it
				// to 1, so the next load-more asks for page 1.
				currentPage=0;
				kkpDataProvider.getAppList(currentPage, true);			
			}

			@Override
			public void onLoadMore() {
				kkpDataProvider.getAppList(currentPage, false);	
			}
		});
		
		listView.clickRefresh();
	}
	



	@SuppressWarnings("unchecked")
	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		// Load-more reply: the map carries "appinfos" and "hasnext". Any "hasnext" other than "1"
		// marks the list as having no more pages, and the new items go after the existing ones.
		if (actionName.equals("getAppList_old")) {
			Map<String, Object> map = (Map<String, Object>) object;
			List<AppInfo> list = (List<AppInfo>) map.get("appinfos");
			String hasnext = (String) map.get("hasnext");
			listView.completeLoadMore();
			if(hasnext.equals("1")){
				currentPage++;
			}else{
				listView.noMore();
			}
			// refreshData runs before the redraw so that the newly added items pick up their saved
			// download progress and status from the download table.
			appInfos.addAll(list);
			adApplistAdapter.refreshData();
			adApplistAdapter.notifyDataSetChanged();
		}else if (actionName.equals("getAppList_new")) {
			// The old items are dropped before the new page is added, so after a refresh the list
			// holds only this page.
			appInfos.clear();
			Map<String, Object> map = (Map<String, Object>) object;
			List<AppInfo> list = (List<AppInfo>) map.get("appinfos");
			String hasnext = (String) map.get("hasnext");
			listView.completeRefresh();
			if(hasnext.equals("1")){
				currentPage++;
			}else{
				listView.noMore();
			}
			appInfos.addAll(list);
			adApplistAdapter.refreshData();
			adApplistAdapter.notifyDataSetChanged();
		}else if (actionName.equals("getUpdataList")) {
		}
	}



	/**
	 * On failure only the pending refresh or load-more indicator is stopped. The items and
	 * currentPage stay as they were, so the next load-more asks for the same page again.
	 */
	@Override
	public void handleActionError(String actionName, Object object) {
		super.handleActionError(actionName, object);
		if (actionName.equals("getAppList_old")) {
			listView.completeLoadMore();
		}else if (actionName.equals("getAppList_new")) {
			listView.completeRefresh();
		}
	}



	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the download table when the screen comes back, so progress made while another
		// activity was in front is shown.
		if(adApplistAdapter!=null){
			adApplistAdapter.refreshData();
			adApplistAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Needed because the adapter registered itself with GobalObserver and holds an open cursor
		// for its whole life.
		adApplistAdapter.close();
	}



}
