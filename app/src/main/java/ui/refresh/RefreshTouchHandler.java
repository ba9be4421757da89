/*
 * Drives pull-to-refresh and load-more dragging for a TwinklingRefreshLayout through its
 * CoContext. dispatchTouchEvent records where a gesture starts. On a mostly vertical move past
 * touchSlop, it takes the gesture when the content is at its top (header) or bottom (footer). From
 * then on it sizes the header or footer and shifts the content itself, and events it does not take
 * go to TwinklingRefreshLayout.a. On release it only marks a pending action, which onTouchUp turns
 * into a hold or reset animation, while onFingerScroll separately animates a visible header or
 * footer away on a fling.
 */
package ui.refresh;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import ui.util.ScrollChecker;

import java.util.Objects;

/**
 * Touch handler that drags the header and footer of a TwinklingRefreshLayout.
 */
public class RefreshTouchHandler implements TouchListener {

    /**
     * Start point of the gesture; reset on every DOWN and moved again to the point where a drag is
     * intercepted.
     */
    public float downY;
    public float downX;
    /**
     * Never null after construction; layout fields are reached through coprocessor.this$0 and the
     * RefreshAnimator through coprocessor.a.
     */
    public TwinklingRefreshLayout.CoContext coprocessor;

    /**
     * True from the move that takes the gesture until the next UP or CANCEL, and cleared on each
     * DOWN.
     */
    public boolean intercepted = false;
    /**
     * Set on UP or CANCEL of an intercepted gesture: b 0 sets refreshPending, b 1 sets
     * loadMorePending. onTouchUp clears both.
     */
    public boolean refreshPending = false;
    public boolean loadMorePending = false;
    /**
     * Limits the synthetic DOWN sent when the drag returns to zero to one per gesture; cleared on
     * DOWN.
     */
    public boolean cancelSent = false;
    /**
     * Latest MOVE event, the template for the synthetic CANCEL and DOWN; it is null until the
     * first move and is not cleared on DOWN.
     */
    public MotionEvent lastEvent;

    public RefreshTouchHandler(TwinklingRefreshLayout.CoContext coprocessor) {
        Objects.requireNonNull(coprocessor, "The coprocessor can not be null.");
        this.coprocessor = coprocessor;
    }

    @Override
    public boolean onTouchEvent(
        MotionEvent ev
    ) {
        // Returns false without looking at the event; the handling happens in dispatchTouchEvent.
        return false;
    }

    @Override
    public void onTouchUp(
        MotionEvent ev,
        boolean isAnimating
    ) {
        // Animates only if dispatchTouchEvent marked the release and nothing is animating; with
        // pure scroll mode on or refresh disabled, the header is never held and goes back to 0
        // with a HeadResetListener.
        if (!isAnimating && refreshPending) {
            RefreshAnimator animator = coprocessor.a;
            TwinklingRefreshLayout layout = animator.coprocessor.this$0;
            // Holds the head only if it reached (int) headHeight minus touchSlop. With headHeight 200 and touchSlop 16, a head
            // height of 184 or more is held, and anything less animates to 0.
            if (!layout.isPureScrollModeOn && layout.enableRefresh && animator.getHeadHeight() >= (int) layout.headHeight - layout.touchSlop) {
                animator.animHeadToHold();
            } else {
                animator.animateHeight(animator.getHeadHeight(), 0, animator.headUpdateListener, new HeadResetListener(animator, false));
            }
        }
        if (!isAnimating && loadMorePending) {
            RefreshAnimator animator = coprocessor.a;
            TwinklingRefreshLayout layout = animator.coprocessor.this$0;
            // Same test for the footer, using enableLoadmore and footerHeight; with footerHeight
            // 150 and touchSlop 16, a footer of 134 or more is held.
            if (!layout.isPureScrollModeOn && layout.enableLoadmore && animator.getFooterHeight() >= (int) layout.footerHeight - layout.touchSlop) {
                animator.animFooterToHold();
            } else {
                animator.animateHeight(animator.getFooterHeight(), 0, new FooterHeightListener(animator), new FooterResetListener(animator, false));
            }
        }
        // Both flags are cleared even when isAnimating skipped the animations, so a release made
        // during an animation is not replayed later.
        refreshPending = false;
        loadMorePending = false;
    }

