package fab.internal;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.floatingactionbutton.d_2;

import delegate.ViewDelegate;

import java.util.ArrayList;
import java.util.List;

public class FabImplCompat extends d_2 {
  public FabImplCompat(FloatingActionButton fab, ViewDelegate shadowViewDelegate) {
    super(fab, shadowViewDelegate);
  }

  @Override
  public void p(ColorStateList backgroundTint) {
    // No-op
  }

  @Override
  public float e() {
    return r.getElevation();
  }

  @Override
  public void l(float elevation, float hoverElevation, float pressedTranslationZ) {
    // API 21 sets elevation directly in k(). Later levels use a StateListAnimator instead.
    int sdkInt = Build.VERSION.SDK_INT;
    if (sdkInt == 21) {
      // On API 21, just rely on the translationZ / elevation
      r.refreshDrawableState();
    } else {
      // Otherwise, drive the elevation through a StateListAnimator
      StateListAnimator sla = new StateListAnimator();

      // StateListAnimator uses the first matching state, so this order decides priority. d_2.E
      // comes last as the fallback.
      sla.addState(
              d_2.z,
              createElevationAnimator(elevation, pressedTranslationZ));

      sla.addState(d_2.A, createElevationAnimator(elevation, hoverElevation));
      sla.addState(d_2.B, createElevationAnimator(elevation, hoverElevation));
      sla.addState(d_2.C, createElevationAnimator(elevation, hoverElevation));

      AnimatorSet set = new AnimatorSet();
      List<Animator> animators = new ArrayList<>();
      animators.add(
              ObjectAnimator.ofFloat(r, "elevation", elevation).setDuration(0));

      // On API 22 to 24, an extra 100 ms step holds translationZ at its current value before it
      // drops to 0.
      if (sdkInt >= 22 && sdkInt <= 24) {
        animators.add(ObjectAnimator.ofFloat(r, View.TRANSLATION_Z, r.getTranslationZ())
                .setDuration(100));
      }

      animators.add(
              ObjectAnimator.ofFloat(r, View.TRANSLATION_Z, 0).setDuration(100));
      // Elevation jumps at once, and then the translationZ steps run one after another.
      set.playSequentially(animators.toArray(new Animator[0]));
      set.setInterpolator(d_2.y);

      sla.addState(d_2.D, set);

      // Zero elevation and zero translationZ apply when no earlier state matches.
      sla.addState(d_2.E,
              createElevationAnimator(0, 0));

      r.setStateListAnimator(sla);
    }

    if (q()) {
      u();
      throw null;
    }
  }

  /**
   * Elevation changes in 0 ms, while translationZ animates over 100 ms. Both use the d_2.y
   * interpolator.
   */
  public final Animator createElevationAnimator(float elevation, float translationZ) {
    AnimatorSet set = new AnimatorSet();
    set.play(ObjectAnimator.ofFloat(r, "elevation", elevation)
            .setDuration(0))
            .with(
                    ObjectAnimator.ofFloat(r, View.TRANSLATION_Z, translationZ)
                            .setDuration(100));
    set.setInterpolator(d_2.y);
    return set;
  }

  @Override
  public void f(Rect rect) {
    if (((FloatingActionButton.b_2) s).this$0.l) {
      super.f(rect);
    } else {
      // Padding is zero, or minus half the button size when s() is false
      int minSize = 0;
      // Integer division truncates. Example: size 56 or 57 gives -28 on every side.
      if (!s()) {
        minSize = (0 - r.getSizeDimension()) / 2;
      }
      rect.set(minSize, minSize, minSize, minSize);
    }
  }

  @Override
  public boolean q() {
    return ((FloatingActionButton.b_2) s).this$0.l || !s();
  }

  @Override
  public void k(int[] state) {
    // On API 21 the elevation and translationZ are set directly
    if (Build.VERSION.SDK_INT == 21) {
      if (r.isEnabled()) {
        r.setElevation(d_4);

        if (r.isPressed()) {
          r.setTranslationZ(f);
        } else if (r.isFocused() || r.isHovered()) {
          r.setTranslationZ(e);
        } else {
          r.setTranslationZ(0);
        }
      } else {
        r.setElevation(0);
        r.setTranslationZ(0);
      }
    }
  }

  @Override
  public void t() {
  }

  @Override
  public void j() {
    u();
    throw null;
  }

  @Override
  public void i() {
  }
}
