/*
 * Finds two kinds of bar guard in a BitMatrix, a start guard and a stop guard, and tracks each
 * down a band of rows to get its four corners. detectPatterns asks findGuardPattern for a start
 * guard and then for a stop guard to its right. It stores up to eight points per match and moves
 * along and then down the matrix. findGuardPattern samples rows through recordPattern, which
 * measures alternating runs of pixels on one row and scores them with patternMatchVariance.
 */
package scanner;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.zxing.common.BitMatrix;

public final class PatternScanner {
    /**
     * Run widths in modules, alternating set and unset pixels and starting with set ones; start
     * totals 17 modules, stop totals 18.
     */
    public static final int[] startGuard = {8, 1, 1, 1, 1, 1, 1, 3};
    public static final int[] stopGuard = {7, 1, 1, 3, 1, 1, 1, 2, 1};
    /**
     * These map the four guard points (top-left, top-right, bottom-left, bottom-right) into
     * pattern slots: start guard into 0, 4, 1, 5 and stop guard into 6, 2, 7, 3, so slots 0, 1, 6
     * and 7 are left edges and 2, 3, 4 and 5 are right edges.
     */
    public static final int[] firstRowOrder = {0, 4, 1, 5};
    public static final int[] secondRowOrder = {6, 2, 7, 3};

    /**
     * With multiple false at most one result is returned. Otherwise scanning continues along and
     * down the matrix until a band yields no guard.
     */
    public static List<ResultPoint[]> detectPatterns(boolean multiple, BitMatrix matrix) {
        ArrayList<ResultPoint[]> out = new ArrayList<>();
        int y = 0;
        while (true) {
            int x = 0;
            boolean foundInRow = false;
            while (true) {
                int height = matrix.getHeight();
                if (y >= height)
                    return out;
                int width = matrix.getWidth();
                ResultPoint[] pattern = new ResultPoint[8];
                ResultPoint[] startPattern = findGuardPattern(matrix, height, width, y, x, startGuard);
                for (int idx = 0; idx < firstRowOrder.length; idx++)
                    pattern[firstRowOrder[idx]] = startPattern[idx];

                int actualY;
                // Without a start guard, the stop guard is searched from the unchanged x and y.
                if (pattern[4] != null) {
                    x = (int) pattern[4].getX();
                    actualY = (int) pattern[4].getY();
                } else {
                    actualY = y;
                }
                ResultPoint[] stopPattern = findGuardPattern(matrix, height, width, actualY, x, stopGuard);
                for (int idx = 0; idx < secondRowOrder.length; idx++)
                    pattern[secondRowOrder[idx]] = stopPattern[idx];

                // Slot 0 is null only without a start guard and slot 3 only without a stop guard,
                // so a pattern with either guard found is kept.
                if (pattern[0] == null && pattern[3] == null) {
                    if (foundInRow) {
                        // Continue below everything found so far, starting again at column 0
                        for (ResultPoint[] points : out) {
                            if (points[1] != null)
                                y = (int) Math.max(y, points[1].getY());

                            if (points[3] != null)
                                y = Math.max(y, (int) points[3].getY());
                        }
                        // Moves 5 rows below the lowest bottom point found, then scans the new row
                        // from column 0.
                        y += 5;
                        break;
                    }
                    return out;
                }
                out.add(pattern);

                // Early exit
                if (!multiple)
                    return out;

                // The next search in this band starts at the top-right of the stop guard, or of
                // the start guard if no stop guard was found.
                ResultPoint next;
                if (pattern[2] != null) {
                    x = (int) pattern[2].getX();
                    next = pattern[2];
                } else {
                    x = (int) pattern[4].getX();
                    next = pattern[4];
                }
                y = (int) next.getY();
                foundInRow = true;
            }
        }
    }


