/*
 * onTouchEvent tracks the pull and moves through four header states through setState. The hidden
 * header has a top padding of minus its measured height, and pulling shrinks that negative
 * padding. Refresh and load-more go to a single listener. The caller reports back with
 * completeRefresh or completeLoadMore, and with noMore when pages run out, before another pull or
 * load-more is accepted.
 */
package com.belnonex.gameguide.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.dtcqgl.R;

/**
 * A ListView with a header row, pulled down to refresh, and a footer row that loads more once
 * it comes into view at the list's end.
 */
public class DragListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Header states; setState sets the text and spinner for each of them.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** The header follows the finger at half its speed. */
	private static final int RATIO = 2;

	private View headView;
	private TextView headText;
	private View headProgress;
	private TextView footText;
	/**
	 * Measured once at init without limits.
	 */
	private int headHeight;
	private int state = DONE;
	/**
	 * Finger y where the pull began, or -1 while no pull is tracked.
	 */
	private float startY = -1;

	private boolean refreshable = false;
	private boolean loadMoreable = false;
	/**
	 * Stays true from the load-more request until completeLoadMore, which blocks repeat requests.
	 */
	private boolean loadingMore = false;
	private boolean noMore = false;
	private onRefreshAndLoadMoreListener listener;

	public DragListView(Context context) {
		super(context);
		init(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.refresh_headview, null);
		headText = (TextView) headView.findViewById(R.id.headview_refreshtext);
		headProgress = headView.findViewById(R.id.headview_progressbar);
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		View footView = inflater.inflate(R.layout.refresh_footview, null);
		footText = (TextView) footView.findViewById(R.id.footview_text);
		addHeaderView(headView, null, false);
		addFooterView(footView, null, false);
		// Both features start off, and the footer text stays hidden until load-more is enabled.
		setRefreshableAndLoadMoreable(false, false);
		setState(DONE);
		setOnScrollListener(this);
	}

	public void setRefreshableAndLoadMoreable(boolean refreshable, boolean loadMoreable) {
		this.refreshable = refreshable;
		this.loadMoreable = loadMoreable;
		footText.setVisibility(loadMoreable ? View.VISIBLE : View.GONE);
	}

	public void setOnRefreshAndLoadMoreListener(onRefreshAndLoadMoreListener listener) {
		this.listener = listener;
	}

	/**
	 * Refreshes as if the header had been pulled and let go.
	 */
	public void clickRefresh() {
		setState(REFRESHING);
		listener.onRefresh();
	}

	public void completeRefresh() {
		// A fresh first page may have more after it, so the end-of-list mark is cleared.
		noMore = false;
		footText.setText("加载更多");
		setState(DONE);
	}

	public void completeLoadMore() {
		loadingMore = false;
		// Keeps the end-of-list text if noMore was called while the page was loading.
		if (!noMore) {
			footText.setText("加载更多");
		}
	}

	public void noMore() {
		noMore = true;
		footText.setText("没有更多了");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshable && state != REFRESHING) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull counts only if it starts with the first row on screen; -1 leaves normal
				// scrolling alone.
				startY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A scroll that reaches the top partway through a gesture starts the pull from
				// that point.
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = event.getY();
				}
				if (startY >= 0) {
					// Example: with headHeight 100, a finger 260 px below the start gives pulled
					// 130, padding 30 and release-to-refresh; at 150 px, pulled 75 gives padding
					// -25 and pull-to-refresh.
					int pulled = (int) (event.getY() - startY) / RATIO;
					if (pulled > 0) {
						headView.setPadding(0, pulled - headHeight, 0, 0);
						setState(pulled >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				// Letting go past the header's full height refreshes; a shorter pull hides the
				// header again.
				if (state == RELEASE_TO_REFRESH) {
					clickRefresh();
				} else if (state == PULL_TO_REFRESH) {
					setState(DONE);
				}
				break;
			}
		}
		// Every event also goes to ListView's own handling.
		return super.onTouchEvent(event);
	}

	private void setState(int state) {
		this.state = state;
		switch (state) {
		case DONE:
			headView.setPadding(0, -headHeight, 0, 0);
			headText.setText(R.string.pull_to_refresh);
			headProgress.setVisibility(View.GONE);
			break;
		case PULL_TO_REFRESH:
			headText.setText(R.string.pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			headText.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			// Zero padding shows the whole header while the listener works.
			headView.setPadding(0, 0, 0, 0);
			headText.setText(R.string.refreshing);
			headProgress.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * The footer in view, with rows above it, loads the next page unless one is on its way, the
	 * list is refreshing or there is no more.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The count check skips a list that holds only the header and footer. When firstVisible
		// plus visibleCount reaches the total, the footer row is on screen.
		if (loadMoreable && !loadingMore && !noMore && state != REFRESHING && listener != null
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Set before the call out so that later scroll callbacks don't request the same page
			// again.
			loadingMore = true;
			footText.setText("加载中…");
			listener.onLoadMore();
		}
	}

	public interface onRefreshAndLoadMoreListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
