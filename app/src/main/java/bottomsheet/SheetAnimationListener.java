package bottomsheet;

import android.animation.ValueAnimator;

import com.google.android.material.shape.MaterialShapeDrawable;

public class SheetAnimationListener implements ValueAnimator.AnimatorUpdateListener {
  public final MaterialShapeDrawable that;

  public SheetAnimationListener(MaterialShapeDrawable that) {
    this.that = that;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animator) {
    float animatedValue = ((float) animator.getAnimatedValue());
    if (that != null) {
      that.setInterpolation(animatedValue);
    }
  }
}
