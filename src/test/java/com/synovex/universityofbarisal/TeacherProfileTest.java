/*
 * Checks TeacherProfile under Robolectric with the extras that a staff list passes: the texts, the
 * round photo, the CALL_PHONE permission flow, the SMS and email intents, and the empty-cell case.
 * open builds the screen through setup, so the permission check made at start has already run when
 * a test gets the activity. Robolectric records a permission request as a started activity with
 * the REQUEST_PERMISSIONS action, and answer feeds a reply back through receiveResult. Each
 * outcome is judged by the latest toast and by which intent, if any, was started next.
 */
package com.synovex.universityofbarisal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TeacherProfileTest {

    /**
     * The action of the intent Robolectric records when the screen requests a permission.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    private static TeacherProfile open(String cell) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherProfile.class)
                .putExtra("name", "Accounting Professor")
                .putExtra("image", "https://app.campus.example/app/images/staff.png")
                .putExtra("designation", "Professor")
                .putExtra("cell", cell)
                .putExtra("email", "professor.accounting@campus.example");
        // setup runs create, start and resume, so the startup toast or permission request already
        // exists on return.
        return Robolectric.buildActivity(TeacherProfile.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTeacherWithTheRoundPhoto() throws Exception {
        TeacherProfile profile = open("+8801700000070");
        assertEquals("Accounting Professor", text(profile, R.id.name));
        assertEquals("Professor", text(profile, R.id.designation));
        // The screen adds the "Cell: " and "Email: " prefixes to the raw extras.
        assertEquals("Cell: +8801700000070", text(profile, R.id.cell));
        assertEquals("Email: professor.accounting@campus.example", text(profile, R.id.email));
        View spinner = profile.findViewById(R.id.progressBar);
        // The spinner goes away once the photo has been handled, and only then is the drawable
        // checked.
        Screens.await(() -> spinner.getVisibility() == View.GONE);
        assertTrue(Screens.isPhoto(((ImageView) profile.findViewById(R.id.img)).getDrawable()));
    }

    // Answers a permission request as the system's dialog would.
    private static void answer(TeacherProfile profile, Intent request, int result) {
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CALL_PHONE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // The names and results arrays pair by index, here one CALL_PHONE entry.
        shadowOf(profile).receiveResult(request, Activity.RESULT_OK, answer);
    }

    @Test
    public void callAsksForThePermissionAndCallsOnceGranted() {
        TeacherProfile profile = open("+8801700000070");
        ShadowActivity shadow = shadowOf(profile);
        // The first request is made at startup, without any click.
        Intent asked = shadow.getNextStartedActivity();
        assertEquals(Manifest.permission.CALL_PHONE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        answer(profile, asked, PackageManager.PERMISSION_DENIED);
        // A denied answer gives the R.string.msg toast.
        assertEquals(profile.getString(R.string.msg), ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.ic_phn).performClick();
        Intent askedAgain = shadow.getNextStartedActivity();
        assertEquals(REQUEST_PERMISSIONS, askedAgain.getAction());
        // The click only asked again; no call intent follows.
        assertNull(shadow.getNextStartedActivity());

        // The grant is also made on the application, since the reply alone does not change what a
        // later permission check sees.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        answer(profile, askedAgain, PackageManager.PERMISSION_GRANTED);
        assertEquals(profile.getString(R.string.msg_confirm), ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.ic_phn).performClick();
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes straight to the cell as a tel: address.
        assertEquals("tel:+8801700000070", call.getDataString());
    }

    @Test
    public void aPermissionAlreadyHeldIsConfirmedAtStart() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        TeacherProfile profile = open("+8801700000070");
        assertEquals(profile.getString(R.string.msg_confirm), ShadowToast.getTextOfLatestToast());
        // With the permission already held, no request intent is started.
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void smsAndEmailStartTheirIntents() {
        TeacherProfile profile = open("+8801700000070");
        // Drops the startup permission request so the next started intent is the SMS one.
        shadowOf(profile).clearNextStartedActivities();
        profile.findViewById(R.id.ic_sms).performClick();
        Intent sms = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+8801700000070", sms.getDataString());

        profile.findViewById(R.id.ic_email).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email intent is wrapped in a chooser; its mailto part holds only the address.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("professor.accounting@campus.example", email.getData().getSchemeSpecificPart());
    }

    @Test
    public void anEmptyCellHidesTheLineAndSaysThereIsNoPhone() {
        TeacherProfile profile = open("");
        // An empty cell hides the cell line.
        assertEquals(View.GONE, profile.findViewById(R.id.cell).getVisibility());
        String noPhone = profile.getString(R.string.no_phone_available_text);
        shadowOf(profile).clearNextStartedActivities();
        for (int button : new int[]{R.id.ic_phn, R.id.ic_sms}) {
            // Clears earlier toasts so the assertion sees only this click's toast.
            ShadowToast.reset();
            profile.findViewById(button).performClick();
            assertEquals(noPhone, ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(profile).getNextStartedActivity());
        }
        profile.findViewById(R.id.close_icon).performClick();
        // The close icon finishes the profile.
        assertTrue(profile.isFinishing());
    }
}
