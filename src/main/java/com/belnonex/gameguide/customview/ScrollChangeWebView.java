/*
 * Forwards each onScrollChanged, after WebView's own handling, to the single listener set. Setting
 * another listener replaces it, and null stops the calls.
 */
package com.belnonex.gameguide.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that tells its listener of every scroll change.
 */
public class ScrollChangeWebView extends WebView {
	private ScrollInterface mScrollInterface;

	public ScrollChangeWebView(Context context) {
		super(context);
	}

	public ScrollChangeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollInterface != null) {
			mScrollInterface.onSChanged(l, t, oldl, oldt);
		}
	}

	public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
		mScrollInterface = scrollInterface;
	}

	public interface ScrollInterface {
		/**
		 * Gets the new and old horizontal and vertical scroll offsets in pixels.
		 */
		public void onSChanged(int l, int t, int oldl, int oldt);
	}
}
