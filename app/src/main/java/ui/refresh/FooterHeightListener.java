package ui.refresh;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ui.util.ScrollChecker;

/**
 * Footer height while it goes back: the content scrolls on by what the footer gives up (a
 * RecyclerView by all of it, other views by half), then the footer follows the animation.
 */
public class FooterHeightListener implements ValueAnimator.AnimatorUpdateListener {
    public final RefreshAnimator animator;

    public FooterHeightListener(RefreshAnimator animator) {
        this.animator = animator;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int height = (int) animation.getAnimatedValue();
        View target = animator.coprocessor.this$0.contentView;
        if (!ScrollChecker.isAtBottom(target, animator.coprocessor.this$0.touchSlop)) {
            int dy = animator.getFooterHeight() - height;
            target.scrollBy(0, target instanceof RecyclerView ? dy : dy / 2);
        }
        animator.footerUpdateListener.onAnimationUpdate(animation);
    }
}
