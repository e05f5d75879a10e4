/*
 * A Handler-posted task advances one page per interval and then reposts itself, so once started it
 * keeps running. startAutoScroll removes any pending post first, so repeated calls don't stack
 * timers. A new interval takes effect at the next repost.
 */
package com.belnonex.gameguide.customview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that moves to the next page every interval; cycling, the last page is followed by
 * the first.
 */
public class AutoScrollViewPager extends ViewPager {
	private long interval = 1500;
	private boolean isCycle = true;
	private Handler handler = new Handler();
	private Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		// With no pages or only one there is nothing to move to, but the task still reschedules
		// itself.
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next < adapter.getCount()) {
			setCurrentItem(next, true);
		} else if (isCycle) {
			// Jumps back to the first page without animation; with cycling off, the pager stays on
			// the last page.
			setCurrentItem(0, false);
		}
	}
}
