/*
 * Robolectric tests of swipe-back: a drag from the left edge finishes MyCollectActivity but not
 * MainActivity, a short drag lets the content slide back to its place, scrollToFinishActivity
 * closes the screen, and the screen's start and end are reported to MobclickAgent by class name.
 * dragFromLeftEdge feeds a whole gesture, down, moves and up, to the decor view, so the swipe
 * layout receives it through normal touch dispatch.
 */
package com.belnonex.gameguide;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.belnonex.gameguide.activity.MainActivity;
import com.belnonex.gameguide.activity.MyCollectActivity;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.*;

public class SwipeBackTest extends AppTestCase {

	/** A finger put down at the left edge and moved most of the way across. */
	private static void dragFromLeftEdge(Activity activity) {
		long down = SystemClock.uptimeMillis();
		// x goes from 5 to 240 in six steps, starting at the left edge; y stays at 200.
		int[] xs = { 5, 20, 60, 120, 180, 240 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// Every event shares one down time, so they form one gesture; the event time grows 20
			// ms per step.
			activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, action, xs[i], 200, 0));
		}
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 240, 200, 0));
		// 1000 ms pass after release so the content has settled before callers read isFinishing.
		idle(1000);
	}

	@Test
	public void dragFromTheEdgeClosesTheScreenUnlessDisabled() {
		MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		dragFromLeftEdge(collect);
		assertTrue(collect.isFinishing());

		// The same drag leaves MainActivity open, since its swipe-back is disabled.
		MainActivity main = startApp();
		dragFromLeftEdge(main);
		assertFalse(main.isFinishing());
	}

	@Test
	public void shortDragSettlesBackAndScrollToFinishCloses() {
		MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		long down = SystemClock.uptimeMillis();
		// Only 45 px of drag (5 to 50), and the up comes 560 ms after the last move, so it carries
		// no fling speed; the content must slide back to left 0 instead of closing.
		collect.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 200, 0));
		collect.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 30, 200, 0));
		collect.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, 50, 200, 0));
		collect.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, 50, 200, 0));
		idle(1000);
		assertFalse(collect.isFinishing());
		assertEquals(0, collect.getSwipeBackLayout().getChildAt(0).getLeft());

		// Closing from code must also finish the activity once the scroll has run.
		collect.scrollToFinishActivity();
		idle(1000);
		assertTrue(collect.isFinishing());
	}

	@Test
	public void screensAreReportedByName() {
		ActivityController<MyCollectActivity> collect = Robolectric.buildActivity(MyCollectActivity.class).setup();
		// Pausing after setup gives one start and one end; the events come in that order and use
		// the simple class name.
		collect.pause();
		assertEquals(Arrays.asList("onPageStart MyCollectActivity", "onResume MyCollectActivity",
				"onPageEnd MyCollectActivity", "onPause MyCollectActivity"), MobclickAgent.getEvents());
	}
}
