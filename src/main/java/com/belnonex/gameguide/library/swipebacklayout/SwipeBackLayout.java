/*
 * attachToActivity reparents the decor view's first child into this layout. On each touch-down,
 * edgeAt picks the tracked edge. ViewDragHelper, driven by the inner callback, captures the
 * content only for a nonzero edge and clamps it to a one-way slide no longer than its own size.
 * Each move updates mScrollPercent, which fades the shadow drawn beside the content and finishes
 * the activity at 1. On release the page slides away or back depending on the threshold, and
 * mSettle steps the animation frame by frame.
 */
package com.belnonex.gameguide.library.swipebacklayout;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belnonex.dtcqgl.R;

/**
 * Holds an activity's content and lets it follow a drag that starts at one of the enabled
 * edges; let go past the threshold, the page slides away and the activity finishes.
 */
public class SwipeBackLayout extends FrameLayout {
	/**
	 * ViewDragHelper's edge bits; edge_flag may combine them.
	 */
	public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
	public static final int EDGE_RIGHT = ViewDragHelper.EDGE_RIGHT;
	public static final int EDGE_BOTTOM = ViewDragHelper.EDGE_BOTTOM;
	/** Part of the page that a drag must pass for the page to go. */
	private static final float SCROLL_THRESHOLD = 0.3f;

	private Activity mActivity;
	private View mContentView;
	private ViewDragHelper mDragHelper;
	private boolean mEnable = true;
	/**
	 * Bitmask of the edges that may start a swipe, left by default.
	 */
	private int mEdgeFlag;
	/**
	 * Width of the strip along each enabled edge where a touch-down can start a swipe.
	 */
	private int mEdgeSize;
	/**
	 * The one edge the current or last swipe follows; 0 means the touch-down hit no enabled edge,
	 * which blocks capture.
	 */
	private int mTrackingEdge;
	/**
	 * How far the page has moved, from 0 to 1, with the shadow's size counted in the distance.
	 */
	private float mScrollPercent;
	private Drawable mShadowLeft;
	private Drawable mShadowRight;
	private Drawable mShadowBottom;

