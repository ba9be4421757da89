/*
 * Drives the header and footer of a TwinklingRefreshLayout with ValueAnimators. animateHeight
 * feeds each animated height to headUpdateListener or footerUpdateListener. These resize the
 * header or footer layout, or, while it is pinned under enableKeepIView, only shift it by
 * translation. animHeadToHold and animFooterToHold run to the hold height and then start a refresh
 * or load-more through the layout's listener. The pinned and fling flags live here and are cleared
 * by this package's reset and fling listeners when their animations end. All layout state is
 * reached through the coprocessor's enclosing layout.
 */
package ui.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

/**
 * Animates the header and footer of a TwinklingRefreshLayout: their heights, the hold while
 * refreshing or loading more, and the way back.
 */
public class RefreshAnimator {
    public final TwinklingRefreshLayout.CoContext coprocessor;
    public final Interpolator interpolator = new DecelerateInterpolator(8);
    /** Set while the header or footer is hidden by a fling of the content. */
    public boolean headFlinging;
    public boolean footerFlinging;
    /** Set while the header or footer is held open for a refresh or load-more. */
    public boolean headerPinned;
    public boolean footerPinned;

    /** Gives the header the animated height, or moves it when pinned; the content follows. */
    public final ValueAnimator.AnimatorUpdateListener headUpdateListener = animation -> {
        TwinklingRefreshLayout layout = layout();
        int height = (int) animation.getAnimatedValue();
        // While pinned, the layout height stays at its hold value and the animated height becomes
        // a translation. For example, height 120 and animated 80 give translationY -40, so
        // getHeadHeight still reads 80.
        if (headerPinned && layout.enableKeepIView) {
            layout.headerLayout.setTranslationY(height - layout.headerLayout.getLayoutParams().height);
        } else {
            layout.headerLayout.getLayoutParams().height = height;
            layout.headerLayout.requestLayout();
            layout.headerLayout.setTranslationY(0);
            // The first argument is the animated height over headHeight, telling the header view
            // how far toward its hold height it has been pulled.
            layout.headerView.onPulling(height / layout.headHeight, layout.maxHeadHeight, layout.headHeight);
        }
        if (!layout.w) {
            layout.contentView.setTranslationY(height);
        }
    };

    public final ValueAnimator.AnimatorUpdateListener footerUpdateListener = animation -> {
        TwinklingRefreshLayout layout = layout();
        int height = (int) animation.getAnimatedValue();
        if (footerPinned && layout.enableKeepIView) {
            // The sign is the reverse of the header's because getFooterHeight subtracts the
            // translation: height 120 and animated 80 give +40, and 120 - 40 reads 80.
            layout.footerLayout.setTranslationY(layout.footerLayout.getLayoutParams().height - height);
        } else {
            layout.footerLayout.getLayoutParams().height = height;
            layout.footerLayout.requestLayout();
            layout.footerLayout.setTranslationY(0);
            layout.footerView.onPulling(height / layout.footerHeight, layout.maxFooterHeight, layout.footerHeight);
        }
        // The content always moves up by the footer's animated height, unlike the header, where
        // the content follows only when w is false.
        layout.contentView.setTranslationY(-height);
    };

    public RefreshAnimator(TwinklingRefreshLayout.CoContext coprocessor) {
        this.coprocessor = coprocessor;
    }

    private TwinklingRefreshLayout layout() {
        return coprocessor.this$0;
    }

    /** The visible height of the header. */
    public int getHeadHeight() {
        // Adding the translation makes this agree with the last animated value in both the resized
        // and the pinned mode.
        return (int) (layout().headerLayout.getLayoutParams().height + layout().headerLayout.getTranslationY());
    }

    public int getFooterHeight() {
        return (int) (layout().footerLayout.getLayoutParams().height - layout().footerLayout.getTranslationY());
    }

    /** Brings the header to its hold height, then starts the refresh once. */
    public void animHeadToHold() {
        TwinklingRefreshLayout layout = layout();
        // Starting from the current visible height lets the animation continue smoothly from
        // wherever a pull or earlier animation left the header.
        animateHeight(getHeadHeight(), (int) layout.headHeight, headUpdateListener, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                layout.isRefreshVisible = true;
                // With enableKeepIView on, the first arrival sets headerPinned, so a later run to
                // hold while still pinned does not call onRefresh again. With it off, every
                // arrival starts a refresh and headerPinned stays false.
                if (!layout.enableKeepIView || !headerPinned) {
                    layout.isRefreshing = true;
                    headerPinned = layout.enableKeepIView;
                    if (layout.listener != null) {
                        layout.listener.onRefresh(layout);
                    }
                }
            }
        });
    }

    public void animFooterToHold() {
        TwinklingRefreshLayout layout = layout();
        animateHeight(getFooterHeight(), (int) layout.footerHeight, footerUpdateListener, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                layout.isLoadingVisible = true;
                // The same once-only rule as for the header, using footerPinned and onLoadMore.
                if (!layout.enableKeepIView || !footerPinned) {
                    layout.isLoadingMore = true;
                    footerPinned = layout.enableKeepIView;
                    if (layout.listener != null) {
                        layout.listener.onLoadMore(layout);
                    }
                }
            }
        });
    }

    /** Animates from start to end, one millisecond per pixel. */
    public void animateHeight(int start, int end, ValueAnimator.AnimatorUpdateListener updateListener, Animator.AnimatorListener listener) {
        // The duration in milliseconds equals the pixel distance: animating from 200 to 80 lasts
        // 120 ms.
        animateHeightTimed(start, end, Math.abs(start - end), updateListener, listener);
    }

    public void animateHeightTimed(int start, int end, long duration, ValueAnimator.AnimatorUpdateListener updateListener, Animator.AnimatorListener listener) {
        // Each call builds a new animator with its own DecelerateInterpolator, while the update
        // listener passed in may be shared between runs.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(updateListener);
        animator.addListener(listener);
        animator.setDuration(duration);
        animator.start();
    }
}
