/*
 * Decodes a MaxiCode from an image that holds only the symbol: it finds the bounding box of dark
 * pixels, samples a 30 by 33 module grid from that box with odd rows offset, and hands the grid to
 * the ZXing MaxiCode decoder. Without the PURE_BARCODE hint it reports not found, and any failure
 * is rethrown unchecked.
 */
package maxicode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import java.util.Map;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import com.google.zxing.maxicode.decoder.Decoder;

public final class MaxiCodeReader implements Reader {

    private static final int MATRIX_WIDTH = 30;
    private static final int MATRIX_HEIGHT = 33;

    /**
     * No result points are reported, since no finder pattern is located.
     */
    public static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];

    public final Decoder decoder = new Decoder();

    @Override
    public Result decode(BinaryBitmap image) {
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) {
        try {
            if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
                throw NotFoundException.getNotFoundInstance();
            }

            BitMatrix matrix = image.getBlackMatrix();

            // Find the bounding box of all set bits
            int[] enclosingRectangle = matrix.getEnclosingRectangle();

            // Null means the image has no dark pixel.
            if (enclosingRectangle == null) {
                throw NotFoundException.getNotFoundInstance();
            }

            int left = enclosingRectangle[0];
            int top = enclosingRectangle[1];
            int width = enclosingRectangle[2];
            int height = enclosingRectangle[3];

            BitMatrix bitMatrix = new BitMatrix(MATRIX_WIDTH, MATRIX_HEIGHT);

            // Sample the module grid; odd rows are shifted by half a module
            for (int y = 0; y < MATRIX_HEIGHT; y++) {
                // Picks the pixel row at the centre of module row y; e.g. with top 10 and height
                // 66, y 0 gives 10 + 33/33 = 11.
                int iy = top + (y * height + height / 2) / MATRIX_HEIGHT;

                for (int x = 0; x < MATRIX_WIDTH; x++) {
                    // Odd rows add half a module; e.g. with width 60 and x 0, even rows sample
                    // left + 1 but odd rows sample left + 2, since (30 + 30)/30 = 2.
                    int ix = left + (x * width + width / 2 +
                            (y & 0x01) * width / 2) / MATRIX_WIDTH;

                    if (matrix.get(ix, iy)) {
                        bitMatrix.set(x, y);
                    }
                }
            }

            DecoderResult decoderResult = decoder.decode(bitMatrix);

            Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), EMPTY_POINTS,
                    BarcodeFormat.MAXICODE);

            String ecLevel = decoderResult.getECLevel();
            if (ecLevel != null) {
                result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
            }

            return result;
        } catch (Throwable thrown) {
            // Checked exceptions such as NotFoundException leave unwrapped, so callers see the
            // original type.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void reset() {
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
