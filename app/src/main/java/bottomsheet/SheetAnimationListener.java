package bottomsheet;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class SheetAnimationListener implements ValueAnimator.AnimatorUpdateListener {
  public final BottomSheetBehavior that;

  public SheetAnimationListener(BottomSheetBehavior that) {
    this.that = that;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animator) {
    float animatedValue = ((float) animator.getAnimatedValue());
    if (that.h != null) {
      that.h.r(animatedValue);
    }
  }
}