    @Override
    public void onFingerFling(
        MotionEvent e1,
        MotionEvent e2,
        float velocityX,
        float velocityY
    ) { }

    @Override
    public void onFingerScroll(
        MotionEvent e1,
        MotionEvent e2,
        float distanceX,
        float distanceY,
        float velocityX,
        float velocityY
    ) {
        int touchSlop =
            coprocessor.this$0.touchSlop;

        // The pull must pass touchSlop in the fling direction. Below that, the fling is ignored.
        if (coprocessor.this$0.isRefreshVisible
            && distanceY >= touchSlop
            && !coprocessor.this$0.w) {
            RefreshAnimator animator = coprocessor.a;
            int velocity = (int) velocityY;
            // headFlinging is set here and not cleared in this class, so while it stays set a
            // second fling does not restart the animation.
            if (!animator.headFlinging) {
                animator.headFlinging = true;
                int speed = Math.abs(velocity);
                // Slow flings use a fixed speed
                if (speed < 5000) {
                    speed = 8000;
                }
                // Duration is |head height * 1000 / speed| * 5: a head of 400 flung at 2000 uses
                // speed 8000, giving 50 * 5 = 250; flung at 10000 it gives 40 * 5 = 200.
                animator.animateHeightTimed(animator.getHeadHeight(), 0, Math.abs(animator.getHeadHeight() * 1000 / speed) * 5, animator.headUpdateListener, new HeadFlingListener(animator));
            }
        }

        // The footer case needs an upward pull of at least touchSlop, that is distanceY at or
        // below -touchSlop.
        if (coprocessor.this$0.isLoadingVisible
            && distanceY <= -touchSlop) {
            RefreshAnimator animator = coprocessor.a;
            int velocity = (int) velocityY;
            if (!animator.footerFlinging) {
                animator.footerFlinging = true;
                int speed = Math.abs(velocity);
                // Slow flings use a fixed speed
                if (speed < 5000) {
                    speed = 8000;
                }
                // Here the height is multiplied by 5 before dividing: 400 * 5 * 1000 / 8000 = 250,
                // the same as the header formula when the division is exact.
                animator.animateHeightTimed(animator.getFooterHeight(), 0, animator.getFooterHeight() * 5 * 1000 / speed, animator.footerUpdateListener, new FooterFlingListener(animator));
            }
        }
    }

    @Override
    public void onFingerDown(
        MotionEvent e
    ) { }

    @Override
    public boolean onInterceptTouch(
        MotionEvent ev
    ) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(
        MotionEvent event
    ) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears interception and the one-shot DOWN guard, and records its
                // start point.
                cancelSent = false;
                intercepted = false;
                downX = event.getX();
                downY = event.getY();
                // With enableKeepIView, a finishing flag is cleared only for a header or footer
                // that is not currently refreshing or loading more.
                if (coprocessor.this$0.enableKeepIView) {
                    if (!coprocessor.this$0.isRefreshing) {
                        coprocessor.finishingRefresh = false;
                    }
                    if (!coprocessor.this$0.isLoadingMore) {
                        coprocessor.finishingLoadMore = false;
                    }
                }

                TwinklingRefreshLayout.a(coprocessor.this$0, event);
                // DOWN is forwarded to TwinklingRefreshLayout.a but always reported as consumed,
                // whatever that call returns.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Stored before any test, so that sendCancelEvent and the synthetic DOWN are built
                // from this very move.
                lastEvent = event;
                float diffX = event.getX() - downX;
                float diffY = event.getY() - downY;

