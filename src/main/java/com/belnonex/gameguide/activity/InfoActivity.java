/*
 * Shows a guide article read from the app's assets in a WebView, and keeps a stack of visited
 * asset paths so in-page links and the back key move between articles on one screen. Each page
 * change reloads the HTML from assets, pushes or pops the path stack, and rereads the favourite
 * flag from table_collect to redraw the collect button. Scrolling slides the top and bottom bars
 * in or out with 500 ms animations, each guarded by an open flag and an animating flag. The action
 * button opens or downloads the app from MainApplication, and the share button opens a dialog for
 * the current page.
 */
package com.belnonex.gameguide.activity;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnonex.dtcqgl.R;
import com.belnonex.gameguide.common.BaseActivity;
import com.belnonex.gameguide.common.CommonFuncation;
import com.belnonex.gameguide.common.MainApplication;
import com.belnonex.gameguide.customview.DialogShare;
import com.belnonex.gameguide.customview.ScrollChangeWebView;
import com.belnonex.gameguide.model.ListItem;
import com.belnonex.sdk.adapp.common.GobalObserver;
import com.belnonex.sdk.adapp.common.KKPDBHelper;
import com.belnonex.sdk.adapp.common.util.SourceDBManager;
import com.belnonex.sdk.adapp.download.DownloadManager;
import com.belnonex.sdk.adapp.model.AppInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InfoActivity extends BaseActivity {
	private ScrollChangeWebView webView;
	/**
	 * Article passed in the launching intent under "item"; its path is the first asset page and
	 * the first entry of urls.
	 */
	private ListItem item;
	private ImageView backImageView;
	private LinearLayout shareView;
	private LinearLayout collecView;
	private RelativeLayout topLayout;
	private RelativeLayout buttomlayout;
	/**
	 * Whether the page at urls.get(0) has iscollect=1 in table_collect; setCollectView draws the
	 * button from it.
	 */
	private boolean isCollect;
	private TextView actionTextView;
	private ImageView collectImageView;
	private TextView collecTextView;
	private KKPDBHelper downDBHelper;
	/**
	 * App from MainApplication; when null the action button keeps its layout text and clicks do
	 * nothing.
	 */
	private AppInfo appInfo;
	private GobalObserver gobalObserver;
	/**
	 * Title stack read by the share button at index 0; onCreate pushes the article title, and
	 * afterwards only onHrefClick pushes to it.
	 */
	private List<String> titles = new ArrayList<String>();
	/**
	 * Stack of asset paths with the current page at index 0; shouldOverrideUrlLoading pushes and
	 * the back key pops, never below one entry.
	 */
	private ArrayList<String> urls = new ArrayList<String>();
	/**
	 * Both bars start shown, so the first upward scroll does nothing to the top bar until it has
	 * been closed once.
	 */
	private boolean topIsOpen = true;
	private boolean buttomIsOpen = true;

	/**
	 * Set for the length of an animation so a scroll event in mid-slide cannot start a second
	 * animator on the same bar.
	 */
	private boolean topAniming = false;
	private boolean buttomAniming = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hideTitle();
		// Must run before setContentView's later use of item at the asset load and before
		// setCollectView, since it fills item and isCollect.
		initData();
		setContentView(R.layout.act_info);

		actionTextView = (TextView) findViewById(R.id.text_activity_info_action);
		shareView = (LinearLayout) findViewById(R.id.view_activity_info_share);
		collecView = (LinearLayout) findViewById(R.id.view_activity_info_collect);
		collectImageView = (ImageView) findViewById(R.id.image_activity_info_collect);
		collecTextView = (TextView) findViewById(R.id.text_activity_info_collect);
		topLayout = (RelativeLayout) findViewById(R.id.relativelayout_top);
		buttomlayout = (RelativeLayout) findViewById(R.id.relative_layout_infoactivity_buttom);

		backImageView = (ImageView) findViewById(R.id.image_back);
		webView = (ScrollChangeWebView) findViewById(R.id.webview_act_info);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// Exposes ImageOnClick to page scripts under the name ImageClick; the page HTML is
		// expected to call its methods.
		webView.addJavascriptInterface(new ImageOnClick(this), "ImageClick");
		webView.getSettings().setSupportZoom(true);

		webView.getSettings().setBuiltInZoomControls(false);

		// A missing asset gives null, which becomes an empty page.
		String text = CommonFuncation.getFromAssets(this, item.getPath());
		urls.add(0, item.getPath());
		titles.add(0, item.getTitle());
		if (text == null) {
			text = "";
		}
		webView.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "utf-8", null);

		// Called only after the collect views are found, since it sets their image and colour.
		setCollectView();

		collecView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The update targets the current page, not the original item, so the star follows
				// in-page navigation; the database is closed right after each single statement.
				SQLiteDatabase database = new SourceDBManager(InfoActivity.this).openDatabase();
				if (isCollect) {
					database.execSQL("update  table_collect set iscollect=0  where path=?",
							new Object[] { urls.get(0) });
					database.close();
					collectImageView.setImageResource(R.drawable.collect);
					collecTextView.setTextColor(getResources().getColor(R.color.collect));
					isCollect = false;
				} else {
					database.execSQL("update  table_collect set iscollect=1  where path=?",
							new Object[] { urls.get(0) });
					database.close();
					collecTextView.setTextColor(getResources().getColor(R.color.collected));
					collectImageView.setImageResource(R.drawable.collected);
					isCollect = true;
				}

			}
		});

		webView.setOnCustomScroolChangeListener(new ScrollChangeWebView.ScrollInterface() {

			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {
				// Scrolling up (t smaller than oldt) shows the top bar and anything else hides it;
				// when t equals oldt the top bar closes while the bottom bar opens.
				if (t < oldt) {
					topOpen();
				} else {
					topClose();
				}

				if (t > oldt) {
					buttomClose();
				} else {
					buttomOpen();
				}
			}
		});

		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InfoActivity.this.finish();
			}
		});

		// With games shown, the label depends on whether the package is installed; otherwise it is
		// always "open".
		if (appInfo != null) {
			if (MainApplication.isShowGame()) {
				if (gobalObserver.isInstaledByPackageName(appInfo.getPackageName())) {
					actionTextView.setText("打  开");
				} else {
					actionTextView.setText("下  载");
				}
			} else {
				actionTextView.setText("打  开");
			}
		}
		actionTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (appInfo != null) {
					if (MainApplication.isShowGame()) {

						if (gobalObserver.isInstaledByPackageName(appInfo.getPackageName())) {
							gobalObserver.openAPPbyPackageName(appInfo.getPackageName());
						} else {
							// A row in table_download for the package means a download was already
							// queued, so a second tap only shows a toast.
							SQLiteDatabase database = downDBHelper.getWritableDatabase();
							Cursor cursor = database.rawQuery("select * from table_download where p_package_name=?",
									new String[] { appInfo.getPackageName() });
							if (cursor.getCount() != 0) {
								Toast.makeText(InfoActivity.this, "已经在下载列表中！", 1500).show();
							} else {
								DownloadManager.Request request = new DownloadManager.Request(Uri.parse(appInfo.getDownloadUrl()));
								// Saves to the public Downloads folder as name_version.apk, for
								// example "Guide_1.2.apk".
								request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
										appInfo.getName() + "_" + appInfo.getVersion() + ".apk");
								request.setTitle(appInfo.getName());
								// The download id returned by enqueue is stored as text in down_id
								// to link the row to the download.
								long id = gobalObserver.getDownloadManager().enqueue(request);
								database.execSQL(
										"insert into table_download(p_id,p_package_name,p_name,down_id,p_icon,down_url,p_version) values(?,?,?,?,?,?,?)",
										new String[] { appInfo.getGid(), appInfo.getPackageName(), appInfo.getName(),
												id + "", appInfo.getLogopicurl(), appInfo.getDownloadUrl(),
												appInfo.getVersion() });
								Toast.makeText(InfoActivity.this, "已加入至下载列表！", 1500).show();

							}
							cursor.close();
						}
					} else {
						gobalObserver.openAPPbyPackageName(appInfo.getPackageName());
					}

				}
			}

		});

		shareView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share id is the last path segment of the current page, so
				// "guide/tips/12.html" gives sid "12.html".
				String[] arrs = urls.get(0).split("/");
				String sid = arrs[arrs.length - 1];
				DialogShare dShare = new DialogShare(InfoActivity.this, titles.get(0),
						"http://strategy.example/strategy/article?sid=" + sid,
						"http://images.example/orig/9c3e0a24e846eb9f06af71718773c984");
				dShare.show();
			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Writes a separator line to standard error on each touch the activity itself receives,
		// then uses the default handling.
		System.err.println("-----------");
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView after the activity is torn down.
		webView.destroy();
	}

	private void initData() {
		downDBHelper = new KKPDBHelper(this);
		gobalObserver = GobalObserver.getInstance(this);
		appInfo = MainApplication.getThisAppInfo();
		// Throws if the intent has no extras, since getExtras is dereferenced directly.
		item = (ListItem) getIntent().getExtras().getSerializable("item");
		SQLiteDatabase database = new SourceDBManager(this).openDatabase();
		// The row must match the path and have iscollect=1; a missing row and iscollect=0 both
		// give false.
		Cursor cursor = database.rawQuery("select * from table_collect where path=?  and iscollect=1",
				new String[] { item.getPath() });
		if (cursor.getCount() == 0) {
			isCollect = false;
		} else {
			isCollect = true;
		}
		cursor.close();
		database.close();
	}

	// 监听按钮替换webview.goback的默认方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 这里屏蔽掉BACK按键
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			// With only the first article left, the key falls through to the default handling,
			// which closes the activity.
			if (urls.size() > 1) {
				// goBack is followed by an explicit reload of the new top path, so the shown
				// content comes from assets rather than from the WebView history.
				webView.goBack();

				// Pops the current page, so index 0 now names the previous one for the reload, the
				// favourite query and sharing.
				urls.remove(0);
				titles.remove(0);

				String path = urls.get(0);
				String text = CommonFuncation.getFromAssets(this, path);
				if (text == null) {
					text = "";
				}
				webView.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "utf-8", null);

				SQLiteDatabase database = new SourceDBManager(this).openDatabase();
				Cursor cursor = database.rawQuery("select * from table_collect where path=?  and iscollect=1",
						new String[] { urls.get(0) });

				if (cursor.getCount() == 0) {
					isCollect = false;
				} else {
					isCollect = true;
				}
				cursor.close();
				database.close();
				setCollectView();

				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// 监听自己的webViewClient，主要覆盖shouldOverrideUrlLoading

	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("file:///android_asset/")) {

				url = url.replaceAll("file:///android_asset/", "");
			}
			urls.add(0, url);
			String text = CommonFuncation.getFromAssets(InfoActivity.this, url);

			if (text == null) {
				text = "";
			}
			// Content is loaded by hand and true is returned so the WebView does not navigate to
			// the URL itself.
			webView.loadDataWithBaseURL("file:///android_asset/", text, "text/html", "utf-8", null);

			SQLiteDatabase database = new SourceDBManager(InfoActivity.this).openDatabase();
			// Rereads the favourite flag for the new page so the collect button matches it.
			Cursor cursor = database.rawQuery("select * from table_collect where path=?  and iscollect=1",
					new String[] { urls.get(0) });

			if (cursor.getCount() == 0) {
				isCollect = false;
			} else {
				isCollect = true;
			}
			cursor.close();
			database.close();
			setCollectView();

			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

	}

	// 注入js函数监听
	public class ImageOnClick {
		/**
		 * Context used to build the viewer intent; startActivity itself is called on the enclosing
		 * activity.
		 */
		Context mContext;

		public ImageOnClick(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void onImageClick(int index, String[] imgUrls) {
			List<String> urllist = new ArrayList<String>();
			for (int i = 0; i < imgUrls.length; i++) {
				if (imgUrls[i].startsWith("file:///android_asset/")) {
					imgUrls[i] = imgUrls[i].replace("file:///android_asset/", "assets://");
				}
				urllist.add(imgUrls[i]);
			}
			// 查看大图页面
			Intent intent = new Intent(mContext, TouchViewPagerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("index", index);
			// ArrayList is serializable, so the list can be put in the bundle as is.
			bundle.putSerializable("imageUrlList", (Serializable) urllist);
			intent.putExtras(bundle);
			startActivity(intent);
		}

		@JavascriptInterface
		public void onHrefClick(String href) {

			// Pushes the link as the title of the page about to open.
			titles.add(0, href);
		}
	}

	public void topOpen() {

		if (!topIsOpen && !topAniming) {
			if (topLayout.getVisibility() != View.VISIBLE) {
				topLayout.setVisibility(View.VISIBLE);
			}

			// Bar height is the pixel value dip2px returns for 48; the bar slides from fully above
			// the screen (top = -height) down to top 0.
			final int height = CommonFuncation.dip2px(InfoActivity.this, 48);
			final int startValue = -height;

			// Animates 0..100 and maps each step to a fraction; with a height of 100 px, step 50
			// gives fraction 0.5 and top -50.
			ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				private IntEvaluator mEvaluator = new IntEvaluator();

				@Override
				public void onAnimationUpdate(ValueAnimator animator) {

					int currentValue = (Integer) animator.getAnimatedValue();
					float fraction = currentValue / 100f;
					int top = mEvaluator.evaluate(fraction, startValue, 0);
					int buttom = top + height;

					// Sets the bar bounds directly each frame instead of changing layout params,
					// so the bar keeps its height while it moves.
					topLayout.layout(topLayout.getLeft(), top, topLayout.getRight(), buttom);
				}
			});

			valueAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					topAniming = true;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// The flags change only in onAnimationEnd; a cancelled animation would leave
					// topAniming true and block later slides.
					topIsOpen = true;
					topAniming = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
			valueAnimator.setDuration(500);
			valueAnimator.start();
		}

	}

	public void topClose() {
		if (topIsOpen && !topAniming) {
			if (topLayout.getVisibility() != View.VISIBLE) {
				topLayout.setVisibility(View.VISIBLE);
			}

			final int height = CommonFuncation.dip2px(InfoActivity.this, 48);
			// Reverse of topOpen: top moves from 0 to -height, then the bar is set GONE at the
			// end.
			final int endValue = -height;

			ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				private IntEvaluator mEvaluator = new IntEvaluator();

				@Override
				public void onAnimationUpdate(ValueAnimator animator) {

					int currentValue = (Integer) animator.getAnimatedValue();
					float fraction = currentValue / 100f;
					int top = mEvaluator.evaluate(fraction, 0, endValue);
					int buttom = top + height;

					topLayout.layout(topLayout.getLeft(), top, topLayout.getRight(), buttom);
				}
			});

			valueAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					topAniming = true;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					topIsOpen = false;
					topAniming = false;
					topLayout.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
			valueAnimator.setDuration(500);
			valueAnimator.start();
		}
	}

	public void buttomOpen() {

		if (!buttomIsOpen && !buttomAniming) {
			if (buttomlayout.getVisibility() != View.VISIBLE) {
				buttomlayout.setVisibility(View.VISIBLE);
			}

			// The bottom bar is the pixel value for 64 dp tall and slides relative to the WebView
			// bottom, which it overlaps.
			final int height = CommonFuncation.dip2px(InfoActivity.this, 64);
			final int startValue = webView.getBottom();
			// Opening moves the bar top from the WebView bottom up by one height, e.g. bottom 1800
			// and height 160 give top 1800 to 1640.
			final int endValue = startValue - height;

			ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				private IntEvaluator mEvaluator = new IntEvaluator();

				@Override
				public void onAnimationUpdate(ValueAnimator animator) {

					int currentValue = (Integer) animator.getAnimatedValue();
					float fraction = currentValue / 100f;
					int top = mEvaluator.evaluate(fraction, startValue, endValue);
					int buttom = top + height;

					buttomlayout.layout(buttomlayout.getLeft(), top, buttomlayout.getRight(), buttom);
				}
			});

			valueAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					buttomAniming = true;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					buttomIsOpen = true;
					buttomAniming = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
			valueAnimator.setDuration(500);
			valueAnimator.start();
		}

	}

	public void buttomClose() {
		if (buttomIsOpen && !buttomAniming) {
			if (buttomlayout.getVisibility() != View.VISIBLE) {
				buttomlayout.setVisibility(View.VISIBLE);
			}

			final int height = CommonFuncation.dip2px(InfoActivity.this, 64);
			// Closing reverses that path, from one height above the WebView bottom down to the
			// bottom, then hides the bar.
			final int startValue = webView.getBottom() - height;
			final int endValue = webView.getBottom();

			ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				private IntEvaluator mEvaluator = new IntEvaluator();

				@Override
				public void onAnimationUpdate(ValueAnimator animator) {

					int currentValue = (Integer) animator.getAnimatedValue();
					float fraction = currentValue / 100f;
					int top = mEvaluator.evaluate(fraction, startValue, endValue);
					int buttom = top + height;

					buttomlayout.layout(buttomlayout.getLeft(), top, buttomlayout.getRight(), buttom);
				}
			});

			valueAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					buttomAniming = true;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					buttomIsOpen = false;
					buttomAniming = false;
					buttomlayout.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
			valueAnimator.setDuration(500);
			valueAnimator.start();
		}
	}

	/**
	 * Draws the collect button from isCollect; callers must set isCollect first.
	 */
	public void setCollectView() {
		if (isCollect) {
			collectImageView.setImageResource(R.drawable.collected);
			collecTextView.setTextColor(getResources().getColor(R.color.collected));
		} else {

			collectImageView.setImageResource(R.drawable.collect);
			collecTextView.setTextColor(getResources().getColor(R.color.collect));
		}
	}

}