	public SwipeBackLayout(Context context) {
		this(context, null);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.SwipeBackLayoutStyle);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		mDragHelper = ViewDragHelper.create(this, new ViewDragCallback());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeBackLayout, defStyle, R.style.SwipeBackLayout);
		mEdgeSize = a.getDimensionPixelSize(R.styleable.SwipeBackLayout_edge_size, 0);
		mEdgeFlag = a.getInt(R.styleable.SwipeBackLayout_edge_flag, EDGE_LEFT);
		mShadowLeft = a.getDrawable(R.styleable.SwipeBackLayout_shadow_left);
		mShadowRight = a.getDrawable(R.styleable.SwipeBackLayout_shadow_right);
		mShadowBottom = a.getDrawable(R.styleable.SwipeBackLayout_shadow_bottom);
		a.recycle();
	}

	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}

	/**
	 * Moves the window's content into this layout, and this layout into the window.
	 */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		// The theme's window background goes onto the content so the page stays opaque while
		// SwipeBackActivity's window is transparent.
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// Needs the decor to have a child, so this runs after the content is set, as onPostCreate
		// does.
		mContentView = decor.getChildAt(0);
		mContentView.setBackgroundResource(background);
		// The view leaves the decor before addView because a view can have only one parent.
		decor.removeView(mContentView);
		addView(mContentView);
		decor.addView(this);
	}

	/**
	 * Slides the page away from the first enabled edge, then finishes the activity.
	 */
	public void scrollToFinishActivity() {
		// Checked in the order left, right, bottom, so with left and right both set, left wins.
		if ((mEdgeFlag & EDGE_LEFT) != 0) {
			mTrackingEdge = EDGE_LEFT;
		} else if ((mEdgeFlag & EDGE_RIGHT) != 0) {
			mTrackingEdge = EDGE_RIGHT;
		} else {
			mTrackingEdge = EDGE_BOTTOM;
		}
		slide(true);
	}

	/**
	 * Slides the page away from the tracked edge, past its shadow, or back into place.
	 */
	private void slide(boolean away) {
		int left = 0;
		int top = 0;
		if (away && mTrackingEdge == EDGE_LEFT) {
			// Moving past the width plus the shadow takes the shadow off screen too and gives
			// mScrollPercent exactly 1, which finishes the activity.
			left = mContentView.getWidth() + shadowSize(mShadowLeft, true);
		} else if (away && mTrackingEdge == EDGE_RIGHT) {
			left = -mContentView.getWidth() - shadowSize(mShadowRight, true);
		} else if (away) {
			// A bottom swipe slides the page up, so top goes negative.
			top = -mContentView.getHeight() - shadowSize(mShadowBottom, false);
		}
		// smoothSlideViewTo returns true when there is distance to cover; mSettle then steps it on
		// each animation frame.
		if (mDragHelper.smoothSlideViewTo(mContentView, left, top)) {
			ViewCompat.postOnAnimation(this, mSettle);
		}
	}

	/** Moves the page on, a frame at a time, until it has settled. */
	private final Runnable mSettle = new Runnable() {
		@Override
		public void run() {
			if (mDragHelper.continueSettling(true)) {
				ViewCompat.postOnAnimation(SwipeBackLayout.this, this);
			}
		}
	};

	private int shadowSize(Drawable shadow, boolean horizontal) {
		if (shadow == null) {
			return 0;
		}
		return horizontal ? shadow.getIntrinsicWidth() : shadow.getIntrinsicHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mEnable) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Picked on every touch-down so that capture and the clamps follow this gesture's
			// edge.
			mTrackingEdge = edgeAt(event.getX(), event.getY());
		}
		return mDragHelper.shouldInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEnable) {
			return false;
		}
		mDragHelper.processTouchEvent(event);
		// Returning true keeps the rest of the gesture coming here so the helper can track it.
		return true;
	}

	/**
	 * The enabled edge within edge_size of the point, or 0.
	 */
	private int edgeAt(float x, float y) {
		if ((mEdgeFlag & EDGE_LEFT) != 0 && x <= mEdgeSize) {
			return EDGE_LEFT;
		}
		if ((mEdgeFlag & EDGE_RIGHT) != 0 && x >= getWidth() - mEdgeSize) {
			return EDGE_RIGHT;
		}
		if ((mEdgeFlag & EDGE_BOTTOM) != 0 && y >= getHeight() - mEdgeSize) {
			return EDGE_BOTTOM;
		}
		return 0;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean ret = super.drawChild(canvas, child, drawingTime);
		// The shadow is drawn only while the page is out of place and the helper is dragging or
		// settling.
		if (child == mContentView && mScrollPercent > 0 && mDragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
			Drawable shadow;
			if (mTrackingEdge == EDGE_LEFT) {
				shadow = mShadowLeft;
				// The left shadow sits just left of the content's left side and moves with it.
				shadow.setBounds(child.getLeft() - shadow.getIntrinsicWidth(), child.getTop(), child.getLeft(), child.getBottom());
			} else if (mTrackingEdge == EDGE_RIGHT) {
				shadow = mShadowRight;
				shadow.setBounds(child.getRight(), child.getTop(), child.getRight() + shadow.getIntrinsicWidth(), child.getBottom());
			} else {
				shadow = mShadowBottom;
				shadow.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + shadow.getIntrinsicHeight());
			}
			// Fades as the page leaves: at mScrollPercent 0.4 the alpha is 153.
			shadow.setAlpha((int) ((1 - mScrollPercent) * 255));
			shadow.draw(canvas);
		}
		return ret;
	}

	private class ViewDragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View view, int pointerId) {
			// Only the content, and only in a gesture that began on an enabled edge.
			return view == mContentView && mTrackingEdge != 0;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			// A range above 0 lets the helper start a drag on that axis only.
			return mTrackingEdge == EDGE_LEFT || mTrackingEdge == EDGE_RIGHT ? 1 : 0;
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			return mTrackingEdge == EDGE_BOTTOM ? 1 : 0;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			if (mTrackingEdge == EDGE_LEFT) {
				// Left edge: the page moves right only, between 0 and its width; for example, left
				// -30 becomes 0.
				return Math.min(child.getWidth(), Math.max(left, 0));
			}
			if (mTrackingEdge == EDGE_RIGHT) {
				// Right edge: mirrored, between minus the width and 0.
				return Math.min(0, Math.max(left, -child.getWidth()));
			}
			return 0;
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			if (mTrackingEdge == EDGE_BOTTOM) {
				// A bottom swipe moves the page up only, at most its full height.
				return Math.min(0, Math.max(top, -child.getHeight()));
			}
			return 0;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			if (mTrackingEdge == EDGE_BOTTOM) {
				// Example: height 1920 with no bottom shadow and top -480 gives 0.25.
				mScrollPercent = Math.abs((float) top / (mContentView.getHeight() + shadowSize(mShadowBottom, false)));
			} else {
				Drawable shadow = mTrackingEdge == EDGE_LEFT ? mShadowLeft : mShadowRight;
				// Example: width 1000 with a 20 px shadow and left 510 gives 0.5.
				mScrollPercent = Math.abs((float) left / (mContentView.getWidth() + shadowSize(shadow, true)));
			}
			invalidate();
			// isFinishing stops a second finish call as later position changes keep arriving.
			if (mScrollPercent >= 1 && !mActivity.isFinishing()) {
				mActivity.finish();
			}
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// Example: released at 0.31 the page slides away and the activity finishes; at 0.3 or
			// below it slides back to 0.
			slide(mScrollPercent > SCROLL_THRESHOLD);
		}
	}
}
