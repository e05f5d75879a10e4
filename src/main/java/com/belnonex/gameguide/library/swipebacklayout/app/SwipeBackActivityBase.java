/*
 * Contract for an activity that exposes its SwipeBackLayout, can turn swipe-back on or off, and
 * can scroll itself away to finish.
 */
package com.belnonex.gameguide.library.swipebacklayout.app;

import com.belnonex.gameguide.library.swipebacklayout.SwipeBackLayout;

public interface SwipeBackActivityBase {
    public abstract SwipeBackLayout getSwipeBackLayout();

    public abstract void setSwipeBackEnable(boolean enable);

    public abstract void scrollToFinishActivity();
}
