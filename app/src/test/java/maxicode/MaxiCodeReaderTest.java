/*
 * Renders MaxiCode symbols with the Okapi Barcode library into an RGB image, binarizes them
 * through ZXing's HybridBinarizer and checks that MaxiCodeReader decodes them only when the
 * PURE_BARCODE hint is given. The reader is reused after reset to show that a second decode is not
 * disturbed by the first.
 */
package maxicode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Map;

import org.junit.Test;

import uk.org.okapibarcode.backend.MaxiCode;
import uk.org.okapibarcode.output.Java2DRenderer;

public class MaxiCodeReaderTest {
    /**
     * An immutable one-entry hint map; PURE_BARCODE tells the reader that the image holds only the
     * symbol.
     */
    private static final Map<DecodeHintType, Object> PURE = Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE);

    /** A mode 4 MaxiCode of the text, drawn black on white with a quiet zone. */
    static BinaryBitmap maxiCode(String text) {
        MaxiCode symbol = new MaxiCode();
        symbol.setMode(4);
        symbol.setContent(text);
        // Each unit is ten pixels, with 20 pixels of white on each side, hence the extra 40 in
        // each dimension.
        BufferedImage image = new BufferedImage(symbol.getWidth() * 10 + 40, symbol.getHeight() * 10 + 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        // The shift draws the symbol inside that white margin.
        g.translate(20, 20);
        new Java2DRenderer(g, 10, uk.org.okapibarcode.graphics.Color.WHITE, uk.org.okapibarcode.graphics.Color.BLACK).render(symbol);
        return bitmap(image);
    }

    static BinaryBitmap bitmap(BufferedImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        // getRGB packs the whole image row by row with scan width w, which is the layout
        // RGBLuminanceSource takes; HybridBinarizer then turns luminance into black and white.
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, image.getRGB(0, 0, w, h, null, 0, w))));
    }

    @Test
    public void decodesAPureMaxiCodeImage() throws Exception {
        MaxiCodeReader reader = new MaxiCodeReader();
        Result result = reader.decode(maxiCode("PELDERIA CHECK 12345"), PURE);
        assertEquals("PELDERIA CHECK 12345", result.getText());
        assertEquals(BarcodeFormat.MAXICODE, result.getBarcodeFormat());
        // The metadata carries "4", the mode set in maxiCode, under the error-correction key.
        assertEquals("4", result.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
        reader.reset();
        assertEquals("SECOND", reader.decode(maxiCode("SECOND"), PURE).getText());
    }

    @Test
    public void findsNothingWithoutThePureHintOrOnABlankImage() {
        MaxiCodeReader reader = new MaxiCodeReader();
        // The same clean image yields nothing without the pure hint.
        assertThrows(NotFoundException.class, () -> reader.decode(maxiCode("PELDERIA")));
        BufferedImage blank = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = blank.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 120);
        // An all-white image yields nothing even with the hint.
        assertThrows(NotFoundException.class, () -> reader.decode(bitmap(blank), PURE));
    }
}
