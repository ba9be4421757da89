package com.pelderia.checker;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void runs() {
    android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
    assertEquals("Security", c.getString(R.string.app_name));
  }
}
