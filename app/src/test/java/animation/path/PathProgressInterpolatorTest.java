/*
 * Checks PathProgressInterpolator against the platform PathInterpolator on one cubic curve. It
 * also checks that inputs outside 0 to 1 clamp to the path's end values, and that a straight line
 * is read as a y-for-x lookup.
 */
package animation.path;

import static org.junit.Assert.assertEquals;

import android.graphics.Path;
import android.view.animation.PathInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathProgressInterpolatorTest {
    @Test
    public void followsThePathAndClampsItsEnds() {
        Path curve = new Path();
        curve.moveTo(0, 0);
        curve.cubicTo(0.4F, 0, 0.2F, 1, 1, 1);
        PathProgressInterpolator interpolator = new PathProgressInterpolator(curve);
        for (float x : new float[] {0.1F, 0.3F, 0.7F}) {
            // At each of the three sample x values the two interpolators must agree within 0.002.
            assertEquals(new PathInterpolator(curve).getInterpolation(x), interpolator.getInterpolation(x), 0.002F);
        }
        assertEquals(0, interpolator.getInterpolation(-0.5F), 0);
        assertEquals(1, interpolator.getInterpolation(1.5F), 0);

        Path line = new Path();
        line.lineTo(1, 0.5F);
        // The line from (0,0) to (1,0.5) is y = x/2, so x 0.5 maps to 0.25.
        assertEquals(0.25F, new PathProgressInterpolator(line).getInterpolation(0.5F), 0.0001F);
    }
}
