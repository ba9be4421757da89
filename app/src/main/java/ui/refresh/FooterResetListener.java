/*
 * Runs when the footer's animation back ends. It always clears the loading-visible flag; only a
 * finishing reset of a footer that RefreshAnimator pinned tears down the held state.
 */
package ui.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

/** End of the footer's way back; with finish set it also ends a held load-more. */
public class FooterResetListener extends AnimatorListenerAdapter {
    public final RefreshAnimator animator;
    public final boolean finish;

    public FooterResetListener(RefreshAnimator animator, boolean finish) {
        this.animator = animator;
        this.finish = finish;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        TwinklingRefreshLayout layout = animator.coprocessor.this$0;
        layout.isLoadingVisible = false;
        // A reset without finish, or a footer that was never pinned, leaves a held load-more
        // running.
        if (finish && animator.footerPinned && layout.enableKeepIView) {
            // Zeroing the layout height and clearing the pinned translation makes getFooterHeight
            // read 0 again, since it is height minus translationY.
            layout.footerLayout.getLayoutParams().height = 0;
            layout.footerLayout.requestLayout();
            layout.footerLayout.setTranslationY(0);
            animator.footerPinned = false;
            layout.isLoadingMore = false;
            layout.footerView.onPulling(0, layout.maxFooterHeight, layout.footerHeight);
        }
    }
}
