/*
 * Runs when the animation that hides the footer after a content fling ends. It clears the fling
 * flag and the loading-visible flag; unless the layout keeps its view, it also ends the load-more.
 */
package ui.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

/** End of hiding the footer by a fling; without enableKeepIView the load-more is dropped. */
public class FooterFlingListener extends AnimatorListenerAdapter {
    public final RefreshAnimator animator;

    public FooterFlingListener(RefreshAnimator animator) {
        this.animator = animator;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        TwinklingRefreshLayout layout = animator.coprocessor.this$0;
        animator.footerFlinging = false;
        layout.isLoadingVisible = false;
        if (!layout.enableKeepIView) {
            layout.isLoadingMore = false;
            // Passes 0 as the first argument, where RefreshAnimator passes height over
            // footerHeight, so the footer view is told it is fully retracted.
            layout.footerView.onPulling(0, layout.maxFooterHeight, layout.footerHeight);
        }
    }
}
