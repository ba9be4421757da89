package ui.util;

import android.view.View;

/** Tells whether a view's content is scrolled to its top or bottom end. */
public final class ScrollChecker {
    private ScrollChecker() {
    }

    public static boolean isAtTop(View view, int touchSlop) {
        return !view.canScrollVertically(-1);
    }

    public static boolean isAtBottom(View view, int touchSlop) {
        return !view.canScrollVertically(1);
    }
}
