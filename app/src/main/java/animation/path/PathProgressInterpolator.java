/*
 * Samples a path into about one point per 0.002 of its length and uses it as an easing curve.
 * getInterpolation treats x as input and y as output. It clamps inputs outside 0..1,
 * binary-searches the x samples, then interpolates linearly between the two bracketing points.
 */
package animation.path;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Interpolator;

public class PathProgressInterpolator implements Interpolator {
  public final float[] xValues;
  public final float[] yValues;

  public PathProgressInterpolator(Path animationPath) {
    PathMeasure measure = new PathMeasure(animationPath, false);
    float length = measure.getLength();
    // Example: a path of length 1 gives roughly 501 evenly spaced samples, including both ends.
    int points = (int) (length / 0.002F) + 1;
    xValues = new float[points];
    yValues = new float[points];
    float[] pos = new float[2];
    for (int i = 0; i < points; i++) {
      float distance = i * length / (points - 1);
      measure.getPosTan(distance, pos, null);
      xValues[i] = pos[0];
      yValues[i] = pos[1];
    }
  }

  @Override
  public float getInterpolation(float input) {
    if (input <= 0) {
      return 0;
    }
    if (input >= 1) {
      return 1;
    }
    // binary search for the segment that contains the input
    int startPoint = 0;
    int endPoint = xValues.length - 1;
    // The search assumes the x samples do not decrease along the path.
    while (endPoint - startPoint > 1) {
      int mid = (startPoint + endPoint) / 2;
      if (input < xValues[mid]) {
        endPoint = mid;
      } else {
        startPoint = mid;
      }
    }
    float xRange = xValues[endPoint] - xValues[startPoint];
    // Two samples with equal x would divide by zero, so the start y is returned instead.
    if (xRange == 0) {
      return yValues[startPoint];
    }
    float tInRange = input - xValues[startPoint];
    float fraction = tInRange / xRange;
    float startY = yValues[startPoint];
    float endY = yValues[endPoint];
    return (endY - startY) * fraction + startY;
  }
}
