package maxicode;

import androidx.appcompat.widget.n_2;

import j3.a_2;
import j3.d_2;
import j3.i_2;
import j3.k_2;
import j3.m_2;
import j3.o_2;

import java.util.Map;

import q3.b_2;
import q3.e_2;

import u3.c_2;

public final class MaxiCodeReader implements k_2 {

    private static final int MATRIX_WIDTH = 30;
    private static final int MATRIX_HEIGHT = 33;

    public static final o_2[] EMPTY_POINTS = new o_2[0];

    public final c_2 decoder = new c_2(1);

    @Override
    public m_2 b(n_2 image) {
        return c(image, null);
    }

    @Override
    public m_2 c(n_2 image, Map<d_2, ?> hints) {
        try {
            if (hints == null || !hints.containsKey(d_2.PURE_BARCODE)) {
                throw i_2.d;
            }

            b_2 matrix = image.l();

            int minX = matrix.b;
            int minY = matrix.c;
            int maxX = -1;
            int maxY = -1;

            // Find the bounding box of all set bits
            for (int y = 0; y < matrix.c; y++) {
                for (int x = 0; x < matrix.d; x++) {
                    int word = matrix.e[y * matrix.d + x];
                    if (word != 0) {

                        if (y < minY) minY = y;
                        if (y > maxY) maxY = y;

                        int bitBase = x << 5;

                        if (bitBase < minX) {
                            int bit;
                            for (bit = 0; (word << (31 - bit)) == 0; bit++) ;
                            if (bitBase + bit < minX) minX = bitBase + bit;
                        }

                        if (bitBase + 31 > maxX) {
                            int bit;
                            for (bit = 31; (word >>> bit) == 0; bit--) ;
                            if (bitBase + bit > maxX) maxX = bitBase + bit;
                        }
                    }
                }
            }

            int[] enclosingRectangle =
                    maxX < minX || maxY < minY
                            ? null
                            : new int[]{minX, minY, maxX - minX + 1, maxY - minY + 1};

            if (enclosingRectangle == null) {
                throw i_2.d;
            }

            int left = enclosingRectangle[0];
            int top = enclosingRectangle[1];
            int width = enclosingRectangle[2];
            int height = enclosingRectangle[3];

            b_2 bitMatrix = new b_2(MATRIX_WIDTH, MATRIX_HEIGHT);

            // Sample the module grid; odd rows are shifted by half a module
            for (int y = 0; y < MATRIX_HEIGHT; y++) {
                int iy = top + (y * height + height / 2) / MATRIX_HEIGHT;

                for (int x = 0; x < MATRIX_WIDTH; x++) {
                    int ix = left + (x * width + width / 2 +
                            (y & 0x01) * width / 2) / MATRIX_WIDTH;

                    if (matrix.c(ix, iy)) {
                        bitMatrix.g(x, y);
                    }
                }
            }

            e_2 decoderResult = decoder.c(bitMatrix);

            m_2 result = new m_2(decoderResult.c, decoderResult.a, EMPTY_POINTS,
                    a_2.MAXICODE);

            String ecLevel = decoderResult.e;
            if (ecLevel != null) {
                result.b(j3.n_2.ERROR_CORRECTION_LEVEL, ecLevel);
            }

            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void a() {
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
