package com.google.android.material.floatingactionbutton;

import android.view.ViewTreeObserver;

public class RotationPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
  public final FloatingActionButtonImpl fab;
  public RotationPreDrawListener(FloatingActionButtonImpl fab) {
    this.fab = fab;
  }

  @Override
  public boolean onPreDraw() {
    // Calls updateFromViewRotation() only when the view's rotation changed. Returning true lets
    // the draw proceed.
    fab.onPreDraw();
    return true;
  }


}
