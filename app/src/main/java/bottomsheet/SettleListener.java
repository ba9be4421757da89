package bottomsheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import i0.d_2;

public class SettleListener implements d_2 {
  public final BottomSheetBehavior behavior;
  public final int state;

  public SettleListener(BottomSheetBehavior behavior, int state) {
    this.behavior = behavior;
    this.state = state;
  }

  @Override
  public boolean a(View child, d_2.a_2 args) {
    behavior.B(state);
    return true;
  }
}
