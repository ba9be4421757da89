/*
 * Compares PatternScanner.detectPatterns with ZXing's own PDF417 detector on a symbol drawn by
 * PDF417Writer. The first test renders the BitMatrix as black and white ARGB pixels and binarises
 * them with HybridBinarizer. It then expects detectPatterns to return exactly the corner points of
 * ZXing's first result. The second test stacks two copies of the symbol and checks that the
 * boolean picks one result or all of them, and that a blank matrix gives none.
 */
package scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.pdf417.detector.Detector;

import java.util.List;

import org.junit.Test;

public class PatternScannerTest {
    static BitMatrix pdf417() throws Exception {
        return new PDF417Writer().encode("PELDERIA CHECK 12345", BarcodeFormat.PDF_417, 400, 150);
    }

    @Test
    public void findsTheGuardsZxingFinds() throws Exception {
        BitMatrix symbol = pdf417();
        int[] pixels = new int[symbol.getWidth() * symbol.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            // i % width gives the column and i / width the row; for width w, index w + 1 is x 1, y
            // 1.
            pixels[i] = symbol.get(i % symbol.getWidth(), i / symbol.getWidth()) ? 0xFF000000 : 0xFFFFFFFF;
        }
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(symbol.getWidth(), symbol.getHeight(), pixels)));
        // false asks ZXing for a single symbol, and its first point set is the reference.
        ResultPoint[] expected = Detector.detect(bitmap, null, false).getPoints().get(0);

        List<ResultPoint[]> found = PatternScanner.detectPatterns(false, symbol);
        assertEquals(1, found.size());
        assertArrayEquals(expected, found.get(0));
    }

    @Test
    public void findsOneOrEverySymbolOrNone() throws Exception {
        BitMatrix symbol = pdf417();
        int w = symbol.getWidth();
        int h = symbol.getHeight();
        // The second copy is drawn h rows below the first, so the two symbols neither overlap nor
        // leave a gap.
        BitMatrix two = new BitMatrix(w, 2 * h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (symbol.get(x, y)) {
                    two.set(x, y);
                    two.set(x, y + h);
                }
            }
        }
        List<ResultPoint[]> both = PatternScanner.detectPatterns(true, two);
        assertEquals(2, both.size());
        // The second symbol's first point lies exactly h rows lower than the first's, matching the
        // copy offset.
        assertEquals(both.get(0)[0].getY() + h, both.get(1)[0].getY(), 0);
        assertEquals(1, PatternScanner.detectPatterns(false, two).size());
        assertEquals(0, PatternScanner.detectPatterns(true, new BitMatrix(w, h)).size());
    }
}
