/*
 * Checks StartActivity's labels: the version text after setup, and a mode label that switches
 * between the QR text and NFC on each click.
 */
package com.pelderia.checker;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void startsWithVersionAndTogglesTheModeLabel() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        assertEquals("Ver：1.0", ((TextView) activity.findViewById(R.id.textView4)).getText().toString());
        TextView modeLabel = activity.findViewById(R.id.textView2);
        String first = modeLabel.getText().toString();
        modeLabel.performClick();
        String second = modeLabel.getText().toString();
        // A second click must bring back the first text, so the label alternates between two
        // states rather than cycling through more.
        modeLabel.performClick();

        assertEquals(activity.getString(R.string.sUseQRCode), first);
        assertEquals("NFC", second);
        assertEquals(first, modeLabel.getText().toString());
    }
}
