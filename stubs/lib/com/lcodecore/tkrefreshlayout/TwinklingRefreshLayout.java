// Stand-in for twinklingrefreshlayout's TwinklingRefreshLayout (not served by any registry): only what ui.refresh uses.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import ui.refresh.FooterHeightListener;
import ui.refresh.FooterResetListener;
import ui.refresh.HeadResetListener;
import ui.refresh.RefreshAnimator;
import ui.refresh.RefreshTouchHandler;

/**
 * A layout with a header on top, a footer at the bottom and one content view: pulling the content
 * down past the header height starts a refresh, pulling it up past the footer height a load-more.
 */
public class TwinklingRefreshLayout extends FrameLayout {
    /** A header or footer view told how far it is pulled (1 = its hold height). */
    public interface PullView {
        void onPulling(float fraction, float maxHeadHeight, float headHeight);
    }

    public interface OnRefreshListener {
        void onRefresh(TwinklingRefreshLayout layout);

        void onLoadMore(TwinklingRefreshLayout layout);
    }

    /** The shared state of the layout, its animator and its touch handler. */
    public static class CoContext {
        public final TwinklingRefreshLayout this$0;
        public RefreshAnimator a;
        /** 0 while the top is pulled down, 1 while the bottom is pulled up. */
        public int b;
        /** A finish of the refresh or load-more is under way. */
        public boolean finishingRefresh;
        public boolean finishingLoadMore;

        public CoContext(TwinklingRefreshLayout layout) {
            this$0 = layout;
        }

        public boolean a(MotionEvent ev) {
            return TwinklingRefreshLayout.a(this$0, ev);
        }
    }

    /** Maximum header and footer heights, and the heights they hold at. */
    public float maxHeadHeight;
    public float maxFooterHeight;
    public float headHeight;
    public float footerHeight;
    public View contentView;
    public final FrameLayout headerLayout;
    public final FrameLayout footerLayout;
    public PullView headerView;
    public PullView footerView;
    /** Refresh and load-more views shown; refreshing and loading more. */
    public boolean isRefreshVisible;
    public boolean isLoadingVisible;
    public boolean isRefreshing;
    public boolean isLoadingMore;
    public boolean enableLoadmore = true;
    public boolean enableRefresh = true;
    public boolean isOverScrollTopShow = true;
    public boolean isOverScrollBottomShow = true;
    public boolean isPureScrollModeOn = false;
    public boolean w = false;
    public boolean enableOverScroll = true;
    public boolean enableKeepIView = true;
    public final int touchSlop;
    public Object pullListener = this;
    public OnRefreshListener listener;

    public final CoContext cp = new CoContext(this);
    public final RefreshTouchHandler handler;
    private VelocityTracker tracker;
    private MotionEvent downEvent;
    private float lastX;
    private float lastY;
    private boolean scrolling;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        maxHeadHeight = 120 * density;
        maxFooterHeight = 120 * density;
        headHeight = 80 * density;
        footerHeight = 60 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerLayout = new FrameLayout(context);
        footerLayout = new FrameLayout(context);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
        headerView = (fraction, maxHeadHeight, headHeight) -> headerLayout.setAlpha(Math.min(1, Math.abs(fraction)));
        footerView = (fraction, maxHeadHeight, headHeight) -> footerLayout.setAlpha(Math.min(1, Math.abs(fraction)));
        cp.a = new RefreshAnimator(cp);
        handler = new RefreshTouchHandler(cp);
    }

    /** The first other child is the content. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (contentView == null && child != headerLayout && child != footerLayout) {
            contentView = child;
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public static boolean a(TwinklingRefreshLayout layout, MotionEvent ev) {
        return layout.superDispatch(ev);
    }

    private boolean superDispatch(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /** The handler routes the event; then finger down, scroll, fling and up are detected. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean consumed = handler.dispatchTouchEvent(ev);
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(ev);
        tracker.computeCurrentVelocity(1000, ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity());
        float vx = tracker.getXVelocity();
        float vy = tracker.getYVelocity();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downEvent = MotionEvent.obtain(ev);
                lastX = ev.getX();
                lastY = ev.getY();
                scrolling = false;
                handler.onFingerDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                scrolling |= downEvent != null && Math.hypot(ev.getX() - downEvent.getX(), ev.getY() - downEvent.getY()) > touchSlop;
                if (scrolling) {
                    handler.onFingerScroll(downEvent, ev, lastX - ev.getX(), lastY - ev.getY(), vx, vy);
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                int minFling = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
                boolean isFling = Math.abs(vx) > minFling || Math.abs(vy) > minFling;
                if (isFling) {
                    handler.onFingerFling(downEvent, ev, vx, vy);
                }
                // the handler acts on the release only while no fling animation of the layout runs
                handler.onTouchUp(ev, cp.a.headFlinging || cp.a.footerFlinging);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                tracker.recycle();
                tracker = null;
                break;
        }
        return consumed;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handler.onInterceptTouch(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return handler.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    /** Ends a refresh: the header goes back and is reset. */
    public void finishRefreshing() {
        cp.finishingRefresh = cp.a.headerPinned && enableKeepIView;
        cp.a.animateHeight(cp.a.getHeadHeight(), 0, cp.a.headUpdateListener, new HeadResetListener(cp.a, true));
    }

    public void finishLoadmore() {
        cp.finishingLoadMore = cp.a.footerPinned && enableKeepIView;
        cp.a.animateHeight(cp.a.getFooterHeight(), 0, new FooterHeightListener(cp.a), new FooterResetListener(cp.a, true));
    }
}
