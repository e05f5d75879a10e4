/*
 * Renders each AppInfo as a row with icon, type, size, download count, score and one action
 * button. The button's label and effect follow the app's install and download state. Download
 * state comes from table_download through one cursor that is opened in the constructor and kept
 * open until close. refreshData re-runs that cursor and copies each row's id, sizes and status
 * onto the AppInfo with the same package name. The adapter registers itself with GobalObserver,
 * and each update re-merges the table and then redraws through a Handler message. The button opens
 * the installed app, enqueues and records a download, pauses, resumes, or launches the installer
 * for the downloaded APK.
 */
package com.belnonex.sdk.adapp.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belnonex.dtcqgl.R;
import com.belnonex.gameguide.common.ImageViewLoader;
import com.belnonex.gameguide.customview.ScoreBar;
import com.belnonex.sdk.adapp.common.GobalObserver;
import com.belnonex.sdk.adapp.common.KKPDBHelper;
import com.belnonex.sdk.adapp.download.DownloadManager;
import com.belnonex.sdk.adapp.model.AppInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AdApplistAdapter extends BaseAdapter implements Observer{

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * The caller's own list, not a copy. The activity adds to it and clears it, and refreshData
	 * locks on it while merging.
	 */
	private List<AppInfo> mAppInfos;
	private ImageViewLoader imageViewLoader;
	private GobalObserver gobalObserver;
	private DownloadManager downloadManager;
	private KKPDBHelper dbHelper;
	/**
	 * Kept open for the adapter's lifetime and re-run by refreshData; close() releases it.
	 */
	private Cursor downCursor;
	/**
	 * Column positions in downCursor, filled once by getCoulumnIndex. A column that is missing
	 * from the table gives -1.
	 */
	private int column_down_id = 0;
	private int column_P_Package_Name = 0;
	private int column_Downloaded_Sofar = 0;
	private int column_Total_Size = 0;
	private int column_Down_Statu = 0;

	public AdApplistAdapter(Context context,List<AppInfo> appInfos) {
		super();
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mAppInfos = appInfos;
		imageViewLoader = ImageViewLoader.getinstance(mContext);
		gobalObserver = GobalObserver.getInstance(mContext);
		downloadManager = gobalObserver.getDownloadManager();
		dbHelper = new KKPDBHelper(mContext);
		// The query must come before getCoulumnIndex and refreshData, which both read this cursor.
		// The refreshData call here fills in download state for any items already in the list.
		downCursor = dbHelper.getReadableDatabase().rawQuery("select * from table_download ", null);
		getCoulumnIndex(downCursor);
		refreshData();
		// Registered last, after the cursor exists, because update() calls refreshData straight
		// away.
		gobalObserver.addObserver(this);
	}

	@Override
	public int getCount() {
		return mAppInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mAppInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Holder reuse: a recycled row keeps its looked-up views in its tag, so findViewById runs
		// only when a row is first inflated.
		Hander hander = null;
		if (convertView == null) {
			hander = new Hander();
			convertView = inflater.inflate(R.layout.cell_adapplist, null);
			hander.name = (TextView) convertView.findViewById(R.id.text_activity_adapplist_listitem_name);
			hander.action = (TextView) convertView.findViewById(R.id.text_activity_adapplist_listitem_action);
			hander.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_activity_adapplist_listitem);
			hander.imageView = (ImageView) convertView.findViewById(R.id.image_activity_adapplist_listitem);
			hander.scoreBar = (ScoreBar) convertView.findViewById(R.id.scorebar_activity_adapplist_listitem);
			hander.typeTextView = (TextView) convertView.findViewById(R.id.text_activity_adapplist_listitem_type);
			hander.count = (TextView) convertView.findViewById(R.id.text_activity_adapplist_listitem_count);
			convertView.setTag(hander);
		} else {
			hander = (Hander) convertView.getTag();
		}
		final AppInfo appInfo = mAppInfos.get(position);

		// An installed app with no newer version has its stored progress and status reset to 0 on
		// the AppInfo. That sends the label logic below to the open/update/download branch instead
		// of an earlier download state.
		if(gobalObserver.isInstaledByPackageName(appInfo.getPackageName())&&!gobalObserver.hasUpdateVersion(appInfo.getPackageName())){	
			appInfo.setCurrentSize(0L);
			appInfo.setDownStatu(0);
		}
		imageViewLoader.getImage(hander.imageView,appInfo.getLogopicurl());		
		hander.typeTextView.setText("游戏类型："+appInfo.getType());
		String _size;
		// A size above 100 is divided by 100 and shown with one decimal plus "m"; otherwise it is
		// multiplied by 10 plus "k". For example, 2345 gives "23.5m", 50 gives "500k", and exactly
		// 100 gives "1000k".
		if(appInfo.getSize() > 100){
			_size = df.format(appInfo.getSize()/100.0)+"m";
		}else{
			_size = appInfo.getSize()*10+"k";
		}
		String _count;
		// Counts above 10000 are shown in units of 万 with one decimal, so 25000 gives "2.5万".
		// Exactly 10000 prints as "10000".
		if(appInfo.getDownloadnum() > 10000){
			_count = df.format(appInfo.getDownloadnum()/10000.0)+"万";
		}else{
			_count =appInfo.getDownloadnum()+"";
		}
		hander.count.setText(_size+" | "+_count);
		hander.name.setText(appInfo.getName());

		// Integer division, so a grade of 87 sets 8.
		hander.scoreBar.setNum(appInfo.getGrade()/10);

		int percent = 0;
		if(appInfo.getTotalSize()!=0){
			// The multiply and divide run in long before the cast, so large byte counts don't
			// overflow int. For example, 512 of 2048 gives 25, and a zero total leaves 0.
			percent = (int) (appInfo.getCurrentSize()*100/appInfo.getTotalSize());
		}
		hander.progressBar.setProgress(percent);
		// download status: 0 none, or a DownloadManager STATUS_ value
		if(appInfo.getDownStatu()==0){
			if(gobalObserver.isInstaledByPackageName(appInfo.getPackageName())&&!gobalObserver.hasUpdateVersion(appInfo.getPackageName())){
				hander.action.setText("打 开");
			}else if(gobalObserver.hasUpdateVersion(appInfo.getPackageName())){
				hander.action.setText("更 新");
			}else{
				hander.action.setText("下 载");
			}
		}else if(appInfo.getDownStatu()==DownloadManager.STATUS_RUNNING){
			hander.action.setText(percent+"%");
		}else if(appInfo.getDownStatu()==DownloadManager.STATUS_PAUSED){
			hander.action.setText("继 续");
		}else if(appInfo.getDownStatu()==DownloadManager.STATUS_SUCCESSFUL){
			hander.action.setText("安 装");
		}else if(appInfo.getDownStatu()==DownloadManager.STATUS_FAILED){
			hander.action.setText("重新下载");
		}

		hander.action.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A failed download is restarted the same way as a new one. An installed app with
				// no update is opened instead of downloaded.
				if(appInfo.getDownStatu()==0||appInfo.getDownStatu()==DownloadManager.STATUS_FAILED){
					if(gobalObserver.isInstaledByPackageName(appInfo.getPackageName())&&!gobalObserver.hasUpdateVersion(appInfo.getPackageName())){
						gobalObserver.openAPPbyPackageName(appInfo.getPackageName());
					}else{
						DownloadManager.Request request = new DownloadManager.Request(Uri.parse(appInfo.getDownloadUrl()));
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkFileName(appInfo.getName(), appInfo.getVersion()));
						request.setTitle(appInfo.getName());
						// The id returned by enqueue reaches the item only through the row
						// inserted below, which refreshData later copies onto it as its down id.
						long id = downloadManager.enqueue(request);	
						SQLiteDatabase db = dbHelper.getWritableDatabase();                   			
						// Any earlier row for this package is deleted before the insert, so each
						// new download replaces the package's previous row.
						Cursor cursor = db.rawQuery("select * from table_download where p_package_name=?", new String[]{appInfo.getPackageName()});
						if(cursor.getCount()!=0){
							db.execSQL("delete from table_download where p_package_name=?", new String[]{appInfo.getPackageName()});
						}
						cursor.close();
						// Progress, total size and status columns are not set here; refreshData
						// reads them back from the table once they are filled.
						db.execSQL("insert into table_download(p_id,p_package_name,p_name,down_id,p_icon,down_url,p_version) values(?,?,?,?,?,?,?)", new String[]{appInfo.getGid(),appInfo.getPackageName(),appInfo.getName(),id+"",appInfo.getLogopicurl(),appInfo.getDownloadUrl(),appInfo.getVersion()});
					}
				}else if(appInfo.getDownStatu()==DownloadManager.STATUS_RUNNING){
					downloadManager.pauseDownload(appInfo.getDownId());
				}else if(appInfo.getDownStatu()==DownloadManager.STATUS_PAUSED){
					downloadManager.resumeDownload(appInfo.getDownId());
				}else if(appInfo.getDownStatu()==DownloadManager.STATUS_SUCCESSFUL){
					// Uses the same apkFileName as the enqueue request, so it finds the file only
					// if the name and version are unchanged since the download started.
					File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),apkFileName(appInfo.getName(), appInfo.getVersion()));          		
					if(file.exists()){
						Intent i = new Intent(Intent.ACTION_VIEW);                    		 
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);                    		 
						i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");                   		 
						mContext.startActivity(i);
					}else{
						Toast.makeText(mContext, "找不到安装文件", 1500).show();
					}
				}
				// Redraws from the item's current fields. Its status changes only when refreshData
				// next reads the table.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class Hander {
		private TextView name;
		private TextView action;
		private ProgressBar progressBar;
		private ImageView imageView;
		private ScoreBar scoreBar;
		private TextView typeTextView;
		private TextView count;
	}

	/**
	 * One-decimal format shared by the size and count labels.
	 */
	private DecimalFormat df = new DecimalFormat("0.0");

	/**
	 * The merge runs on whichever thread notifies. The redraw is posted as message 1 to handler,
	 * which runs on the looper of the thread that created the adapter.
	 */
	@Override
	public void update(Observable observable, Object data) {
		refreshData();
		handler.sendEmptyMessage(1);
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				notifyDataSetChanged();
			}
		}
	};

	public void refreshData(){
		// Re-runs the query so that new rows and changed progress are visible, then walks every
		// row. Rows whose package matches no item are ignored, and if two rows share a package the
		// later row wins.
		downCursor.requery();	
		downCursor.moveToFirst();
		while (!downCursor.isAfterLast()) {
			// Locks the shared list for each row, so this loop doesn't overlap other code that
			// synchronizes on the same list.
			synchronized (mAppInfos) {
				if(mAppInfos!=null&&!mAppInfos.isEmpty()){
					String pkname = downCursor.getString(column_P_Package_Name);
					// Every item with this package name gets the row's values, so duplicate items
					// stay in step.
					for(AppInfo info:mAppInfos){
						if(info.getPackageName().equals(pkname)){
							info.setDownId(downCursor.getLong(column_down_id));
							info.setCurrentSize(downCursor.getLong(column_Downloaded_Sofar));
							info.setTotalSize(downCursor.getLong(column_Total_Size));
							info.setDownStatu(downCursor.getInt(column_Down_Statu));	
						}
					}
				}
			}
			downCursor.moveToNext();
		}
	}
	/**
	 * Slashes in the name or version become underscores, so the result stays a single file name in
	 * the Downloads directory; "A/B" and "1.0" give "A_B_1.0.apk".
	 */
	private static String apkFileName(String name, String version) {
		String fileName = name + "_" + version + ".apk";
		return fileName.replace('/', '_').replace('\\', '_');
	}

	private void getCoulumnIndex(Cursor cursor) {
		column_P_Package_Name = cursor.getColumnIndex("p_package_name");
		column_Downloaded_Sofar = cursor.getColumnIndex("downloaded_sofar");
		column_Total_Size = cursor.getColumnIndex("total_size");
		column_Down_Statu = cursor.getColumnIndex("down_statu");
		column_down_id = cursor.getColumnIndex("down_id");
	}

	/** The screen that shows the list is gone: no more updates, and the cursor is closed. */
	public void close(){
		// Deregistering first stops new update() calls. Pending redraws are then dropped and the
		// cursor is closed, so no late update requeries a closed cursor.
		gobalObserver.deleteObserver(this);
		handler.removeMessages(1);
		downCursor.close();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}



}
