package ui.refresh;

import android.view.MotionEvent;

/**
 * Touch hooks of a TwinklingRefreshLayout: dispatch, intercept and own touch events, then the
 * gestures the layout detects (finger down, scroll, fling and up).
 */
public interface TouchListener {
    boolean dispatchTouchEvent(MotionEvent ev);

    boolean onInterceptTouch(MotionEvent ev);

    boolean onTouchEvent(MotionEvent ev);

    /** The finger touched down. */
    void onFingerDown(MotionEvent e);

    /** The finger left; isAnimating is true while an animation of the layout runs. */
    void onTouchUp(MotionEvent ev, boolean isAnimating);

    /** The finger moved past the touch slop; distances are last minus current position. */
    void onFingerScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, float velocityX, float velocityY);

    /** The finger left with a fling. */
    void onFingerFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
