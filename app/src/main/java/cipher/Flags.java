/*
 * Holds a single zero constant; its static initializer runs an empty setup method and several
 * platform calls whose results are discarded.
 */
package cipher;

import android.graphics.PointF;
import android.text.TextUtils;
import android.view.ViewConfiguration;

public final class Flags {

    public static final int NONE;

    static {
        NONE = 0;
        setup();

        // Platform calls whose results are not used
        ViewConfiguration.getZoomControlsTimeout();
        PointF.length(0f, 0f);
        TextUtils.indexOf("", '0');
    }

    public static void setup() {
    }
}
