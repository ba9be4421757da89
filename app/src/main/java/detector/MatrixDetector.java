/*
 * Helps locate and read a two-dimensional code in a binarized ZXing BitMatrix. The constructor
 * prepares a WhiteRectangleDetector centred in the image. countTransitions walks the line between
 * two points and counts colour changes, LineCount holds that result, and CountComparator orders
 * results by fewest changes. sampleGrid turns four corner points into a module grid, while
 * distance and incrementCount help measure points and tally them in a map.
 */
package detector;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GridSampler;
import com.google.zxing.common.PerspectiveTransform;
import com.google.zxing.common.detector.MathUtils;
import com.google.zxing.common.detector.WhiteRectangleDetector;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

public final class MatrixDetector {
   public final BitMatrix image;
   public final WhiteRectangleDetector rectangleDetector;

   public MatrixDetector(BitMatrix image) throws NotFoundException {
      this.image = image;
      // Starts the white-rectangle search from a 10-pixel region at the image centre; the ZXing
      // constructor throws NotFoundException if that region does not fit in the image.
      this.rectangleDetector = new WhiteRectangleDetector(image, 10, image.getWidth() / 2, image.getHeight() / 2);
   }

   public static BitMatrix sampleGrid(BitMatrix image, ResultPoint topLeft, ResultPoint bottomLeft, ResultPoint bottomRight, ResultPoint topRight, int gridWidth, int gridHeight) throws NotFoundException {
      // Module centres sit at half-integer positions, so for gridWidth 10 the source x runs from
      // 0.5 to 9.5. Those corners map in order to topLeft, topRight, bottomRight and bottomLeft.
      PerspectiveTransform transform = PerspectiveTransform.quadrilateralToQuadrilateral(0.5F, 0.5F, (float)(gridWidth - 1) + 0.5F, 0.5F, (float)(gridWidth - 1) + 0.5F, (float)(gridHeight - 1) + 0.5F, 0.5F, (float)(gridHeight - 1) + 0.5F, topLeft.getX(), topLeft.getY(), topRight.getX(), topRight.getY(), bottomRight.getX(), bottomRight.getY(), bottomLeft.getX(), bottomLeft.getY());
      // Sampling throws NotFoundException if the transform reaches outside the image.
      return GridSampler.getInstance().sampleGrid(image, gridWidth, gridHeight, transform);
   }

   public static int distance(ResultPoint aPoint, ResultPoint bPoint) {
      // Gives the Euclidean distance rounded to the nearest int; for example, (0,0) to (3,4) gives
      // 5.
      return MathUtils.round(MathUtils.distance(aPoint.getX(), aPoint.getY(), bPoint.getX(), bPoint.getY()));
   }

   /**
    * A point not yet in the map starts at 1, so its value ends up as the number of times it was
    * passed in.
    */
   public static void incrementCount(Map<ResultPoint, Integer> table, ResultPoint key) {
      Integer value = table.get(key);
      if (value != null) {
         table.put(key, value + 1);
      } else {
         table.put(key, 1);
      }

   }

   public final boolean isInside(ResultPoint point) {
      // Accepts x in [0, width) but y only in (0, height), so a point on the top row counts as
      // outside.
      return point.getX() >= 0.0F && point.getX() < (float)this.image.getWidth() && point.getY() > 0.0F && point.getY() < (float)this.image.getHeight();
   }

   // Counts the colour changes along the line between two points (Bresenham walk).
   public final LineCount countTransitions(ResultPoint from, ResultPoint to) {
      int fromX = (int)from.getX();
      int fromY = (int)from.getY();
      int toX = (int)to.getX();
      int toY = (int)to.getY();
      // Coordinates are truncated to int first. For steep lines the axes are swapped, so the loop
      // always steps one pixel at a time along the longer axis.
      boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
      int x;
      int y;
      if (steep) {
         x = fromX;
         fromX = fromY;
         fromY = x;
         x = toX;
         toX = toY;
         toY = x;
      }

      int dx = Math.abs(toX - fromX);
      int dy = Math.abs(toY - fromY);
      // Bresenham error term: each step adds dy, and once the term is positive y moves one pixel
      // and dx is subtracted. For (0,0) to (10,2), with dx 10 and dy 2, error starts at -5 and y
      // advances after the steps at x 2 and x 7.
      int error = -dx / 2;
      int ystep = fromY < toY ? 1 : -1;
      int xstep = fromX < toX ? 1 : -1;
      int transitions = 0;
      // Seeding with the start pixel's colour means the first iteration, which samples that same
      // pixel, never counts a change.
      boolean inBlack = this.image.get(steep ? fromY : fromX, steep ? fromX : fromY);
      x = fromX;

      // The loop stops when x reaches toX, so the end pixel itself is never sampled.
      for(y = fromY; x != toX; x += xstep) {
         boolean isBlack = this.image.get(steep ? y : x, steep ? x : y);
         if (isBlack != inBlack) {
            ++transitions;
            inBlack = isBlack;
         }

         error += dy;
         if (error > 0) {
            if (y == toY) {
               break;
            }

            y += ystep;
            error -= dx;
         }
      }

      return new LineCount(from, to, transitions);
   }

   public static final class LineCount {
      public final ResultPoint from;
      public final ResultPoint to;
      public final int transitions;

      public LineCount(ResultPoint from, ResultPoint to, int transitions) {
         this.from = from;
         this.to = to;
         this.transitions = transitions;
      }

      @Override
      public String toString() {
         return this.from + "/" + this.to + '/' + this.transitions;
      }
   }

   public static final class CountComparator implements Serializable, Comparator<LineCount> {
      private CountComparator() {
      }

      @Override
      public int compare(LineCount a, LineCount b) {
         // Gives ascending order; the subtraction cannot overflow because transition counts are
         // non-negative and bounded by the line length.
         return a.transitions - b.transitions;
      }
   }
}
