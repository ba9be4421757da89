/*
 * Runs when the header's animation back ends. It always clears the refresh-visible flag; only a
 * finishing reset of a header that RefreshAnimator pinned under enableKeepIView ends the held
 * refresh.
 */
package ui.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

/** End of the header's way back; with finish set it also ends a held refresh. */
public class HeadResetListener extends AnimatorListenerAdapter {
    public final RefreshAnimator animator;
    public final boolean finish;

    public HeadResetListener(RefreshAnimator animator, boolean finish) {
        this.animator = animator;
        this.finish = finish;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        TwinklingRefreshLayout layout = animator.coprocessor.this$0;
        layout.isRefreshVisible = false;
        if (finish && animator.headerPinned && layout.enableKeepIView) {
            // Zeroing the layout height and clearing the pinned translation brings getHeadHeight,
            // height plus translationY, back to 0.
            layout.headerLayout.getLayoutParams().height = 0;
            layout.headerLayout.requestLayout();
            layout.headerLayout.setTranslationY(0);
            animator.headerPinned = false;
            layout.isRefreshing = false;
            layout.headerView.onPulling(0, layout.maxHeadHeight, layout.headHeight);
        }
    }
}
