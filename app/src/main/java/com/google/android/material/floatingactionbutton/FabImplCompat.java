package com.google.android.material.floatingactionbutton;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.google.android.material.shadow.ShadowViewDelegate;

import java.util.ArrayList;
import java.util.List;

public class FabImplCompat extends FloatingActionButtonImpl {
  public FabImplCompat(FloatingActionButton fab, ShadowViewDelegate shadowViewDelegate) {
    super(fab, shadowViewDelegate);
  }

  @Override
  public void setRippleColor(ColorStateList rippleColor) {
    // No-op
  }

  @Override
  public float getElevation() {
    return view.getElevation();
  }

  @Override
  public void onElevationsChanged(float elevation, float hoverElevation, float pressedTranslationZ) {
    // API 21 sets elevation directly in onDrawableStateChanged(). Later levels use a
    // StateListAnimator instead.
    int sdkInt = Build.VERSION.SDK_INT;
    if (sdkInt == 21) {
      // On API 21, just rely on the translationZ / elevation
      view.refreshDrawableState();
    } else {
      // Otherwise, drive the elevation through a StateListAnimator
      StateListAnimator sla = new StateListAnimator();

      // StateListAnimator uses the first matching state, so this order decides priority.
      // EMPTY_STATE_SET comes last as the fallback.
      sla.addState(
              PRESSED_ENABLED_STATE_SET,
              createElevationAnimator(elevation, pressedTranslationZ));

      sla.addState(HOVERED_FOCUSED_ENABLED_STATE_SET, createElevationAnimator(elevation, hoverElevation));
      sla.addState(FOCUSED_ENABLED_STATE_SET, createElevationAnimator(elevation, hoverElevation));
      sla.addState(HOVERED_ENABLED_STATE_SET, createElevationAnimator(elevation, hoverElevation));

      AnimatorSet set = new AnimatorSet();
      List<Animator> animators = new ArrayList<>();
      animators.add(
              ObjectAnimator.ofFloat(view, "elevation", elevation).setDuration(0));

      // On API 22 to 24, an extra 100 ms step holds translationZ at its current value before it
      // drops to 0.
      if (sdkInt >= 22 && sdkInt <= 24) {
        animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, view.getTranslationZ())
                .setDuration(100));
      }

      animators.add(
              ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, 0).setDuration(100));
      // Elevation jumps at once, and then the translationZ steps run one after another.
      set.playSequentially(animators.toArray(new Animator[0]));
      set.setInterpolator(ELEVATION_ANIM_INTERPOLATOR);

      sla.addState(ENABLED_STATE_SET, set);

      // Zero elevation and zero translationZ apply when no earlier state matches.
      sla.addState(EMPTY_STATE_SET,
              createElevationAnimator(0, 0));

      view.setStateListAnimator(sla);
    }

    if (shouldAddPadding()) {
      updatePadding();
    }
  }

  /**
   * Elevation changes in 0 ms, while translationZ animates over 100 ms. Both use the
   * ELEVATION_ANIM_INTERPOLATOR interpolator.
   */
  public final Animator createElevationAnimator(float elevation, float translationZ) {
    AnimatorSet set = new AnimatorSet();
    set.play(ObjectAnimator.ofFloat(view, "elevation", elevation)
            .setDuration(0))
            .with(
                    ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, translationZ)
                            .setDuration(100));
    set.setInterpolator(ELEVATION_ANIM_INTERPOLATOR);
    return set;
  }

  @Override
  public void getPadding(Rect rect) {
    if (shadowViewDelegate.isCompatPaddingEnabled()) {
      super.getPadding(rect);
    } else {
      // Padding is zero, or, when shouldExpandBoundsForA11y() is false, half of what the button
      // lacks of the minimum touch target size
      int padding = 0;
      // Integer division truncates. Example: target 48 and size 40 or 39 gives 4 on every side.
      if (!shouldExpandBoundsForA11y()) {
        padding = (minTouchTargetSize - view.getSizeDimension()) / 2;
      }
      rect.set(padding, padding, padding, padding);
    }
  }

  @Override
  public boolean shouldAddPadding() {
    return shadowViewDelegate.isCompatPaddingEnabled() || !shouldExpandBoundsForA11y();
  }

  @Override
  public void onDrawableStateChanged(int[] state) {
    // On API 21 the elevation and translationZ are set directly
    if (Build.VERSION.SDK_INT == 21) {
      if (view.isEnabled()) {
        view.setElevation(elevation);

        if (view.isPressed()) {
          view.setTranslationZ(pressedTranslationZ);
        } else if (view.isFocused() || view.isHovered()) {
          view.setTranslationZ(hoveredFocusedTranslationZ);
        } else {
          view.setTranslationZ(0);
        }
      } else {
        view.setElevation(0);
        view.setTranslationZ(0);
      }
    }
  }

  @Override
  public void updateFromViewRotation() {
  }

  @Override
  public void onCompatShadowChanged() {
    updatePadding();
  }

  @Override
  public void jumpDrawableToCurrentState() {
  }
}