                // Only a move that is at least as vertical as horizontal and longer than touchSlop can be
                // intercepted.
                if (!intercepted) {
                    // With touchSlop 16: diffX 10 and diffY 20 qualifies; diffY 12 is too short,
                    // and diffX 25 with diffY 20 is too horizontal.
                    if (Math.abs(diffX) <= Math.abs(diffY)) {
                        if (Math.abs(diffY) > coprocessor.this$0.touchSlop) {
                            // A downward move needs content at its top and refresh or overscroll
                            // enabled; an upward one needs content at its bottom and load-more or
                            // overscroll enabled. Otherwise nothing is intercepted, and the move
                            // is forwarded below.
                            if (diffY > 0 && ScrollChecker.isAtTop(coprocessor.this$0.contentView, coprocessor.this$0.touchSlop) &&
                                (coprocessor.this$0.enableRefresh || coprocessor.this$0.enableOverScroll)) {
                                coprocessor.b = 0;
                                // The start point moves to the intercept position, so the touchSlop
                                // distance already travelled does not count toward the drag.
                                downX = event.getX();
                                downY = event.getY();
                                // A synthetic CANCEL goes out through coprocessor.a, and returning
                                // true means this intercepting move does not yet change any header
                                // height.
                                sendCancelEvent();
                                intercepted = true;
                                return true;
                            } else if (diffY < 0 && ScrollChecker.isAtBottom(coprocessor.this$0.contentView, coprocessor.this$0.touchSlop) &&
                                (coprocessor.this$0.enableLoadmore || coprocessor.this$0.enableOverScroll)) {
                                coprocessor.b = 1;
                                downX = event.getX();
                                downY = event.getY();
                                intercepted = true;
                                sendCancelEvent();
                                return true;
                            }
                        }
                    }
                }
                // When isRefreshVisible or isLoadingVisible is set, an intercepted move goes straight to
                // TwinklingRefreshLayout.a.
                if (intercepted) {
                    if (coprocessor.this$0.isRefreshVisible || coprocessor.this$0.isLoadingVisible) {
                        return TwinklingRefreshLayout.a(coprocessor.this$0, event);
                    }
                    // Header drag path: runs when the intercept stored 0 in coprocessor.b and
                    // finishingRefresh is not set.
                    if (!coprocessor.finishingRefresh && 0 == coprocessor.b) {
                        // The move is also forwarded once the finger is more than touchSlop above
                        // the start point, or once the content has left its top.
                        if (diffY < -coprocessor.this$0.touchSlop || !ScrollChecker.isAtTop(coprocessor.this$0.contentView,
                            coprocessor.this$0.touchSlop)) {
                            TwinklingRefreshLayout.a(coprocessor.this$0, event);
                        }

                        // Clamps the drag to 0..2*maxHeadHeight. With maxHeadHeight 300, a drag of 800 becomes 600, and an
                        // upward drag becomes 0.
                        diffY = Math.max(0, Math.min(coprocessor.this$0.maxHeadHeight * 2, diffY));

                        RefreshAnimator animator = coprocessor.a;
                        TwinklingRefreshLayout layout = animator.coprocessor.this$0;
                        // The interpolator input reaches 1.0 exactly at the 2*maxHeadHeight clamp. The offset
                        // is half the clamped drag scaled by that value.
                        float offsetY = animator.interpolator.getInterpolation(diffY / layout.maxHeadHeight / 2.0f) * diffY / 2.0f;
                        // The header shows only when pure scroll mode is off and refresh or the
                        // top overscroll display is on; otherwise it is set GONE, while the offset
                        // math still runs.
                        if (!layout.isPureScrollModeOn && (layout.enableRefresh || layout.isOverScrollTopShow)) {
                            if (layout.headerLayout.getVisibility() != View.VISIBLE) {
                                layout.headerLayout.setVisibility(View.VISIBLE);
                            }
                        } else if (layout.headerLayout.getVisibility() != View.GONE) {
                            layout.headerLayout.setVisibility(View.GONE);
                        }
                        // A pinned header keeps its layout height and slides instead: height 200
                        // and offset 150 give translation -50. Otherwise its height becomes
                        // |offset| and the pulling callback gets offset over headHeight, for
                        // example 100/200 = 0.5.
                        if (animator.headerPinned && layout.enableKeepIView) {
                            layout.headerLayout.setTranslationY(offsetY-layout.headerLayout.getLayoutParams().height);
                        } else {
                            layout.headerLayout.setTranslationY(0);
                            layout.headerLayout.getLayoutParams().height = (int) Math.abs(offsetY);
                            layout.headerLayout.requestLayout();
                            // The cast throws ClassCastException if pullListener is not a
                            // TwinklingRefreshLayout.
                            TwinklingRefreshLayout pullListener = (TwinklingRefreshLayout) layout.pullListener;
                            pullListener.headerView.onPulling(offsetY/layout.headHeight, pullListener.maxHeadHeight, pullListener.headHeight);
                        }
                        if(!layout.w) {
                            layout.contentView.setTranslationY(offsetY);
                        }
                    } else if (!coprocessor.finishingLoadMore && 1 == coprocessor.b) {
                        // Mirror of the header test: the move is forwarded once the finger is more
                        // than touchSlop below the start point, or once the content has left its
                        // bottom.
                        if (diffY > coprocessor.this$0.touchSlop || !ScrollChecker.isAtBottom(coprocessor.this$0.contentView,
                            coprocessor.this$0.touchSlop)) {
                            TwinklingRefreshLayout.a(coprocessor.this$0, event);
                        }

                        // Mirrors the header clamp: the drag is kept within -2*maxFooterHeight..0, with maxFooterHeight cast
                        // to int first.
                        diffY = Math.min(0, Math.max(-(int) coprocessor.this$0.maxFooterHeight * 2, diffY));

                        RefreshAnimator animator = coprocessor.a;
                        TwinklingRefreshLayout layout = animator.coprocessor.this$0;
                        float distance = Math.abs(diffY);
                        // distance is the clamped drag made positive, so the footer offset is
                        // positive and follows the same curve as the header.
                        float offsetY = animator.interpolator.getInterpolation(distance / (int) layout.maxFooterHeight / 2.0f) * distance / 2.0f;
                        if (!layout.isPureScrollModeOn && (layout.enableLoadmore || layout.isOverScrollBottomShow)) {
                            if (layout.footerLayout.getVisibility() != View.VISIBLE) {
                                layout.footerLayout.setVisibility(View.VISIBLE);
                            }
                        } else if (layout.footerLayout.getVisibility() != View.GONE) {
                            layout.footerLayout.setVisibility(View.GONE);
                        }

                        if (animator.footerPinned && layout.enableKeepIView) {
                            // Pinned footer: height 200 and offset 150 give translation 50, the
                            // mirror of the header case.
                            layout.footerLayout.setTranslationY(layout.footerLayout.getLayoutParams().height - offsetY);
                        } else {
                            layout.footerLayout.setTranslationY(0.0f);
                            layout.footerLayout.getLayoutParams().height = (int) Math.abs(offsetY);
                            layout.footerLayout.requestLayout();
                            TwinklingRefreshLayout pullListener = (TwinklingRefreshLayout) layout.pullListener;
                            pullListener.footerView.onPulling(offsetY/layout.footerHeight, pullListener.maxFooterHeight, pullListener.footerHeight);
                        }
                        layout.contentView.setTranslationY(-offsetY);
                    }
                    // When the drag ends up at 0, such as a header drag whose finger has come back
                    // above the start, one synthetic DOWN at the last move's position is sent
                    // through coprocessor.a; cancelSent blocks repeats until the next DOWN.
                    if (diffY == 0 && !cancelSent) {
                        cancelSent = true;

                        MotionEvent downEvent = MotionEvent.obtain(lastEvent.getDownTime(), lastEvent.getEventTime(), MotionEvent.ACTION_DOWN, lastEvent.getX(), lastEvent.getY(), lastEvent.getMetaState());
                        coprocessor.a(downEvent);
                    }
                    return true;

                } else {
                    return TwinklingRefreshLayout.a(coprocessor.this$0, event);
                }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A release only marks which action is pending, from coprocessor.b being 0 or 1;
                // onTouchUp runs the animation.
                if (intercepted) {
                    if (coprocessor.b == 0) {
                        refreshPending = true;
                    } else if (1 == coprocessor.b) {
                        loadMorePending = true;
                    }
                    intercepted = false;
                    return true;
                } else {
                    return TwinklingRefreshLayout.a(coprocessor.this$0, event);
                }
            // Any other action, such as extra pointers, is forwarded unchanged.
            default:
                return TwinklingRefreshLayout.a(coprocessor.this$0, event);
        }
    }

    /**
     * Builds a CANCEL at the last move's position, with its event time pushed forward by the
     * long-press timeout, and sends it through coprocessor.a; does nothing until a MOVE has been
     * seen.
     */
    public final void sendCancelEvent() {
        if (lastEvent == null) {
            return;
        }
        MotionEvent last = lastEvent;
        MotionEvent cancelEvent = MotionEvent.obtain(last.getDownTime(), last.getEventTime() + ViewConfiguration.getLongPressTimeout(), MotionEvent.ACTION_CANCEL, last.getX(), last.getY(), last.getMetaState());
        coprocessor.a(cancelEvent);
    }
}
