/*
 * Animator update listener that passes each animated fraction to a shape drawable's interpolation,
 * so the sheet's shape morphs as the animation runs.
 */
package bottomsheet;

import android.animation.ValueAnimator;

import com.google.android.material.shape.MaterialShapeDrawable;

public class SheetAnimationListener implements ValueAnimator.AnimatorUpdateListener {
  public final MaterialShapeDrawable shapeDrawable;

  public SheetAnimationListener(MaterialShapeDrawable shapeDrawable) {
    this.shapeDrawable = shapeDrawable;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animator) {
    float animatedValue = ((float) animator.getAnimatedValue());
    // A null drawable makes every update a no-op.
    if (shapeDrawable != null) {
      shapeDrawable.setInterpolation(animatedValue);
    }
  }
}
