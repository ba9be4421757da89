/*
 * Tests FabImplCompat and RotationPreDrawListener inside the Material floating-action-button
 * package. A Delegate stands in for the button's shadow view delegate and records the padding and
 * background the impl hands it. One test checks that an elevation change gives the button a
 * state-list animator and touch-target padding. Another checks how getPadding and shouldAddPadding
 * depend on ensuring the minimum touch target and on compat padding. A third checks that pre-draw
 * calls updateFromViewRotation only when the rotation has changed.
 */
package com.google.android.material.floatingactionbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

import com.google.android.material.R;
import com.google.android.material.shadow.ShadowViewDelegate;
import com.google.android.material.shape.ShapeAppearanceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FabImplCompatTest {
    /** Takes the padding and background the impl hands to its button. */
    static class Delegate implements ShadowViewDelegate {
        /**
         * Set by the test to switch compat padding on for the padding rules.
         */
        boolean compatPadding;
        final Rect padding = new Rect();
        Drawable background;

        @Override public float getRadius() { return 0; }
        @Override public void setShadowPadding(int l, int t, int r, int b) { padding.set(l, t, r, b); }
        @Override public void setBackgroundDrawable(Drawable d) { background = d; }
        @Override public boolean isCompatPaddingEnabled() { return compatPadding; }
    }

    static FloatingActionButton fab(int size) {
        // The Material theme wrapper is needed because Material components views check their theme
        // when they are built.
        FloatingActionButton fab = new FloatingActionButton(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light));
        fab.setCustomSize(size);
        return fab;
    }

    @Test
    public void elevationChangeAnimatesAndPads() {
        FloatingActionButton fab = fab(40);
        Delegate delegate = new Delegate();
        FabImplCompat impl = new FabImplCompat(fab, delegate);
        impl.setShapeAppearance(new ShapeAppearanceModel());
        // Sets up the background drawable before the elevation change, so the delegate has a
        // background to receive.
        impl.initializeBackgroundDrawable(null, null, null, 0);
        impl.setMinTouchTargetSize(48);
        impl.setEnsureMinTouchTargetSize(true);

        impl.onElevationsChanged(6, 8, 12);
        assertNotNull(fab.getStateListAnimator());
        // a 40 px button grown to the 48 px touch target: (48 - 40) / 2 on every side
        assertEquals(new Rect(4, 4, 4, 4), delegate.padding);
        assertNotNull(delegate.background);
    }

    @Test
    public void paddingRules() {
        Delegate delegate = new Delegate();
        FabImplCompat impl = new FabImplCompat(fab(60), delegate);
        impl.setMinTouchTargetSize(72);
        // Pre-filled with ones to show that getPadding overwrites the rect rather than adding to
        // it.
        Rect rect = new Rect(1, 1, 1, 1);
        // no touch target to ensure: no padding, none added
        impl.getPadding(rect);
        assertEquals(new Rect(), rect);
        assertEquals(false, impl.shouldAddPadding());
        // compat padding: the base rule, at least the touch target margin (72 - 60) / 2
        impl.setEnsureMinTouchTargetSize(true);
        // With a 60 px button and a 72 px target, the touch-target margin is (72 - 60) / 2 = 6 per
        // side.
        delegate.compatPadding = true;
        assertTrue(impl.shouldAddPadding());
        impl.getPadding(rect);
        // Only a lower bound is checked, because the base compat padding may be larger than the 6
        // px margin.
        assertTrue(rect.left >= 6);
    }

    @Test
    public void preDrawFollowsRotationChanges() {
        FloatingActionButton fab = fab(60);
        int[] updates = {0};
        // Counts calls to updateFromViewRotation instead of running it.
        FloatingActionButtonImpl impl = new FloatingActionButtonImpl(fab, new Delegate()) {
            @Override
            void updateFromViewRotation() {
                updates[0]++;
            }
        };
        RotationPreDrawListener listener = new RotationPreDrawListener(impl);
        fab.setRotation(30);
        assertTrue(listener.onPreDraw());
        // Two pre-draws at the same 30° rotation give one update, and both return true so drawing
        // goes on.
        assertTrue(listener.onPreDraw());
        assertEquals(1, updates[0]);
        fab.setRotation(45);
        // A new rotation of 45° triggers the second update.
        listener.onPreDraw();
        assertEquals(2, updates[0]);
    }
}
