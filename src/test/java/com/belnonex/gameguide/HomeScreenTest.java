/*
 * Robolectric tests of MainActivity's home screen: the drawer's entries, the title bar, the guide
 * list with its ad header, switching category from the drawer, the about page, the quit dialog on
 * Back and the ad header that pages by itself. Each test begins with startApp() and finds views by
 * resource id. The three private helpers turn the drawer, the guide list below its header and the
 * title bar into plain strings, so each assertion compares text. Category switching and ad paging
 * are asserted only after idle(...) calls of set lengths.
 */
package com.belnonex.gameguide;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.dtcqgl.R;
import com.belnonex.gameguide.activity.ADDetailActivity;
import com.belnonex.gameguide.activity.MainActivity;
import com.belnonex.gameguide.model.HomePageItem;
import com.belnonex.gameguide.model.ListItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeScreenTest extends AppTestCase {

	/**
	 * The drawer is a LinearLayout whose first child is the ListView of entries; the casts throw
	 * ClassCastException if that layout is changed.
	 */
	private static ListView drawerList(MainActivity main) {
		return (ListView) ((LinearLayout) main.findViewById(R.id.drawer)).getChildAt(0);
	}

	private static List<String> guideTitles(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.listview_act_list);
		List<String> titles = new ArrayList<String>();
		// Starts at getHeaderViewsCount() so the ad header, which takes the first positions, is
		// skipped: with 1 header and 3 guides getCount() is 4 and positions 1 to 3 are read.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			titles.add(((ListItem) list.getItemAtPosition(i)).getTitle());
		}
		return titles;
	}

	private static String title(MainActivity main) {
		return ((TextView) main.findViewById(R.id.titlebar_title)).getText().toString();
	}

	@Test
	public void homeListsCategoriesThenFixedEntriesAndFirstCategory() {
		MainActivity main = startApp();
		ListView drawer = drawerList(main);
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < drawer.getCount(); i++) {
			entries.add(((HomePageItem) drawer.getItemAtPosition(i)).getTitle());
		}
		// The three categories come first, then the three fixed entries; the first category is the
		// one shown at start, as the title checks next.
		assertEquals(Arrays.asList("新手入门", "英雄攻略", "活动资讯", "我的收藏", "进入游戏", "关于我们"), entries);
		assertEquals("新手入门", title(main));
		ListView list = (ListView) main.findViewById(R.id.listview_act_list);
		// Exactly one header, and it holds the ad ViewPager, so position 0 of the list is never a
		// guide.
		assertEquals(1, list.getHeaderViewsCount());
		assertNotNull(list.findViewById(R.id.viewpager_headview));
		assertEquals(Arrays.asList("新手第一天做什么", "资源怎样分配", "常见问题解答"), guideTitles(main));
	}

	@Test
	public void drawerClickShowsThatCategory() {
		MainActivity main = startApp();
		ListView drawer = drawerList(main);
		// Position 1 is the second category; no row view is passed, so the click listener gets
		// null for it and has to work from the position alone.
		drawer.performItemClick(null, 1, 1);
		idle(500);
		assertEquals("英雄攻略", title(main));
		assertEquals(Arrays.asList("前排英雄推荐", "后排输出搭配", "技能升级顺序"), guideTitles(main));
	}

	@Test
	public void aboutUsOpensItsWebPage() {
		MainActivity main = startApp();
		ListView drawer = drawerList(main);
		// The last drawer entry starts ADDetailActivity instead of switching the list.
		drawer.performItemClick(null, drawer.getCount() - 1, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ADDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The recorded intent is replayed into a new ADDetailActivity so the URL its WebView
		// loaded can be read.
		ADDetailActivity about = Robolectric.buildActivity(ADDetailActivity.class, intent).setup().get();
		assertEquals("http://m.guidehost.example/1.htm",
				shadowOf((WebView) about.findViewById(R.id.webview_act_addetail)).getLastLoadedUrl());
	}

	@Test
	public void backAsksBeforeQuitting() {
		MainActivity main = startApp();
		// A whole press of Back, down then up, must raise the quit dialog rather than finish the
		// activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否退出？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		// The negative button closes the dialog and leaves the activity running.
		dialog.findViewById(R.id.negativeButton).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		// onKeyDown alone raises the dialog again; its positive button then finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void adHeaderWrapsRoundToTheFirstAd() {
		MainActivity main = startApp();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager_headview);
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.linear_headview_dotcontent);
		// Three ads are paged as c,a,b,c,a: page 1 shows the first, and three dots stand for them.
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertEquals(1, pager.getCurrentItem());
		// After 10000 ms the pager has moved two pages, from 1 to 3, which shows the third ad, so
		// the third dot (index 2) is the selected one.
		idle(10000);
		assertEquals(3, pager.getCurrentItem());
		assertEquals(R.drawable.dot_select, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
		// 5000 ms more takes it past page 4, the copy of the first ad, back to page 1; the first
		// dot is then selected and the third is plain again.
		idle(5000);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.dot_select, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.dot_nomal, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
		// Pages that scrolled away are gone: page 1 and its two neighbours are left.
		assertEquals(3, pager.getChildCount());
	}
}
