/*
 * Home screen of the guide app: a side drawer lists guide categories read from a bundled asset,
 * and picking one swaps in a guide list fragment for that category's path. initView builds a data
 * provider whose success callback stores update info, this game's app record and whether the
 * app-list button shows, then fills homePageItems before onCreate wires up the drawer, its arrow
 * icon and the list clicks. Three fixed entries are appended after the asset items. They open
 * favorites, launch the installed game (or fall back to its info page) and open an about page.
 * Pressing back asks for confirmation before the activity closes.
 */
package com.belnonex.gameguide.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.belnonex.dtcqgl.R;
import com.belnonex.gameguide.adapter.DrawerListAdapter;
import com.belnonex.gameguide.common.BaseActivity;
import com.belnonex.gameguide.common.CommonFuncation;
import com.belnonex.gameguide.common.Constants;
import com.belnonex.gameguide.common.FileHelper;
import com.belnonex.gameguide.common.MainApplication;
import com.belnonex.gameguide.customview.DrawerArrowDrawable;
import com.belnonex.gameguide.customview.MyDialog;
import com.belnonex.gameguide.fragment.GuideListFragment;
import com.belnonex.gameguide.model.HomeAD;
import com.belnonex.gameguide.model.HomePage;
import com.belnonex.gameguide.model.HomePageItem;
import com.belnonex.sdk.adapp.common.GobalObserver;
import com.belnonex.sdk.adapp.model.AppInfo;
import com.belnonex.sdk.adapp.model.CheckUpdateJSONModel;
import com.belnonex.sdk.adapp.ui.AdAppInfoActivity;
import com.belnonex.sdk.adapp.ui.AdAppListActivity;
import com.belnonex.sdk.common.net.KKPDataProvider;
import com.belnonex.sdk.common.net.ViewActionHandle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends BaseActivity{
	
	private ListView listView;
	private DrawerListAdapter adapter;
	private LinearLayout drawer;
	private ImageView applistImageView = null;
	/**
	 * The guide fragment now on screen; switchFragment removes it before adding the next one, so
	 * only one guide list sits in the content area.
	 */
	private Fragment currentfFragment;
	
	/**
	 * initData replaces this list wholesale with the parsed asset items plus three fixed entries,
	 * so the drawer adapter must be built after that replacement or it would hold this empty list.
	 */
	private ArrayList<HomePageItem> homePageItems = new ArrayList<HomePageItem>();
	private ArrayList<HomeAD> advs = new ArrayList<HomeAD>();
	
	private KKPDataProvider kkpDataProvider;
    private GobalObserver gobalObserver;
	/**
	 * Package of the installed game found by label in initData; it stays null when no non-system
	 * app matches.
	 */
	private String appPackageName;
	
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private DrawerArrowDrawable mDrawerImage;
	private ImageView drawerImageView;
	
	@Override
	public void initTitleBar() {
		super.initTitleBar();
		hideBack();
		setTitle("游戏攻略");
	}

	@Override
	public void initView() {
		super.initView();
		gobalObserver = GobalObserver.getInstance(this);
        // Each action's result arrives here typed by action name: a list of update models, a
        // single app record, or a string flag. Only success is handled; start, finish and error
        // are ignored.
        kkpDataProvider=new KKPDataProvider(this, new ViewActionHandle() {
            @SuppressWarnings("unchecked")
			@Override
            public void handleActionSuccess(String actionName, Object object) {
                if(actionName.equals("getUpdataList") ){
                	List<CheckUpdateJSONModel> appInfos = (List<CheckUpdateJSONModel>) object;
                	gobalObserver.setUpdateMoades(appInfos);
                }
                else if(actionName.equals("getThisGame") ){
                	AppInfo appInfo = (AppInfo) object;
                	MainApplication.setThisAppInfo(appInfo);
                }
                else if(actionName.equals("isGameShow")){
                	String result = (String) object;
                	// A result of "1" shows the app-list button and records the flag app-wide; any
                	// other string hides the button.
                	applistImageView.setVisibility(result.equals("1")?View.VISIBLE:View.GONE);
                	MainApplication.setShowGame(result.equals("1"));
                }
            }

            @Override
            public void handleActionStart(String actionName, Object object) {

            }

            @Override
            public void handleActionFinish(String actionName, Object object) {

            }

            @Override
            public void handleActionError(String actionName, Object object) {

            }
        });
        // Sends the installed-apps JSON so that the update list comes back through the callback
        // above.
        kkpDataProvider.getUpdataList(gobalObserver.getInstalledAPPInfoJSON());
        // initData needs kkpDataProvider to exist already, because it calls isGameShow and
        // getThisGame.
        initData();
        
		setSwipeBackEnable(false);
		
		setContent(R.layout.act_main);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		drawer = (LinearLayout) findViewById(R.id.drawer);
		applistImageView= (ImageView) findViewById(R.id.titlebar_base_applist);
		// The button stays hidden until the isGameShow result says otherwise.
		applistImageView.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileHelper.creatDir(Constants.SDFilePath);//检查地址
		//设置drawer的宽度
		ViewGroup.LayoutParams layout = drawer.getLayoutParams();
		// The drawer takes two thirds of the screen width; for example, a 1080 px wide display
		// gives 720 px.
		layout.width = this.getWindowManager().getDefaultDisplay().getWidth()*2/3;
		
		listView = (ListView) LayoutInflater.from(this).inflate(R.layout.listview_layout, null);
		// The adapter shares homePageItems, which initData has already filled, so the fixed
		// entries appear at its end.
		adapter = new DrawerListAdapter(this, homePageItems);
		listView.setAdapter(adapter);
		// The first category is highlighted and shown at start, matching switchFragment(0).
		adapter.setSelect(0);
		switchFragment(0);
		drawer.addView(listView);
		
		// The drawable always reports left-to-right layout, so its animation direction does not
		// follow the system layout direction.
		mDrawerImage = new DrawerArrowDrawable(this) {
            @Override
            public boolean isLayoutRtl() {
                return false;
            }
        };
        drawerImageView=getDrawerImageView();
        drawerImageView.setVisibility(View.VISIBLE);
        drawerImageView.setImageDrawable(mDrawerImage);
	        
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// The arrow is mirrored while the drawer is not yet fully open, and its progress
				// follows the slide offset from 0 (closed) to 1 (open).
				mDrawerImage.setVerticalMirror(!drawerLayout.isDrawerOpen(Gravity.START));
				mDrawerImage.setProgress(slideOffset);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// Progress is pinned to its end value once the drawer settles open, and to 0 once
				// it settles closed.
				mDrawerImage.setProgress(1);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				mDrawerImage.setProgress(0);
			}
		});
	        
	        drawerImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The title bar icon toggles the drawer: it closes it if open, otherwise opens
					// it.
					if(drawerLayout.isDrawerOpen(drawer))
						drawerLayout.closeDrawer(drawer);
					else
						drawerLayout.openDrawer(drawer);
				}
			});              
	        
		applistImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,AdAppListActivity.class);
 				startActivity(intent);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The last three positions are the fixed entries from initData. With 5 asset items
				// the size is 8, so position 5 opens favorites, 6 launches the game and 7 opens
				// the about page; any lower position is a category.
				if(position==homePageItems.size()-2)
				{
					startAppByPackageName(appPackageName);
				}
				else if(position==homePageItems.size()-3)
				{
					Intent intent = new Intent(MainActivity.this, MyCollectActivity.class);
					startActivity(intent);
				}
				else if(position==homePageItems.size()-1)
				{
					Intent intent = new Intent(MainActivity.this, ADDetailActivity.class);
					intent.putExtra("url", "http://m.guidehost.example/1.htm");
					startActivity(intent);
				}
				else
				{
					// Closes the drawer, moves the highlight to the chosen category and reloads
					// the content fragment for it.
					drawerLayout.closeDrawer(drawer);
					adapter.setSelect(position);
					adapter.notifyDataSetChanged();
					switchFragment(position);
				}
			}
		});
	}
	 
	/**
	 * 根据position打开对应的listfragment  
	 * @param position
	 */
	private void switchFragment(int position){
		 // A fresh GuideListFragment is made on each switch, and the previous one is removed in
		 // the same transaction so the old list never stays under the new one.
		 FragmentManager fragmentManager = getFragmentManager();
		 FragmentTransaction transaction = fragmentManager.beginTransaction();
		 GuideListFragment fragment = new GuideListFragment();
		 // The concatenation turns a null title into the text "null" instead of failing.
		 setTitle(""+homePageItems.get(position).getTitle());
		 if(currentfFragment != null){
			 transaction.remove(currentfFragment);
		 }
		 transaction.add(R.id.fragment_content, fragment);
		 Bundle bundle = new Bundle();
		 // The fragment reads its category path and the shared ad list from these arguments.
		 bundle.putSerializable("path", homePageItems.get(position).getPath());
		 bundle.putSerializable("advs", advs);
		 fragment.setArguments(bundle);
		 // commit schedules the transaction rather than running it at once, but currentfFragment
		 // is updated now so the next switch removes this fragment.
		 transaction.commit();
		 currentfFragment = fragment;
	}
	
	/**
	 * 初始化左侧列表数据
	 */
	private void initData(){
		// Reads the asset named index as JSON and maps it onto HomePage; its items become the
		// drawer entries, and its adv list is passed to every guide fragment.
		String json = CommonFuncation.getFromAssets(this,"index");
		Gson gson = new Gson();
		HomePage homePage = gson.fromJson(json,HomePage.class);
		homePageItems = homePage.getItems();
		advs = homePage.getAdv();
		 
		// The three fixed entries must stay last and in this order, because the drawer click
		// handler finds them by their offset from the end of the list.
		HomePageItem myCollct = new HomePageItem();
		myCollct.setTitle("我的收藏");
		myCollct.setIcon("pic/collected");
		homePageItems.add(myCollct);
		 
		HomePageItem homePageItem = new HomePageItem();
		homePageItem.setTitle("进入游戏");
		homePageItem.setIcon("pic/game");
		homePageItems.add(homePageItem);
		 
		HomePageItem about = new HomePageItem();
		about.setTitle("关于我们");
		about.setIcon("pic/about");
		homePageItems.add(about);
		
		// Searches the non-system installed apps for one whose label equals a fixed game name; if
		// several match, the last one found wins.
		List<ApplicationInfo> list = getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo applicationInfo : list) {
            if((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)!=0)
            {
                continue;
            }
            if("刀塔传奇".equals(applicationInfo.loadLabel(getPackageManager()).toString()))
            {
                appPackageName=applicationInfo.packageName;
            }
        }
		
		MainApplication.setGid("YOUR_GAME_ID");
		// Both requests answer through the callback in initView: isGameShow toggles the app-list
		// button, and getThisGame caches the app record used as the launch fallback.
		kkpDataProvider.isGameShow();
		kkpDataProvider.getThisGame();
        
        checkNewSplash();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Launches the first launcher activity of the given package. If the package is not installed
	 * or has no launcher activity, it opens the info page for the cached app record instead, and
	 * does nothing if that record has not arrived yet.
	 */
	private void startAppByPackageName(String packageName)
    {
        PackageInfo pi;
        try
        {
            // getPackageInfo throws NameNotFoundException when no such package is installed, which
            // leads to the fallback below.
            pi = getPackageManager().getPackageInfo(packageName, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        	AppInfo appInfo = MainApplication.getThisAppInfo();
        	if(appInfo!=null)
        	{
        		Intent intent = new Intent(MainActivity.this,AdAppInfoActivity.class);
        		intent.putExtra("appinfo", appInfo);
     			startActivity(intent);
        	}
            return;
        }

        // Asks the package manager for the launcher activities of this one package only.
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);

        List<ResolveInfo> apps = getPackageManager().queryIntentActivities(resolveIntent, 0);

        Iterator<ResolveInfo> it = apps.iterator();
        ResolveInfo ri = null;
        
        // Only the first matching activity is used.
        if (it.hasNext())
        {
            ri = it.next();
        }

        if (ri != null )
        {
            String launcherPackageName = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK starts the game in its own task rather than on top of this activity's
            // stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ComponentName cn = new ComponentName(launcherPackageName, className);
            intent.setComponent(cn);
            startActivity(intent);
        }
        else
        {
        	AppInfo appInfo = MainApplication.getThisAppInfo();
        	if(appInfo!=null)
        	{
        		Intent intent = new Intent(MainActivity.this,AdAppInfoActivity.class);
        		intent.putExtra("appinfo", appInfo);
     			startActivity(intent);
        	}
        }
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows a confirmation dialog instead. Returning true consumes the key, so the
        // activity only closes when the positive button calls finish.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            MyDialog.Builder builder = new MyDialog.Builder(this);
            builder.setTitle("退出");
            builder.setMessage("是否退出？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            MyDialog dialog = builder.create();
            // Touches outside the dialog do not dismiss it, so only its two buttons close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

	private void checkNewSplash()
    {
        // Sends a broadcast with this fixed action; nothing here waits for or reads a reply.
        Intent intent = new Intent("com.belnonex.sdk.broadcast.splash.CHECK_UPGRADE");
        sendBroadcast(intent);
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
}
