/*
 * Tests the guide reader, starting from AppTestCase's startApp. The tests cover opening the home
 * screen's first guide, following links inside its WebView and going back, collecting a guide and
 * finding it in the collection screen, sharing through a chosen app, opening the picture viewer,
 * and keeping the collect icon per page. The helpers do what the WebView would do on a device.
 * open pushes the first page into the shadow's history. followLink calls the page's script
 * interface, then the client's shouldOverrideUrlLoading, then pushes the new url. Assertions read
 * the last loadDataWithBaseURL data and the resource the collect icon came from.
 */
package com.belnonex.gameguide;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.dtcqgl.R;
import com.belnonex.gameguide.activity.InfoActivity;
import com.belnonex.gameguide.activity.MainActivity;
import com.belnonex.gameguide.activity.MyCollectActivity;
import com.belnonex.gameguide.activity.TouchViewPagerActivity;
import com.belnonex.gameguide.model.ListItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ArticleTest extends AppTestCase {

	/** The home screen's first guide opens. */
	private InfoActivity openFirstGuide(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.listview_act_list);
		// Position 1 is the row these tests treat as the first guide; the assertions below expect
		// its heading to be the first-day page.
		list.performItemClick(null, 1, 0);
		return open(shadowOf(main).getNextStartedActivity());
	}

	private static InfoActivity open(Intent intent) {
		// The test fails early if the tap started anything other than InfoActivity.
		assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
		// The WebView keeps the loaded page in its history.
		web(info).pushEntryToHistory("file:///android_asset/");
		return info;
	}

	private static ShadowWebView web(InfoActivity info) {
		return shadowOf((WebView) info.findViewById(R.id.webview_act_info));
	}

	private static String page(InfoActivity info) {
		// Reads what the activity last passed to loadDataWithBaseURL. A page that the client loads
		// after a link tap shows up here, and a page with no content shows as an empty string.
		return web(info).getLastLoadDataWithBaseURL().data;
	}

	private static int collectIcon(InfoActivity info) {
		// getCreatedFromResId gives the drawable resource the icon was set from, such as
		// R.drawable.collect or R.drawable.collected.
		return shadowOf(((ImageView) info.findViewById(R.id.image_activity_info_collect)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * The page's link is tapped: its script names the link, then the client loads that page itself,
	 * which the WebView keeps in its history, and the WebView does not follow the link.
	 */
	private static void followLink(InfoActivity info, String text, String href) {
		((InfoActivity.ImageOnClick) web(info).getJavascriptInterface("ImageClick")).onHrefClick(text);
		WebView webView = (WebView) info.findViewById(R.id.webview_act_info);
		String url = "file:///android_asset/" + href;
		// A true result means the client took the url and the WebView does not load it itself. The
		// page that page() reads must therefore come from the client.
		assertTrue(web(info).getWebViewClient().shouldOverrideUrlLoading(webView, url));
		web(info).pushEntryToHistory(url);
	}

	private static boolean back(InfoActivity info) {
		// onKeyDown is called directly, so its return value shows whether InfoActivity handled
		// back itself.
		return info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void guideOpensFollowsLinksAndGoesBack() {
		InfoActivity info = openFirstGuide(startApp());
		assertEquals("file:///android_asset/", web(info).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(page(info).contains("<h3>新手第一天做什么</h3>"));
		followLink(info, "资源怎样分配", "article/xinshou2.html");
		assertTrue(page(info).contains("<h3>资源怎样分配</h3>"));
		// With two pages in the history, the activity handles back: it returns true and shows the
		// first page again without finishing.
		assertTrue(back(info));
		assertTrue(page(info).contains("<h3>新手第一天做什么</h3>"));
		assertFalse(info.isFinishing());
	}

	@Test
	public void collectedGuideStaysCollectedAndIsListed() {
		MainActivity main = startApp();
		InfoActivity info = openFirstGuide(main);
		// A guide that has never been collected starts with the plain collect icon.
		assertEquals(R.drawable.collect, collectIcon(info));
		info.findViewById(R.id.view_activity_info_collect).performClick();
		assertEquals(R.drawable.collected, collectIcon(info));
		info.finish();
		// A new InfoActivity for the same guide still shows collected, so the state outlives the
		// activity that set it.
		assertEquals(R.drawable.collected, collectIcon(openFirstGuide(main)));

		ListView drawer = (ListView) ((LinearLayout) main.findViewById(R.id.drawer)).getChildAt(0);
		// The collection entry is found by counting from the drawer's end: it is third from last.
		drawer.performItemClick(null, drawer.getCount() - 3, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MyCollectActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<MyCollectActivity> controller = Robolectric.buildActivity(MyCollectActivity.class, intent).setup();
		ListView collected = (ListView) controller.get().findViewById(R.id.listview_act_list);
		// Exactly one row is expected: the guide collected above.
		assertEquals(1, collected.getCount());
		assertEquals("新手第一天做什么", ((ListItem) collected.getItemAtPosition(0)).getTitle());
		collected.performItemClick(null, 0, 0);
		InfoActivity again = open(shadowOf(controller.get()).getNextStartedActivity());
		assertTrue(page(again).contains("<h3>新手第一天做什么</h3>"));
		again.findViewById(R.id.view_activity_info_collect).performClick();
		assertEquals(R.drawable.collect, collectIcon(again));
		// The list is checked again after a pause and resume. The guide uncollected in
		// InfoActivity no longer appears, so the count goes from 1 to 0.
		controller.pause().resume();
		assertEquals(0, collected.getCount());
	}

	/** WeChat is installed; the share dialog opens. */
	private static Dialog share(InfoActivity info) throws Exception {
		ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ShareActivity");
		// An activity under the com.tencent.mm package is registered to accept ACTION_SEND of
		// text/plain. Nothing is registered for the microblog option, so only one share target
		// exists.
		shadowOf(info.getPackageManager()).addActivityIfNotPresent(wechat);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(info.getPackageManager()).addIntentFilterForActivity(wechat, filter);
		info.findViewById(R.id.view_activity_info_share).performClick();
		// The most recent dialog is taken to be the share dialog opened by the tap.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void shareHandsTitleAndLinkToTheChosenApp() throws Exception {
		InfoActivity info = openFirstGuide(startApp());
		Dialog share = share(info);
		share.findViewById(R.id.linear_dialog_share_sina).performClick();
		// With no microblog app registered, a toast reports it and no activity starts.
		assertEquals("未安装微博", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(info).getNextStartedActivity());
		share.findViewById(R.id.linear_dialog_share_wechat).performClick();
		// The wechat option sends ACTION_SEND aimed at that package alone.
		Intent sent = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.tencent.mm", sent.getPackage());
		// The text is the guide's heading, a space, then the guide's web link, which carries the
		// page file name xinshou1.html as its sid.
		assertEquals("新手第一天做什么 http://strategy.example/strategy/article?sid=xinshou1.html",
				sent.getStringExtra(Intent.EXTRA_TEXT));
		// Choosing a target app closes the dialog.
		assertFalse(share.isShowing());
	}

	@Test
	public void pictureTapOpensViewerOnThatPicture() {
		// The page script's picture tap is called directly with index 1 and all three picture urls
		// on the page.
		InfoActivity info = openFirstGuide(startApp());
		((InfoActivity.ImageOnClick) web(info).getJavascriptInterface("ImageClick")).onImageClick(1, new String[] {
				"file:///android_asset/pic/xinshou", "file:///android_asset/pic/logo", "http://i.guidehost.example/appweb/a.png" });
		Intent intent = shadowOf(info).getNextStartedActivity();
		assertEquals(TouchViewPagerActivity.class.getName(), intent.getComponent().getClassName());
		TouchViewPagerActivity viewer = Robolectric.buildActivity(TouchViewPagerActivity.class, intent).setup().get();
		// The viewer opens on the tapped picture, index 1.
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewpager_activity_touchviewpager)).getCurrentItem());
		// The title counts from one, so index 1 of 3 shows as 2/3.
		assertEquals("2/3", ((TextView) viewer.findViewById(R.id.titlebar_title)).getText().toString());
		assertEquals("assets://pic/logo", ((java.util.List<?>) intent.getSerializableExtra("imageUrlList")).get(1));
		// In an http url, the appweb path segment is replaced by orig in the list given to the
		// viewer.
		assertEquals("http://i.guidehost.example/orig/a.png", ((java.util.List<?>) intent.getSerializableExtra("imageUrlList")).get(2));
	}

	@Test
	public void backRestoresThePreviousPagesTitleAndCollectState() throws Exception {
		InfoActivity info = openFirstGuide(startApp());
		// The first page is collected before leaving it.
		info.findViewById(R.id.view_activity_info_collect).performClick();
		followLink(info, "资源怎样分配", "article/xinshou2.html");
		// The linked page has its own collect state, which starts as not collected.
		assertEquals(R.drawable.collect, collectIcon(info));
		assertTrue(back(info));
		// Back restores the first page's collected icon together with the page itself.
		assertEquals(R.drawable.collected, collectIcon(info));
		share(info).findViewById(R.id.linear_dialog_share_wechat).performClick();
		// Sharing after going back uses the first page's heading and link again, not those of the
		// linked page.
		assertEquals("新手第一天做什么 http://strategy.example/strategy/article?sid=xinshou1.html",
				shadowOf(info).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		// Back with one page left leaves the screen.
		info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(info.isFinishing());
	}

	@Test
	public void pageWithoutRowIsNotRecordedAsCollected() {
		InfoActivity info = openFirstGuide(startApp());
		// This link leads to a page with no row behind it, so the client loads an empty string.
		followLink(info, "外部页面", "article/none.html");
		assertEquals("", page(info));
		info.findViewById(R.id.view_activity_info_collect).performClick();
		// Collecting such a page still turns the icon on while it is shown.
		assertEquals(R.drawable.collected, collectIcon(info));
		followLink(info, "外部页面", "article/none.html");
		// Coming back to the same page shows it as not collected, because nothing was recorded for
		// a page without a row.
		assertEquals(R.drawable.collect, collectIcon(info));
	}
}
