package detector;

import j3.i_2;
import j3.o_2;
import q3.b_2;
import q3.f_2;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

public final class MatrixDetector {
   public final b_2 image;
   public final r3.a_2 alignmentFinder;

   public MatrixDetector(b_2 image) throws i_2 {
      this.image = image;
      this.alignmentFinder = new r3.a_2(image, 10, image.b / 2, image.c / 2);
   }

   public static b_2 sampleGrid(b_2 image, o_2 topLeft, o_2 bottomLeft, o_2 bottomRight, o_2 topRight, int gridWidth, int gridHeight) {
      z.a_2 transform = z.a_2.c(0.5F, 0.5F, (float)(gridWidth - 1) + 0.5F, 0.5F, (float)(gridWidth - 1) + 0.5F, (float)(gridHeight - 1) + 0.5F, 0.5F, (float)(gridHeight - 1) + 0.5F, topLeft.a, topLeft.b, topRight.a, topRight.b, bottomRight.a, bottomRight.b, bottomLeft.a, bottomLeft.b);
      return f_2.a.a(image, gridWidth, gridHeight, transform);
   }

   public static int compareDistance(o_2 aPoint, o_2 bPoint) {
      return l2.a_2.e(l2.a_2.b(aPoint.a, aPoint.b, bPoint.a, bPoint.b));
   }

   public static void incrementCount(Map<o_2, Integer> table, o_2 key) {
      Integer value = table.get(key);
      if (value != null) {
         table.put(key, value + 1);
      } else {
         table.put(key, 1);
      }

   }

   public final boolean isInside(o_2 point) {
      return point.a >= 0.0F && point.a < (float)this.image.b && point.b > 0.0F && point.b < (float)this.image.c;
   }

   // Counts the colour changes along the line between two points (Bresenham walk).
   public final LineCount countTransitions(o_2 from, o_2 to) {
      int fromX = (int)from.a;
      int fromY = (int)from.b;
      int toX = (int)to.a;
      int toY = (int)to.b;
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
      int error = -dx / 2;
      int ystep = fromY < toY ? 1 : -1;
      int xstep = fromX < toX ? 1 : -1;
      int transitions = 0;
      boolean inBlack = this.image.c(steep ? fromY : fromX, steep ? fromX : fromY);
      x = fromX;

      for(y = fromY; x != toX; x += xstep) {
         boolean isBlack = this.image.c(steep ? y : x, steep ? x : y);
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
      public final o_2 from;
      public final o_2 to;
      public final int transitions;

      public LineCount(o_2 from, o_2 to, int transitions) {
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
         return a.transitions - b.transitions;
      }
   }
}
