/*
 * Drives a TwinklingRefreshLayout with synthetic MotionEvents and checks pull-to-refresh and
 * load-more. The content reports that it can scroll down only while moreBelow is true, and never
 * up. A downward drag therefore works the header and an upward one the footer. touch makes slow
 * drags with 500 ms between events, and flick makes fast ones with 16 ms steps. Both then let the
 * main looper run two seconds so that animations end before the test inspects the state. The
 * listener appends each refresh and load-more callback to calls, in order.
 */
package ui.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RefreshTouchHandlerTest {
    TwinklingRefreshLayout layout;
    View content;
    boolean moreBelow;
    final List<String> calls = new ArrayList<>();
    long time;

    @Before
    public void setUp() {
        layout = new TwinklingRefreshLayout(RuntimeEnvironment.getApplication());
        content = new View(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean canScrollVertically(int direction) {
                // A negative direction always answers false, so the content is always at its top
                // edge.
                return direction > 0 && moreBelow;
            }
        };
        layout.addView(content);
        layout.setOnRefreshListener(new TwinklingRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh(TwinklingRefreshLayout l) { calls.add("refresh"); }
            @Override public void onLoadMore(TwinklingRefreshLayout l) { calls.add("load more"); }
        });
    }

    boolean touch(int action, float x, float y) {
        // Each event lands 500 ms after the previous one, which keeps a drag slow.
        time += 500;
        return layout.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    /** A slow drag from y 300 by dy (past the slop first), released where it ends. */
    void drag(float dx, float dy) {
        // The first move goes one pixel past touchSlop in the sign of dy; for example, dy = -80
        // moves it by -(touchSlop + 1). A dy of 0 gives no move past the slop.
        float slop = Math.signum(dy) * (layout.touchSlop + 1);
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        touch(MotionEvent.ACTION_MOVE, 100, 300 + slop);
        touch(MotionEvent.ACTION_MOVE, 100 + dx, 300 + slop + dy);
        touch(MotionEvent.ACTION_UP, 100 + dx, 300 + slop + dy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A quick drag by dy, in moves a frame apart, lifted a frame after the last one. */
    void flick(float dy) {
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        for (int i = 0; i <= 10; i++)
            layout.dispatchTouchEvent(MotionEvent.obtain(0, time += 16, MotionEvent.ACTION_MOVE, 100, 300 + layout.touchSlop + 1 + dy * i / 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, time += 16, MotionEvent.ACTION_UP, 100, 300 + layout.touchSlop + 1 + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void pullDownRefreshesAndPullUpLoadsMore() {
        // Pulling twice the head height and releasing leaves the header held at headHeight, with
        // the content shifted down by the same amount.
        drag(0, 2 * layout.headHeight);
        assertEquals(List.of("refresh"), calls);
        assertTrue(layout.isRefreshing);
        assertEquals((int) layout.headHeight, layout.cp.a.getHeadHeight());
        assertEquals(layout.headHeight, content.getTranslationY(), 0);
        layout.finishRefreshing();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(layout.isRefreshing);
        assertEquals(0, layout.cp.a.getHeadHeight());
        assertEquals(0, content.getTranslationY(), 0);

        List<float[]> footerTold = new ArrayList<>();
        // Replaces footerView with a lambda that captures the fraction and height of each update,
        // so the loop below can check every one.
        layout.footerView = (fraction, maxHeight, height) -> footerTold.add(new float[]{fraction, height});
        drag(0, -2 * layout.footerHeight);
        assertEquals(List.of("refresh", "load more"), calls);
        // the footer is told how far it is pulled against its own hold height
        assertFalse(footerTold.isEmpty());
        for (float[] told : footerTold) {
            assertTrue(told[0] >= 0);
            assertEquals(layout.footerHeight, told[1], 0);
        }
        assertTrue(layout.isLoadingMore);
        assertEquals((int) layout.footerHeight, layout.cp.a.getFooterHeight());
        assertEquals(-layout.footerHeight, content.getTranslationY(), 0);
        // what was loaded lies below: the content scrolls on by about half the footer as it goes
        moreBelow = true;
        layout.finishLoadmore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(layout.isLoadingMore);
        assertEquals(0, layout.cp.a.getFooterHeight());
        // The scroll is positive but no more than half the footer height.
        assertTrue(content.getScrollY() > 0 && content.getScrollY() <= layout.footerHeight / 2);
    }

    @Test
    public void movingReleaseRefreshesOrGoesBack() {
        flick(layout.headHeight);
        // A quick release at one head height falls back to 0, while twice that height starts a
        // refresh and holds the header.
        assertEquals(0, layout.cp.a.getHeadHeight());
        flick(2 * layout.headHeight);
        assertEquals(List.of("refresh"), calls);
        assertEquals((int) layout.headHeight, layout.cp.a.getHeadHeight());
    }

    @Test
    public void shortOrSidewaysPullsStartNothing() {
        // the header reaches half its hold height and goes back
        drag(0, layout.headHeight);
        assertEquals(0, layout.cp.a.getHeadHeight());
        // a sideways move is never taken as a pull
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        // The move is 300 px across but only touchSlop + 1 down, and it is not taken as a pull, so
        // handler.intercepted stays false.
        touch(MotionEvent.ACTION_MOVE, 400, 300 + layout.touchSlop + 1);
        assertFalse(layout.handler.intercepted);
        touch(MotionEvent.ACTION_UP, 400, 300 + layout.touchSlop + 1);
        // Neither the half-height drag nor the sideways move produced a callback.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void scrollingAwayHidesTheRefreshingHeader() {
        drag(0, 2 * layout.headHeight);
        assertTrue(layout.isRefreshVisible);
        // the header stays pinned while refreshing, but slides out of sight
        drag(0, -2 * layout.headHeight);
        assertFalse(layout.isRefreshVisible);
        assertTrue(layout.isRefreshing);
        assertEquals(0, layout.cp.a.getHeadHeight());
    }
}
