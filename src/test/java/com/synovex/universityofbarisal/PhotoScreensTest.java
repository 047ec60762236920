/*
 * Starts the history, vice-chancellor and dormitory screens and waits until every listed ImageView
 * shows a photo loaded by Glide, then checks each screen's close button.
 */
package com.synovex.universityofbarisal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoScreensTest {

    @Test
    public void historyVcAndDormitoryLoadTheirPhotosFromTheServer() throws Exception {
        Activity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        Drawable loading = ((ImageView) history.findViewById(R.id.iv1)).getDrawable();
        // While loading, iv1 shows a plain colour placeholder, matched by its exact RGB value.
        assertEquals(Color.rgb(245, 246, 247), ((ColorDrawable) loading).getColor());
        assertLoads(history, R.id.iv1, R.id.iv2);
        assertLoads(Robolectric.buildActivity(VCActivity.class).setup().get(), R.id.iv);
        assertLoads(Robolectric.buildActivity(DormitoryActivity.class).setup().get(), R.id.provost_shh,
                R.id.provost_bsfmh, R.id.provost_bbh, R.id.provost_sbh, R.id.iv1, R.id.iv2, R.id.iv3);
    }

    private static void assertLoads(Activity activity, int... photos) throws Exception {
        for (int id : photos) {
            ImageView photo = activity.findViewById(id);
            // await spins the main looper for at most 30 seconds, so a photo that never arrives
            // fails with a timeout instead of hanging. isPhoto also accepts a photo that is still
            // fading in from the placeholder.
            Screens.await(() -> Screens.isPhoto(photo.getDrawable()));
        }
        // The close button is pressed only after every listed photo has arrived.
        activity.findViewById(R.id.close_icon).performClick();
        assertTrue(activity.isFinishing());
    }
}
