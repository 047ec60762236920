/*
 * Clicks each launcher button in turn and checks which Activity it started; buttons[i] must pair
 * with screens[i].
 */
package com.synovex.universityofbarisal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachButtonOpensItsScreen() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.university_dairy, R.id.history, R.id.vice_chancellor, R.id.dormitory, R.id.about_us};
        Class<?>[] screens = {UniversityDairyActivity.class, HistoryActivity.class, VCActivity.class,
                DormitoryActivity.class, AboutUs.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // nextScreen takes the started Intent off the queue, so each click is checked only
            // against its own launch.
            assertEquals(screens[i].getName(), Screens.nextScreen());
        }
    }
}
