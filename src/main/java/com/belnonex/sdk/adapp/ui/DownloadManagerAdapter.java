/*
 * Shows the rows of a download-table cursor as a download list, with icon, name, progress bar and
 * the same action button as the app list. newView inflates a row and caches its views in a Hander
 * tag. bindView reads the current cursor row into final locals, sets the progress and label from
 * them, and attaches a click listener that acts on that snapshot. The button opens an installed
 * app, enqueues and records a new download, pauses, resumes, or starts the installer for the
 * finished APK. Column positions are looked up once in the constructor from the cursor it is
 * given.
 */
package com.belnonex.sdk.adapp.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belnonex.dtcqgl.R;
import com.belnonex.gameguide.common.ImageViewLoader;
import com.belnonex.sdk.adapp.common.GobalObserver;
import com.belnonex.sdk.adapp.common.KKPDBHelper;
import com.belnonex.sdk.adapp.download.DownloadManager;

import java.io.File;

public class DownloadManagerAdapter  extends CursorAdapter{

	
	private Context mContext;
	private LayoutInflater inflater;
	private ImageViewLoader imageViewLoader;
	private GobalObserver gobalObserver;
	private DownloadManager downloadManager;
	private KKPDBHelper dbHelper;
	/**
	 * Positions in the constructor's cursor, looked up by table_download column names; a missing
	 * column gives -1. They are reused for every later cursor, so a swapped-in cursor must have
	 * the same column layout.
	 */
	private int column_down_id = 0;
	private int column_P_Package_Name = 0;
	private int column_Downloaded_Sofar = 0;
	private int column_Total_Size = 0;
	private int column_Down_Statu = 0;
	private int column_icon = 0;
	private int column_name = 0;
	private int column_downloadurl = 0;
	private int column_gid = 0;
	private int column_version = 0;
	public DownloadManagerAdapter(Context context, Cursor c) {
		// Defaults to auto-requery, so CursorAdapter re-runs the cursor when its content changes.
		this(context, c, true);
	}

	public DownloadManagerAdapter(Context context, Cursor c,boolean autoRequery) {
		super(context, c, autoRequery);
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		gobalObserver = GobalObserver.getInstance(mContext);
		downloadManager = gobalObserver.getDownloadManager();
		dbHelper = new KKPDBHelper(mContext);
		imageViewLoader = ImageViewLoader.getinstance(mContext);
		getCoulumnIndex(c);
	}

	 
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		final Hander hander = (Hander) view.getTag();
		
		// Values are copied into finals because the cursor moves on to other rows after binding.
		// The click listener must act on this row's values.
		final String name = cursor.getString(column_name);
		final String packageName = cursor.getString(column_P_Package_Name);
		final String logoUrl = cursor.getString(column_icon);
		final String downloadUrl = cursor.getString(column_downloadurl);
		final long downid = cursor.getLong(column_down_id);
		final long totalsize = cursor.getLong(column_Total_Size);
		final long sofarsize = cursor.getLong(column_Downloaded_Sofar);
		final int downstatu = cursor.getInt(column_Down_Statu);
		// p_id is read as an int here and turned back into text for the insert below.
		final int gid = cursor.getInt(column_gid);
		final String version = cursor.getString(column_version);
		
		imageViewLoader.getImage(hander.imageView,logoUrl);
		int percent = 0;
		if(totalsize!=0){
			percent = (int) (100*sofarsize/totalsize);
		}
		hander.progressBar.setProgress(percent);
		hander.name.setText(name);
		// download status: 0 none, or a DownloadManager STATUS_ value
		if(downstatu==0){
			if(gobalObserver.isInstaledByPackageName(packageName)&&!gobalObserver.hasUpdateVersion(packageName)){
				hander.action.setText("打 开");
			}else if(gobalObserver.hasUpdateVersion(packageName)){
				hander.action.setText("更 新");
			}else{
				hander.action.setText("下 载");
			}
		}else if(downstatu==DownloadManager.STATUS_RUNNING){
			hander.action.setText(percent+"%");
		}else if(downstatu==DownloadManager.STATUS_PAUSED){
			hander.action.setText("继 续");
		}else if(downstatu==DownloadManager.STATUS_SUCCESSFUL){
			hander.action.setText("安 装");
		}else if(downstatu==DownloadManager.STATUS_FAILED){
			hander.action.setText("重新下载");
		}

