/*
 * Robolectric tests of the promotion features fed by ProviderClient and KKPDataProvider: the
 * paged, pull-to-refresh game list, a game's page with rating stars and screenshots, home ads that
 * open a game page, the drawer's enter-game entry, update detection for installed games, list
 * labels, error toasts and cancelled requests. They run against the PromotionServer in the
 * inherited server field, which some tests stop or replace with an unstarted one so that requests
 * are held back. Recorder logs the handle's finish, success and error callbacks so tests can check
 * which results came.
 */
package com.belnonex.sdk.common.net;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.dtcqgl.R;
import com.belnonex.gameguide.AppTestCase;
import com.belnonex.gameguide.activity.MainActivity;
import com.belnonex.gameguide.activity.TouchViewPagerActivity;
import com.belnonex.gameguide.common.MainApplication;
import com.belnonex.gameguide.customview.DragListView;
import com.belnonex.gameguide.customview.HorizontalListView;
import com.belnonex.gameguide.fragment.GuideListFragment;
import com.belnonex.gameguide.model.HomeAD;
import com.belnonex.sdk.adapp.common.KKPDBHelper;
import com.belnonex.sdk.adapp.model.AppInfo;
import com.belnonex.sdk.adapp.ui.AdAppInfoActivity;
import com.belnonex.sdk.adapp.ui.AdAppListActivity;
import com.belnonex.stub.PromotionServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PromotionTest extends AppTestCase {

	private static int games(ListView list) {
		// getCount() includes header and footer views: 10 entries with one header and one footer
		// are 8 games.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and event time are equal; only the action and the position matter here.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void gameListPagesLoadsMoreAndRefreshes() {
		// The first page holds 8 games, and position 1, after the header, is the first.
		DragListView list = (DragListView) rows(openGameList(startApp()).get());
		assertEquals(8, games(list));
		assertEquals("英雄远征", ((AppInfo) list.getItemAtPosition(1)).getName());
		// Selecting the second-last position, next to the footer, fetches the next page: 8 games,
		// then 16, then 18, after which the footer reads no more and a further selection adds
		// nothing.
		list.setSelection(list.getCount() - 2);
		waitFor("page 1", () -> games(list) == 16);
		list.setSelection(list.getCount() - 2);
		waitFor("page 2", () -> games(list) == 18);
		assertEquals("没有更多了", text(list, R.id.footview_text));
		list.setSelection(list.getCount() - 2);
		idle(500);
		assertEquals(18, games(list));

		// A pull from the top, past the header's height, reloads page 0.
		list.setSelection(0);
		idle(100);
		touch(list, MotionEvent.ACTION_DOWN, 100, 10);
		// Six moves, y 30 to 330, make a 320 px pull; the header must then show its
		// release-to-refresh text.
		for (int y = 30; y <= 330; y += 60) {
			touch(list, MotionEvent.ACTION_MOVE, 100, y);
		}
		assertEquals("松开刷新", text(list, R.id.headview_refreshtext));
		touch(list, MotionEvent.ACTION_UP, 100, 330);
		// Release reloads page 0, so the count goes back from 18 to 8.
		waitFor("page 0 again", () -> games(list) == 8);
	}

	@Test
	public void gamePageShowsItsDetailsAndScreenshots() {
		ActivityController<AdAppListActivity> games = openGameList(startApp());
		ListView list = rows(games.get());
		list.performItemClick(null, 1, 0);
		Intent intent = shadowOf(games.get()).getNextStartedActivity();
		assertEquals(AdAppInfoActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<AdAppInfoActivity> controller = Robolectric.buildActivity(AdAppInfoActivity.class, intent).setup();
		AdAppInfoActivity page = controller.get();
		View root = page.getWindow().getDecorView();
		assertEquals("英雄远征", text(root, R.id.textview_appname));
		assertEquals("23.5m | 12.3万", text(root, R.id.textview_apinfo_count));
		assertEquals("版本 1.0.0", text(root, R.id.textview_versionname));
		assertTrue(text(root, R.id.textview_description).startsWith("英雄远征是一款角色扮演游戏"));
		assertEquals("下 载", text(root, R.id.text_appinfo_action));
		// Grade 35: three whole stars and a half one.
		LinearLayout stars = (LinearLayout) page.findViewById(R.id.scorebar_appinfo);
		// Three on stars, then the half star drawn as btn_star_big_off, then star_off for the
		// empty fifth.
		int[] expected = { android.R.drawable.btn_star_big_on, android.R.drawable.btn_star_big_on,
				android.R.drawable.btn_star_big_on, android.R.drawable.btn_star_big_off, android.R.drawable.star_off };
		for (int i = 0; i < 5; i++) {
			assertEquals(expected[i], shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
		HorizontalListView shots = (HorizontalListView) page.findViewById(R.id.horizontallistview_appinfo);
		// The screenshots are laid out after 100 ms, three of them.
		idle(100);
		assertEquals(3, shots.getChildCount());
		View second = shots.getChildAt(1);
		// A tap at the middle of the second shot must open TouchViewPagerActivity at index 1 with
		// the whole URL list.
		float x = second.getLeft() + second.getWidth() / 2f;
		touch(shots, MotionEvent.ACTION_DOWN, x, 50);
		touch(shots, MotionEvent.ACTION_UP, x, 50);
		Intent pictures = shadowOf(page).getNextStartedActivity();
		assertEquals(TouchViewPagerActivity.class.getName(), pictures.getComponent().getClassName());
		assertEquals(1, pictures.getIntExtra("index", -1));
		assertEquals("http://strategy.example/pic/shot2.png", ((List<?>) pictures.getSerializableExtra("imageUrlList")).get(1));
		controller.destroy();
		// ReflectionHelpers reads the private downCursor, which destroying the activity must have
		// closed.
		assertTrue(((Cursor) ReflectionHelpers.getField(page, "downCursor")).isClosed());
	}

	@Test
	public void homeAdOpensItsGamePage() {
		MainActivity main = startApp();
		waitFor("the game show flag", MainApplication::isShowGame);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager_headview);
		View shown = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page on screen is the child whose left edge is currentItem times the pager
			// width; other children sit one width further left or right.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				shown = pager.getChildAt(i);
			}
		}
		// The ad on screen opens AdAppInfoActivity with the ad's own AppInfo.
		shown.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AdAppInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("英雄远征", ((AppInfo) intent.getSerializableExtra("appinfo")).getName());

		// A single ad has no wrap copies: its page is page 0.
		HomeAD ad = new HomeAD();
		ad.setPicsrc("pic/ad2");
		ad.setAppinfo(new AppInfo());
		ad.getAppinfo().setName("星海指挥官");
		Bundle args = new Bundle();
		args.putString("path", "list/xinshou");
		// The fragment takes its ads from the advs argument and its list from path.
		args.putSerializable("advs", new ArrayList<HomeAD>(Arrays.asList(ad)));
		GuideListFragment single = new GuideListFragment();
		single.setArguments(args);
		// commitNow swaps in the fragment at once, so its view exists for the clicks that follow.
		main.getFragmentManager().beginTransaction().replace(R.id.fragment_content, single).commitNow();
		idle(500);
		((ViewPager) single.getView().findViewById(R.id.viewpager_headview)).getChildAt(0).performClick();
		assertEquals("星海指挥官", ((AppInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra("appinfo")).getName());
	}

	@Test
	public void enterGameStartsTheInstalledGameElseItsPage() throws Exception {
		MainActivity main = startApp();
		waitFor("this game", () -> MainApplication.getThisAppInfo() != null);
		ListView drawer = (ListView) ((LinearLayout) main.findViewById(R.id.drawer)).getChildAt(0);
		// getCount() - 2 is the enter-game entry, just above the last entry.
		drawer.performItemClick(null, drawer.getCount() - 2, 0);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(AdAppInfoActivity.class.getName(), page.getComponent().getClassName());
		// With no game installed the entry opens the game's page with this app's gid.
		assertEquals("YOUR_GAME_ID", ((AppInfo) page.getSerializableExtra("appinfo")).getGid());
		// The first MainActivity is finished so that a new one starts with the package installed.
		main.finish();

		ComponentName game = new ComponentName("com.example.game", "com.example.game.Start");
		install(game.getPackageName(), "刀塔传奇", 1);
		// The package manager also needs a launcher activity for the package before the entry can
		// start it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(game, launcher);
		main = startApp();
		drawer = (ListView) ((LinearLayout) main.findViewById(R.id.drawer)).getChildAt(0);
		drawer.performItemClick(null, drawer.getCount() - 2, 0);
		Intent started = shadowOf(main).getNextStartedActivity();
		// Installed, the entry starts the game's launcher activity instead of the page.
		assertEquals(game, started.getComponent());
		assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
	}

	@Test
	public void installedGameWithNewerVersionShowsAndFetchesUpdate() {
		// Installed version 5 is older than the catalogue's, so that row must show update.
		install("com.example.xinghai", "星海指挥官", 5);
		install("com.example.longzhigu", "龙之谷地", 12);
		ListView list = rows(openGameList(startApp()).get());
		// The update check answers after the list has loaded, so it is polled for.
		waitFor("the update check", () -> "更 新".equals(action(list, 1).getText().toString()));
		// Catalogue version 12, the same as installed: nothing newer.
		assertEquals("打 开", action(list, 2).getText().toString());

		// 更 新 fetches the newer version, whose row then follows its download.
		action(list, 1).performClick();
		SQLiteDatabase db = new KKPDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// The click enqueues exactly one download row for the package.
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "table_download", "p_package_name=?", new String[] { "com.example.xinghai" }));
		db.close();
		runDownloadService();
		waitFor("the update's installer", () -> "安 装".equals(action(list, 1).getText().toString()));
	}

	@Test
	public void sizeAndDownloadLabels() {
		ListView list = rows(openGameList(startApp()).get());
		idle(100);
		// The child index is the adapter position less the first visible position: with one header
		// and the list at the top, the first game is child 1 and the second is child 2.
		View first = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		View second = list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition());
		assertEquals("23.5m | 12.3万", text(first, R.id.text_activity_adapplist_listitem_count));
		// A size under a megabyte is shown in k, and a count under ten thousand is shown as is.
		assertEquals("860k | 9800", text(second, R.id.text_activity_adapplist_listitem_count));
		assertEquals("游戏类型：策略", text(second, R.id.text_activity_adapplist_listitem_type));
	}

	/** Records what the provider tells its handle. */
	private static class Recorder implements ViewActionHandle {
		/**
		 * handleActionStart records nothing, so only finish, success and error appear.
		 */
		final List<String> events = new ArrayList<String>();

		public void handleActionStart(String actionName, Object objects) {
		}

		public void handleActionFinish(String actionName, Object objects) {
			events.add("finish " + actionName);
		}

		public void handleActionSuccess(String actionName, Object objects) {
			events.add("success " + actionName);
		}

		public void handleActionError(String actionName, Object objects) {
			events.add("error " + actionName);
		}
	}

	@Test
	public void errorsAreToasted() throws Exception {
		ActivityController<AdAppListActivity> games = openGameList(startApp());
		AdAppListActivity list = games.get();
		// An unknown gid makes the server reply with an error message, which is toasted.
		MainApplication.setGid("no-such-game");
		new KKPDataProvider(list, list).getThisGame();
		waitFor("the server's message", () -> "没有这个游戏".equals(ShadowToast.getTextOfLatestToast()));

		// A 404 reply must be toasted with its status and path and never reach the parse callback,
		// which fails the test.
		new ProviderClient(list, list, "missing").request(0, new HashMap<String, String>(),
				"https://strategy.example/nothing", result -> fail("a 404 is not parsed"));
		waitFor("the 404 text", () -> "404 Not Found: /nothing".equals(ShadowToast.getTextOfLatestToast()));

		// With the server stopped, a refresh ends in the no-connection toast.
		server.stop();
		((DragListView) rows(list)).clickRefresh();
		waitFor("no connection", () -> "请检查网络连接！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void cancelledRequestsAreDropped() throws Exception {
		MainActivity main = startApp();
		// The server holds every request until it starts.
		server.stop();
		server = new PromotionServer();
		server.proxyThrough();
		Recorder handle = new Recorder();
		ProviderClient one = new ProviderClient(main, handle, "one");
		one.request(0, new HashMap<String, String>(), "https://strategy.example/strategy/isgameshow", result -> handle.events.add("parsed one"));
		ProviderClient two = new ProviderClient(main, handle, "two");
		two.request(0, new HashMap<String, String>(), "https://strategy.example/strategy/getsingleadv", result -> handle.events.add("parsed two"));
		ProviderClient three = new ProviderClient(main, handle, "three");
		three.request(0, new HashMap<String, String>(), "https://strategy.example/getgoodgames", result -> handle.events.add("parsed three"));
		// One is cancelled by URL while the server still holds it; the other two finish, and one's
		// callback never runs.
		one.cancleRequest("https://strategy.example/strategy/isgameshow");
		server.start();
		waitFor("the other requests", () -> handle.events.contains("finish two") && handle.events.contains("finish three"));
		assertFalse(handle.events.contains("parsed one"));

		// cancleAllRequest drops a request of the same client that is still pending; after 1000 ms
		// its callback has not run.
		two.request(0, new HashMap<String, String>(), "https://strategy.example/strategy/isgameshow", result -> handle.events.add("parsed again"));
		two.cancleAllRequest();
		idle(1000);
		assertFalse(handle.events.contains("parsed again"));
	}
}
