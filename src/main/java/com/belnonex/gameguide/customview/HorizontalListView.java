/*
 * Child views are rebuilt from the adapter only after the data observer flags a change; otherwise
 * they are just repositioned. A GestureDetector fed from dispatchTouchEvent turns finger scrolls
 * into changes of mOffset and turns taps into item clicks. Each scroll requests a layout, and
 * onLayout clamps the offset and places the children side by side starting at -mOffset. Views
 * aren't recycled: getView gets no convertView, so each item has its own child.
 */
package com.belnonex.gameguide.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays its adapter's views out in a row, scrolled sideways with the finger.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Set by the observer so that the next onLayout recreates every child.
	 */
	private boolean mDataChanged = false;
	/**
	 * Pixels scrolled from the left, clamped during layout.
	 */
	private int mOffset = 0;
	private GestureDetector mGesture;
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true claims the down event through dispatchTouchEvent, so the rest of
				// the gesture keeps coming to this view.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, so the offset grows and the
				// row follows the finger.
				mOffset += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// The child index serves as the adapter position because onLayout adds
						// children in adapter order from position 0.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mDataObserver);
		// Marks the new data as changed and requests the layout that builds the children.
		mDataObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The non-short-circuit | passes each event to both the detector and normal dispatch, so
		// children still get touches.
		return mGesture.onTouchEvent(ev) | super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			mDataChanged = false;
			removeAllViewsInLayout();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// A child without params gets its own width and the full height.
					params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
				// Measured only when created; later layouts reuse these sizes.
				child.measure(childSpec(params.width, right - left), childSpec(params.height, bottom - top));
			}
		}
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			width += getChildAt(i).getMeasuredWidth();
		}
		// Example: 900 px of content in a 400 px view clamps the offset to 0..500; content
		// narrower than the view gives a negative upper bound, and max pins the offset at 0.
		mOffset = Math.max(0, Math.min(mOffset, width - (right - left)));
		int x = -mOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child sits at the top at its measured size; x runs past the view's edge for
			// children off screen.
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	/**
	 * A fixed size is measured exactly, MATCH_PARENT takes all the available space, and
	 * WRAP_CONTENT may use up to it.
	 */
	private static int childSpec(int size, int available) {
		if (size >= 0) {
			return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		}
		if (size == LayoutParams.MATCH_PARENT) {
			return MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
		}
		return MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
	}
}
