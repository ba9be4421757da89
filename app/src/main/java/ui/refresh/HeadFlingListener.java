/*
 * Runs when the animation that hides the header after a content fling ends. It clears the fling
 * and refresh-visible flags; unless the layout keeps its view, it also ends the refresh.
 */
package ui.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

/** End of hiding the header by a fling; without enableKeepIView the refresh is dropped. */
public class HeadFlingListener extends AnimatorListenerAdapter {
    public final RefreshAnimator animator;

    public HeadFlingListener(RefreshAnimator animator) {
        this.animator = animator;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        TwinklingRefreshLayout layout = animator.coprocessor.this$0;
        animator.headFlinging = false;
        layout.isRefreshVisible = false;
        if (!layout.enableKeepIView) {
            layout.isRefreshing = false;
            // The first argument 0 matches the height-over-headHeight value RefreshAnimator
            // passes, so the header view is told it is fully retracted.
            layout.headerView.onPulling(0, layout.maxHeadHeight, layout.headHeight);
        }
    }
}
