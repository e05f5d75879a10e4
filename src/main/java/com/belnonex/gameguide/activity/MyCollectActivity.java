/*
 * Shows the user's favorite guides. Each time the screen resumes, it reloads the rows marked as
 * collected from the local database into the list the adapter shares, and tapping an entry opens
 * InfoActivity with that item.
 */
package com.belnonex.gameguide.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnonex.dtcqgl.R;
import com.belnonex.gameguide.adapter.ListViewAdapter;
import com.belnonex.gameguide.common.BaseActivity;
import com.belnonex.gameguide.model.ListItem;
import com.belnonex.sdk.adapp.common.util.SourceDBManager;

import java.util.ArrayList;

public class MyCollectActivity extends BaseActivity {
	private ListView listView;
	/**
	 * The adapter receives this list by reference, so refreshData clears and refills this same
	 * list rather than replacing it.
	 */
	private ArrayList<ListItem> listItems= new ArrayList<ListItem>();
	private ListViewAdapter listViewAdapter;
	@Override
	public void initTitleBar() {
		super.initTitleBar();
		setTitle("我的收藏");
	}
	@Override
	public void initView() {
		super.initView();
		setContent(R.layout.act_list);
		listView = (ListView) findViewById(R.id.listview_act_list);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listViewAdapter = new ListViewAdapter(this, listItems);
		listView.setAdapter(listViewAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				ListItem listItem= (ListItem) parent.getAdapter().getItem(position);
				Intent intent = new Intent(MyCollectActivity.this, InfoActivity.class);
				intent.putExtra("item", listItem);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 从数据库中获取当前页面的数据
	 */
	private void refreshData()
	{
		SourceDBManager sdbManager = new SourceDBManager(this);
    	SQLiteDatabase db = sdbManager.openDatabase();
    	// Only rows whose iscollect is 1 are loaded; other rows stay in the table but are skipped.
    	Cursor cursor = db.rawQuery("select * from table_collect where iscollect=1", null);
		// Column indexes are looked up by name once, before the rows are iterated.
		int pathIndex = cursor.getColumnIndex("path");
		int summaryIndex = cursor.getColumnIndex("summary");
		int picsrcIndex = cursor.getColumnIndex("picsrc");
		int titleIndex = cursor.getColumnIndex("title");
		// Clearing first makes each reload replace the old entries instead of appending
		// duplicates.
		listItems.clear();
		while(cursor.moveToNext())
		{
			ListItem item = new ListItem();
			item.setPath(cursor.getString(pathIndex));
			item.setPicsrc(cursor.getString(picsrcIndex));
			item.setSummary(cursor.getString(summaryIndex));
			item.setTitle(cursor.getString(titleIndex));
			listItems.add(item);
		}
		// The cursor and database are closed once every row has been copied into ListItem objects.
		cursor.close();
		sdbManager.close();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up changes made while another screen was in front, and
		// the adapter then redraws from the refilled list.
		refreshData();
		listViewAdapter.notifyDataSetChanged();
	}
}
