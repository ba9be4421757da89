/*
 * Draws a DataMatrix symbol into a BitMatrix at a known scale and checks MatrixDetector's geometry
 * helpers on it. The helpers covered are transition counting along a line between two points, grid
 * sampling that ZXing's DataMatrix Decoder can read, bounds checks, point distance and vote
 * counting in a map.
 */
package detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.datamatrix.decoder.Decoder;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MatrixDetectorTest {
    /** A 14x14 DataMatrix of "PELDERIA", 10 pixels a module, 20 pixels of quiet zone. */
    static BitMatrix dataMatrix() {
        // A width and height of 0 let the writer pick the smallest symbol for the text; the bounds
        // below assume 14 modules a side.
        BitMatrix symbol = new DataMatrixWriter().encode("PELDERIA", BarcodeFormat.DATA_MATRIX, 0, 0);
        BitMatrix image = new BitMatrix(180, 180);
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 160; x++) {
                // Modules are 10 pixels, so pixel x maps to module x / 10. 140 = 14 × 10, and the
                // shift of 20 leaves a 20-pixel margin on every side of the 180-pixel image.
                if (x < 140 && y < 140 && symbol.get(x / 10, y / 10)) {
                    image.set(x + 20, y + 20);
                }
            }
        }
        return image;
    }

    @Test
    public void countsTransitionsAndSamplesTheGrid() throws Exception {
        BitMatrix image = dataMatrix();
        // 25 and 155 are the centres of the outer modules: 20 + 5 and 20 + 13 × 10 + 5.
        ResultPoint topLeft = new ResultPoint(25, 25);
        ResultPoint topRight = new ResultPoint(155, 25);
        ResultPoint bottomLeft = new ResultPoint(25, 155);
        ResultPoint bottomRight = new ResultPoint(155, 155);
        // the top row is the alternating timing pattern: 14 modules, 13 changes
        assertEquals(13, new MatrixDetector(image).countTransitions(topLeft, topRight).transitions);
        // the left column is solid
        assertEquals(0, new MatrixDetector(image).countTransitions(topLeft, bottomLeft).transitions);
        // The corners go in the order top-left, bottom-left, bottom-right, top-right, followed by
        // the 14 × 14 module count.
        BitMatrix grid = MatrixDetector.sampleGrid(image, topLeft, bottomLeft, bottomRight, topRight, 14, 14);
        assertEquals("PELDERIA", new Decoder().decode(grid).getText());
    }

    @Test
    public void boundsDistanceAndVotes() throws Exception {
        MatrixDetector detector = new MatrixDetector(dataMatrix());
        assertTrue(detector.isInside(new ResultPoint(0, 1)));
        assertFalse(detector.isInside(new ResultPoint(0, 0)));
        // 180 is the image width, so x = 180 is the first column outside it.
        assertFalse(detector.isInside(new ResultPoint(180, 1)));
        assertEquals(5, MatrixDetector.distance(new ResultPoint(0, 0), new ResultPoint(3, 4)));
        // The true distance, about 2.12, comes back as the integer 2.
        assertEquals(2, MatrixDetector.distance(new ResultPoint(0, 0), new ResultPoint(1.5F, 1.5F)));
        Map<ResultPoint, Integer> votes = new HashMap<>();
        ResultPoint point = new ResultPoint(1, 2);
        // The first call puts 1 into the map for the point, and the second raises it to 2.
        MatrixDetector.incrementCount(votes, point);
        MatrixDetector.incrementCount(votes, point);
        assertEquals(Integer.valueOf(2), votes.get(point));
    }
}