    public static ResultPoint[] findGuardPattern(BitMatrix bitMatrix, int height, int width, int startRow, int startColumn, int[] pattern) {
        var out = new ResultPoint[4];

        var counters = new int[pattern.length];
        int rowNumber = startRow;
        boolean found = false;
        // Rows are sampled every 5; a hit is then walked up one row at a time to the first row
        // that still matches.
        for (; rowNumber < height; rowNumber += 5) {
            int[] result = recordPattern(bitMatrix, startColumn, rowNumber, width, false, pattern, counters);
            if (result != null) {
                // Walk upwards while the pattern is still found
                while (rowNumber > 0) {
                    rowNumber--;
                    int[] previous = recordPattern(bitMatrix, startColumn, rowNumber, width, false, pattern, counters);
                    if (previous == null) {
                        rowNumber++;
                        break;
                    }
                    result = previous;
                }
                // result holds the start and end columns of the match on that row.
                out[0] = new ResultPoint(result[0], rowNumber);
                out[1] = new ResultPoint(result[1], rowNumber);
                found = true;
                break;
            }
        }
        int endRow = rowNumber + 1;
        if (found) {
            var resultPattern = new int[]{(int) out[0].getX(), (int) out[1].getX()};
            int skipped = 0;
            // Follows the guard downward, accepting rows whose ends are both within 5 pixels of
            // the last match and giving up after about 26 misses in a row.
            for (; endRow < height; endRow++) {
                var r = recordPattern(bitMatrix, resultPattern[0], endRow, width, false, pattern, counters);
                if (r != null
                        && Math.abs(resultPattern[0] - r[0]) < 5
                        && Math.abs(resultPattern[1] - r[1]) < 5) {
                    resultPattern = r;
                    skipped = 0;
                } else {
                    if (skipped > 25)
                        break;
                    skipped++;
                }
            }
            // Steps back to the last matched row: a match at row 100 followed by 26 misses breaks
            // at 127, and 127 - 27 = 100.
            endRow -= skipped + 1;
            out[2] = new ResultPoint(resultPattern[0], endRow);
            out[3] = new ResultPoint(resultPattern[1], endRow);
        }
        // When nothing was found, rowNumber has reached height and endRow is rowNumber + 1, so this
        // also clears the result.
        if ((endRow - rowNumber) < 10)
            for (int i = 0; i < 4; i++)
                out[i] = null;

        return out;
    }

    public static int[] recordPattern(BitMatrix matrix, int x, int y, int width, boolean startColor, int[] pattern, int[] counters) {
        Arrays.fill(counters, 0, counters.length, 0);
        // Step back over at most 3 set pixels before the start column
        int pixelDrift = 0;
        // Steps left over up to 3 set pixels so the scan can begin at the true start of a bar.
        while (matrix.get(x, y) && x > 0 && pixelDrift++ < 3)
            x--;

        int cPx = x;
        int patternIterator = 0;
        int patternLength = pattern.length;
        boolean isWhite = startColor;
        for (
                ;
                x < width;
                x++
        ) {
            var pixel = matrix.get(x, y);
            // XOR with the expected color counts the pixel into the current run; a color change
            // ends the run.
            if (pixel ^ isWhite) counters[patternIterator]++;

            else {
                if (patternIterator == patternLength - 1) {
                    if (patternMatchVariance(counters, pattern, 0.8F) < 0.42F)
                        return new int[]{cPx, x};

                    // On a failed match, the window slides by one set and one unset run, so its
                    // first run is still a set one and cPx moves to its start.
                    cPx += counters[0] + counters[1];
                    int length = patternLength - 2;
                    System.arraycopy(counters, 2, counters, 0, length);
                    counters[length] = 0;
                    counters[patternLength - 1] = 0;
                    patternIterator--;
                } else
                    patternIterator++;

                counters[patternIterator] = 1;
                isWhite = !isWhite;
            }
        }

        // Allows a match that ends at the right edge of the row.
        if (patternIterator == patternLength - 1 && patternMatchVariance(counters, pattern, 0.8F) < 0.42F)
            return new int[]{cPx, x - 1};

        return null;
    }

    public static float patternMatchVariance(int[] counters, int[] pattern, float maxIndividualVariance) {
        int length = counters.length;
        int total = 0;
        int patternTotal = 0;
        for (int i = 0; i < length; i++) {
            total += counters[i];
            patternTotal += pattern[i];
        }
        // Fewer pixels than modules would make a module narrower than one pixel, so the run is
        // rejected.
        if (total < patternTotal)
            return Float.POSITIVE_INFINITY;

        float div = total;
        // For example, 34 pixels against the start guard's 17 modules give 2 pixels per module, so
        // no run may miss its width by more than 1.6 pixels. The result is the total deviation
        // divided by the total pixel count.
        float unitBarWidth = div / patternTotal;
        maxIndividualVariance *= unitBarWidth;
        float totalVariance = 0.0F;
        for (int i = 0; i < length; i++) {
            float counter = counters[i];
            float scaledPattern = pattern[i] * unitBarWidth;
            float variance = (counter > scaledPattern) ? (counter - scaledPattern) : (scaledPattern - counter);
            if (variance > maxIndividualVariance)
                return Float.POSITIVE_INFINITY;

            totalVariance += variance;
        }
        return totalVariance / div;
    }
}