		hander.action.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The status tested is the one read at bind time. A download that changed state
				// since the last bind is acted on as it was then.
				if(downstatu==0||downstatu==DownloadManager.STATUS_FAILED){
					if(gobalObserver.isInstaledByPackageName(packageName)&&!gobalObserver.hasUpdateVersion(packageName)){
						gobalObserver.openAPPbyPackageName(packageName);
					}else{
						DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkFileName(name, version));
						request.setTitle(name);
						long id = downloadManager.enqueue(request);	
						SQLiteDatabase db = dbHelper.getWritableDatabase();                   			
						// Replaces the package's existing row, so after a re-download the row's
						// down_id points at the new download.
						Cursor cursor = db.rawQuery("select * from table_download where p_package_name=?", new String[]{packageName});
						if(cursor.getCount()!=0){
							db.execSQL("delete from table_download where p_package_name=?", new String[]{packageName});
						}
						cursor.close();
						// Only the identifying columns are written. The new row's progress and
						// status columns are left to whatever else updates table_download.
						db.execSQL("insert into table_download(p_id,p_package_name,p_name,down_id,p_icon,down_url,p_version) values(?,?,?,?,?,?,?)", new String[]{gid+"",packageName,name,id+"",logoUrl,downloadUrl,version});
					}
				}else if(downstatu==DownloadManager.STATUS_RUNNING){
					downloadManager.pauseDownload(downid);
				}else if(downstatu==DownloadManager.STATUS_PAUSED){
					downloadManager.resumeDownload(downid);
				}else if(downstatu==DownloadManager.STATUS_SUCCESSFUL){
					// The file name is built the same way as in the enqueue request above, so it
					// finds the APK only if the name and version are unchanged.
					File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),apkFileName(name, version));          		
					if(file.exists()){
						Intent i = new Intent(Intent.ACTION_VIEW);                    		 
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);                    		 
						i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");                   		 
						mContext.startActivity(i);
					}else{
						Toast.makeText(mContext, "找不到安装文件", 1500).show();
					}
				}
				// Rebinds the visible rows from the cursor. Labels change only once the cursor
				// itself reflects the new state.
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		Hander hander = new Hander();
		// Inflated with a null parent, so the layout parameters on the row layout's root element
		// are not applied.
		View view = inflater.inflate(R.layout.cell_downloadmanagerlist, null);
		hander.name = (TextView) view.findViewById(R.id.text_activity_adapplist_listitem_name);
		hander.action = (TextView) view.findViewById(R.id.text_activity_adapplist_listitem_action);
		hander.progressBar = (ProgressBar) view.findViewById(R.id.progressbar_activity_adapplist_listitem);
		hander.imageView = (ImageView) view.findViewById(R.id.image_activity_adapplist_listitem);
		view.setTag(hander);
		return view;
	}
	
	/**
	 * Must produce the same name as AdApplistAdapter.apkFileName, because a download started from
	 * the app list is installed from here by this name.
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
		column_name = cursor.getColumnIndex("p_name");
		column_icon = cursor.getColumnIndex("p_icon");
		column_downloadurl = cursor.getColumnIndex("down_url");
		column_gid = cursor.getColumnIndex("p_id");
		column_version = cursor.getColumnIndex("p_version");
	}

	class Hander {
		private TextView name;
		private TextView action;
		private ProgressBar progressBar;
		private ImageView imageView;
	}
	
}
