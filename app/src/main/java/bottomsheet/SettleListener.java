/*
 * Accessibility command that moves a bottom sheet to the state fixed at construction; performing
 * it calls setState on the stored behavior.
 */
package bottomsheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public class SettleListener implements AccessibilityViewCommand {
  public final BottomSheetBehavior behavior;
  public final int state;

  public SettleListener(BottomSheetBehavior behavior, int state) {
    this.behavior = behavior;
    this.state = state;
  }

  @Override
  public boolean perform(View child, AccessibilityViewCommand.CommandArguments args) {
    behavior.setState(state);
    // True reports the action as handled.
    return true;
  }
}
