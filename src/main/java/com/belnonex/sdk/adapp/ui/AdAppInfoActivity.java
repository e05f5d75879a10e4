package com.belnonex.sdk.adapp.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belnonex.dtcqgl.R;
import com.belnonex.gameguide.activity.TouchViewPagerActivity;
import com.belnonex.gameguide.common.BaseActivity;
import com.belnonex.gameguide.common.ImageViewLoader;
import com.belnonex.gameguide.customview.HorizontalListView;
import com.belnonex.gameguide.customview.ScoreBar;
import com.belnonex.sdk.adapp.common.GobalObserver;
import com.belnonex.sdk.adapp.common.KKPDBHelper;
import com.belnonex.sdk.adapp.download.DownloadManager;
import com.belnonex.sdk.adapp.model.AppInfo;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AdAppInfoActivity extends BaseActivity{
	
	private ImageView backImageView;
	private ImageView logoImageView;
	private TextView nameTextView;
	private ScoreBar scoreBar;
	private ImageHorizontalListViewAdapter adapter;
	private HorizontalListView horizontalListView;
	private TextView countTextView;
	private TextView descriptionTextView;
	private TextView actionTextView;
	private TextView versionNameTextView;
	private ProgressBar progressBar;
	private AppInfo mAppInfo;
	private ImageViewLoader imageViewLoader;
	
	private DownloadManager downloadManager;
	private KKPDBHelper dbHelper;
	
	private Cursor downCursor;
	private int column_P_Package_Name = 0;
	private int column_Downloaded_Sofar = 0;
	private int column_Total_Size = 0;
	private int column_Down_Statu = 0;
	
	private List<String> imageList = new ArrayList<String>();
	private GobalObserver gobalObserver;
	
	private DecimalFormat df = new DecimalFormat("0.0");
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==2){
				queryDownInfo();
				sendRefreshEvent();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppInfo = (AppInfo) getIntent().getExtras().getSerializable("appinfo");
		if(mAppInfo==null){
			finish();
			return;
		}
		gobalObserver = GobalObserver.getInstance(this);
		downloadManager = gobalObserver.getDownloadManager();
		imageViewLoader = ImageViewLoader.getinstance(this);
		dbHelper = new KKPDBHelper(this);
		hideTitle();
		setContentView(R.layout.activity_adappinfo);
		backImageView = (ImageView)findViewById(R.id.titlebar_base_back);
		logoImageView = (ImageView)findViewById(R.id.imageview_applogo);
		nameTextView = (TextView)findViewById(R.id.textview_appname);
		scoreBar = (ScoreBar)findViewById(R.id.scorebar_appinfo);
		countTextView = (TextView)findViewById(R.id.textview_apinfo_count);
		horizontalListView = (HorizontalListView)findViewById(R.id.horizontallistview_appinfo);
		versionNameTextView = (TextView)findViewById(R.id.textview_versionname);
		descriptionTextView = (TextView)findViewById(R.id.textview_description);
		actionTextView = (TextView)findViewById(R.id.text_appinfo_action);
		progressBar = (ProgressBar)findViewById(R.id.progressbar_appinfo);
		imageList.addAll(mAppInfo.getPicsrc());
		adapter = new ImageHorizontalListViewAdapter(AdAppInfoActivity.this, imageList);
		horizontalListView.setAdapter(adapter);
		imageViewLoader.getImage(logoImageView, mAppInfo.getLogopicurl());
		nameTextView.setText(mAppInfo.getName());
		String size = null;
		String downNum = null;
		if(mAppInfo.getSize()>100){
			size = df.format(((double)mAppInfo.getSize())/100)+"m";
		}else{
			size =(mAppInfo.getSize()*10)+"k";
		}
		if(mAppInfo.getDownloadnum()>10000){
			downNum = df.format(((double)mAppInfo.getDownloadnum())/10000) +"万";
		}else{
			downNum = mAppInfo.getDownloadnum() +"";
		}
		countTextView.setText(size+" | "+downNum);
		scoreBar.setNum(mAppInfo.getGrade()/10);
		descriptionTextView.setText(mAppInfo.getDescription());
		versionNameTextView.setText("版本 "+mAppInfo.getVersion());
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(AdAppInfoActivity.this,TouchViewPagerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("index", position);
				bundle.putSerializable("imageUrlList", (Serializable)imageList);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		actionTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// download status: 0 none, or a DownloadManager STATUS_ value
				if(mAppInfo.getDownStatu()==0||mAppInfo.getDownStatu()==DownloadManager.STATUS_FAILED){
					if(gobalObserver.isInstaledByPackageName(mAppInfo.getPackageName())&&!gobalObserver.hasUpdateVersion(mAppInfo.getPackageName())){
						gobalObserver.openAPPbyPackageName(mAppInfo.getPackageName());
					}else{
						DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mAppInfo.getDownloadUrl()));
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getApkFileName());
						request.setTitle(mAppInfo.getName());
						long downid = downloadManager.enqueue(request);
						SQLiteDatabase database = dbHelper.getWritableDatabase();
						Cursor cursor = database.rawQuery("select * from table_download where p_package_name=?", new String[]{mAppInfo.getPackageName()});
						if(cursor.getCount()!=0){
							database.execSQL("delete from table_download where p_package_name=?", new String[]{mAppInfo.getPackageName()});
						}
						cursor.close();
						database.execSQL("insert into table_download(p_id,p_package_name,p_name,down_id,p_icon,down_url,p_version) values(?,?,?,?,?,?,?)", 
								new String[]{mAppInfo.getGid(),mAppInfo.getPackageName(),mAppInfo.getName(),downid+"",mAppInfo.getLogopicurl(),mAppInfo.getDownloadUrl(),mAppInfo.getVersion()});
					}
				}else if(mAppInfo.getDownStatu()==DownloadManager.STATUS_RUNNING){
					downloadManager.pauseDownload(mAppInfo.getDownId());
				}else if(mAppInfo.getDownStatu()==DownloadManager.STATUS_PAUSED){
					downloadManager.resumeDownload(mAppInfo.getDownId());
				}else if(mAppInfo.getDownStatu()==DownloadManager.STATUS_SUCCESSFUL){
					File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),getApkFileName());
					if(file.exists()){
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						startActivity(i);
					}else{
						Toast.makeText(AdAppInfoActivity.this, "找不到安装文件", 1500).show();
					}
				}
			}
		});
		downCursor = dbHelper.getReadableDatabase().rawQuery("select * from table_download where p_package_name=?", new String[]{mAppInfo.getPackageName()});
		getCoulumnIndex(downCursor);
		queryDownInfo();
		sendRefreshEvent();
	}
	
	public void setDownView(){
		int percent = 0;
		if(mAppInfo.getTotalSize()!=0){
			percent = (int) ((mAppInfo.getCurrentSize()*100)/mAppInfo.getTotalSize());
		}
		progressBar.setProgress(percent);
		if(mAppInfo.getDownStatu()==0){
			if(gobalObserver.isInstaledByPackageName(mAppInfo.getPackageName())&&!gobalObserver.hasUpdateVersion(mAppInfo.getPackageName())){
				actionTextView.setText("打 开");
			}else{
				if(gobalObserver.hasUpdateVersion(mAppInfo.getPackageName())){
					actionTextView.setText("更 新");
				}else{
					actionTextView.setText("下 载");
				}
			}
		}else if(mAppInfo.getDownStatu()==DownloadManager.STATUS_RUNNING){
			actionTextView.setText(percent+"%");
		}else if(mAppInfo.getDownStatu()==DownloadManager.STATUS_PAUSED){
			actionTextView.setText("继 续");
		}else if(mAppInfo.getDownStatu()==DownloadManager.STATUS_SUCCESSFUL){
			actionTextView.setText("安 装");
		}else if(mAppInfo.getDownStatu()==DownloadManager.STATUS_FAILED){
			actionTextView.setText("重新下载");
		}
	}
	
	private void getCoulumnIndex(Cursor cursor){
		column_P_Package_Name = cursor.getColumnIndex("p_package_name");
		column_Downloaded_Sofar = cursor.getColumnIndex("downloaded_sofar");
		column_Total_Size = cursor.getColumnIndex("total_size");
		column_Down_Statu = cursor.getColumnIndex("down_statu");
	}
	
	private String getApkFileName(){
		String fileName = mAppInfo.getName()+"_"+mAppInfo.getVersion()+".apk";
		return fileName.replace('/', '_').replace('\\', '_').replace('\u0000', '_');
	}
	
	public void sendRefreshEvent(){
		handler.removeMessages(2);
		handler.sendEmptyMessageDelayed(2, 100);
	}
	
	public void queryDownInfo(){
		downCursor.requery();
		while(downCursor.moveToNext()){
			mAppInfo.setCurrentSize(downCursor.getLong(column_Downloaded_Sofar));
			mAppInfo.setTotalSize(downCursor.getLong(column_Total_Size));
			mAppInfo.setDownStatu(downCursor.getInt(column_Down_Statu));
		}
		setDownView();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeMessages(2);
		if(downCursor!=null){
			downCursor.close();
			dbHelper.close();
		}
	}

}
