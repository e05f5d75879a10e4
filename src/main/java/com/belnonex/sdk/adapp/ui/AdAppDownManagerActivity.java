/*
 * Lists every row of table_download and keeps the list current. The activity registers as an
 * observer of GobalObserver, and each notification posts message 9 to a handler that requeries the
 * cursor and refreshes the adapter. A long press asks for confirmation, then deletes the row and
 * removes the matching download from the download manager. onDestroy unregisters, drops pending
 * refreshes and closes the cursor.
 */
package com.belnonex.sdk.adapp.ui;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.belnonex.dtcqgl.R;
import com.belnonex.gameguide.common.BaseActivity;
import com.belnonex.gameguide.customview.DragListView;
import com.belnonex.gameguide.customview.MyDialog;
import com.belnonex.sdk.adapp.common.GobalObserver;
import com.belnonex.sdk.adapp.common.KKPDBHelper;

import java.util.Observable;
import java.util.Observer;

public class AdAppDownManagerActivity extends BaseActivity implements Observer{

	private DragListView listView;
	private DownloadManagerAdapter adapter;
	private ImageView backImageView;
	private GobalObserver gobalObserver;
	private KKPDBHelper DBHelper;
	private Cursor cursor;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is created before the activity registers with GobalObserver, so an early
		// update never finds it null. Routing updates through it makes the requery run on the
		// thread that created the handler.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==9){
					cursor.requery();
					adapter.notifyDataSetChanged();
				}
			}
		};
		hideTitle();
		DBHelper = new KKPDBHelper(AdAppDownManagerActivity.this);
		gobalObserver = GobalObserver.getInstance(AdAppDownManagerActivity.this);
		gobalObserver.addObserver(this);
		cursor = DBHelper.getReadableDatabase().rawQuery("select * from table_download", null);
		setContentView(R.layout.activity_appdownloadmanager);
		backImageView = (ImageView)findViewById(R.id.titlebar_base_back);
		listView = (DragListView)findViewById(R.id.listview_downloadmanager);
		adapter = new DownloadManagerAdapter(AdAppDownManagerActivity.this, cursor, true);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cursor row is one behind the list position, so list position 1 reads cursor
				// row 0.
				cursor.moveToPosition(position-1);
				String name = cursor.getString(cursor.getColumnIndex("p_name"));
				final long downid = cursor.getLong(cursor.getColumnIndex("down_id"));
			    MyDialog.Builder builder = new MyDialog.Builder(AdAppDownManagerActivity.this);
	            builder.setTitle("取消下载");
	            builder.setMessage("是否 "+name+" 下载？");
	            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	// The table row and the download-manager entry are both removed by
	                	// down_id, then the cursor is requeried so the list drops the row.
	                	DBHelper.getWritableDatabase().execSQL("delete from table_download where down_id=?", new Object[]{downid});
	                	gobalObserver.getDownloadManager().remove(downid);
	                	cursor.requery();
	                	dialog.dismiss();
	                }
	            });
	            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            });
	            MyDialog dialog = builder.create();
	            dialog.setCanceledOnTouchOutside(false);
	            dialog.show();
	            return false;
			}
		});
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	

	@Override
	public void update(Observable observable, Object data) {
		handler.sendEmptyMessage(9);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		gobalObserver.deleteObserver(this);
		// Unregistering first stops new messages, and clearing the queued ones keeps a late
		// refresh from requerying the cursor that is closed next.
		handler.removeMessages(9);
		cursor.close();
	}

}
