/*
 * Tests two bottom-sheet helpers under Robolectric. SettleListener's perform moves a
 * BottomSheetBehavior to the state it was built with and returns true. SheetAnimationListener,
 * added to a ValueAnimator, copies each animated value into a MaterialShapeDrawable's
 * interpolation.
 */
package bottomsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.shape.MaterialShapeDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetListenersTest {
    @Test
    public void settlesTheSheetToItsState() {
        BottomSheetBehavior<View> behavior = new BottomSheetBehavior<>();
        View sheet = new View(RuntimeEnvironment.getApplication());
        // The second perform argument is passed as null here, and the call still settles the
        // sheet.
        assertTrue(new SettleListener(behavior, BottomSheetBehavior.STATE_EXPANDED).perform(sheet, null));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.getState());
    }

    @Test
    public void shapeInterpolationFollowsTheAnimator() {
        MaterialShapeDrawable shape = new MaterialShapeDrawable();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new SheetAnimationListener(shape));
        // Setting the fraction fires the update listeners. The value at 0.25 passes through the
        // animator's interpolator, so the test compares against getAnimatedValue rather than 0.25.
        animator.setCurrentFraction(0.25F);
        assertEquals((float) animator.getAnimatedValue(), shape.getInterpolation(), 0);
        // For ofFloat(0, 1), fraction 1 gives value 1 whatever the interpolator, so the
        // interpolation must end at exactly 1.
        animator.setCurrentFraction(1);
        assertEquals(1, shape.getInterpolation(), 0);
    }
}
