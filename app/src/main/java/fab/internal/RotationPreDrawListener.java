package fab.internal;

import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.d_2;

public class RotationPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
  public final d_2 fab;
  public RotationPreDrawListener(d_2 fab) {
    this.fab = fab;
  }

  @Override
  public boolean onPreDraw() {
    float currentRotation = fab.r.getRotation();
    // Calls t() only when the rotation of r differs from fab.k. Returning true lets the draw
    // proceed.
    if (fab.k != currentRotation) {
      fab.k = currentRotation;
      fab.t();
    }
    return true;
  }


}
