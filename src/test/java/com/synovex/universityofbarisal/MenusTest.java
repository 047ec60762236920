/*
 * Checks both menu levels: the university diary rows, and each faculty's department rows. In the
 * faculty case, navigation is held back until the interstitial closes, and each faculty screen's
 * close button finishes it.
 */
package com.synovex.universityofbarisal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    @Test
    public void universityDiaryRowsOpenTheirScreens() {
        Activity diary = Robolectric.buildActivity(UniversityDairyActivity.class).setup().get();
        // The diary screen has two lists: list_view holds the faculties and list_view1 the
        // offices, checked in this row order.
        assertOpens(diary.findViewById(R.id.list_view), ScienceNEngineeringActivity.class,
                BioSciencesActivity.class, BusinessStudiesActivity.class, SocialSciencesActivity.class,
                ArtsAndHumanitiesActivity.class, LawActivity.class);
        assertOpens(diary.findViewById(R.id.list_view1), Office_vc.class, Office_treasurer.class,
                Office_registrar.class, Office_library.class, Office_finance_accounts.class,
                Office_planning_dev.class, Office_examcontroller.class, Office_chief_engineer.class,
                Office_chief_medical_officer.class, Office_physical_education.class,
                Office_student_affairs.class, Office_proctor.class, Office_tsc.class,
                Office_Research_and_Extension.class, Office_iqac.class, Office_networkingIT.class,
                Office_public_relations.class, Office_transport_pool.class, Office_research_cell.class,
                Office_bbh.class, Office_sbh.class, Office_shh.class, Office_bsfmh.class, Office_scout.class);
    }

    private static void assertOpens(ListView list, Class<?>... screens) {
        // Comparing the count first makes an extra or a missing row fail, even when every listed
        // screen opens.
        assertEquals(screens.length, list.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // performItemClick calls the list's item listener with the row and its position, the
            // same path a tap takes.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
            assertEquals(screens[i].getName(), Screens.nextScreen());
        }
    }

    @Test
    public void facultyRowsOpenTheirDepartmentsOnceTheAdCloses() {
        // Each call lists departments in the order of that faculty's departments array.
        // LawActivity uses BusinessStudiesActivity's code with its own arrays.
        assertOpensAfterAd(ScienceNEngineeringActivity.class, DeptOfMath.class, DeptOfCSE.class,
                DeptOfChemistry.class, DeptOfPhysics.class, DeptOfGeology.class, DeptOfStat.class);
        assertOpensAfterAd(BioSciencesActivity.class, DeptOfSoil.class, DeptOfBotany.class,
                DeptOfCoastal.class, DeptOfBiochemistry.class);
        assertOpensAfterAd(BusinessStudiesActivity.class, DeptOfAccounting.class);
        assertOpensAfterAd(SocialSciencesActivity.class, DeptOfEconomics.class, DeptOfPoliticalScience.class,
                DeptOfSociology.class, DeptOfPublicAd.class);
        assertOpensAfterAd(ArtsAndHumanitiesActivity.class, DeptOfBengali.class, DeptOfEnglish.class,
                DeptOfPhilosophy.class, DeptOfMassCommunication.class, DeptOfHistory.class);
        assertOpensAfterAd(LawActivity.class, DeptOfLaw.class);
    }

    private static void assertOpensAfterAd(Class<? extends Activity> menu, Class<?>... departments) {
        Activity faculty = Robolectric.buildActivity(menu).setup().get();
        ListView list = faculty.findViewById(R.id.list_view);
        assertEquals(departments.length, list.getAdapter().getCount());
        for (int i = 0; i < departments.length; i++) {
            // The faculty listeners build their Intent from the clicked view's context, so a real
            // row from getView is passed.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
            // Null here shows the ad branch was taken: the click showed the interstitial and only
            // stored the Intent.
            assertNull(Screens.nextScreen());
            // Idling the main looper runs the pending ad callbacks. onAdClosed then starts the
            // stored Intent and loads another ad, so the next row takes the ad path too.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(departments[i].getName(), Screens.nextScreen());
        }
        // Each faculty screen is closed at the end, so LawActivity's close button, which it
        // inherits, is checked too.
        faculty.findViewById(R.id.close_icon).performClick();
        assertTrue(faculty.isFinishing());
    }
}
