/*
 * Robolectric test that runs the about screen through its full start-up, reads the version line it
 * shows and checks that the close button finishes it.
 */
package com.synovex.universityofbarisal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    @Test
    public void showsTheVersionAndCloses() {
        Activity about = Robolectric.buildActivity(AboutUs.class).setup().get();
        assertEquals("Android App Version: 6.1.2",
                ((TextView) about.findViewById(R.id.buildversion)).getText().toString());
        // performClick runs the listener at once, so isFinishing can be checked on the next line.
        about.findViewById(R.id.close_icon).performClick();
        assertTrue(about.isFinishing());
    }
}
