/*
 * Drives the staff-list screens under Robolectric against the files of the data server. It checks
 * that each screen lists its own staff online, stores the rows and photos, shows the stored rows
 * offline, and copes with a missing or non-JSON body. openOnline is the shared first step: it
 * waits until the online list (lv_teachers) and the stored list (list_view) both hold the names
 * that staff derives from the class name. serveInsteadOfStaffFiles renames the server's staff
 * files aside, and the tests that use it call restoreStaffFiles in finally, so the files are back
 * for the next test even when an assertion fails.
 */
package com.synovex.universityofbarisal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StaffListTest {

    // The staff screens of the first commit; the others extend DeptOfAccounting or
    // Office_public_relations.
    private static final List<Class<? extends Activity>> FIRST_SCREENS = Arrays.asList(
            DeptOfAccounting.class, DeptOfBengali.class, DeptOfCoastal.class, DeptOfEnglish.class,
            DeptOfGeology.class, DeptOfMassCommunication.class, DeptOfMath.class,
            DeptOfPoliticalScience.class, DeptOfSociology.class, DeptOfSoil.class, DeptOfStat.class,
            Office_library.class, Office_planning_dev.class, Office_proctor.class,
            Office_public_relations.class, Office_registrar.class, Office_treasurer.class, Office_vc.class);

    @Test
    public void onlineListsStaffWithPhotosStoresThemAndOpensTheProfile() throws Exception {
        Activity screen = openOnline(DeptOfAccounting.class);
        ListView list = screen.findViewById(R.id.lv_teachers);
        SimpleAdapter adapter = (SimpleAdapter) list.getAdapter();
        // Each row's "img" value is a path to a cached file, so isFile proves the photo download
        // finished for that row.
        for (int i = 0; i < adapter.getCount(); i++) {
            // The row's photo was fetched and cached as a file.
            assertTrue(new File((String) ((HashMap<?, ?>) adapter.getItem(i)).get("img")).isFile());
        }
        // Position 0 is the first name that staff gives. The row keeps a local file path, while
        // the "image" extra still carries the remote address of the photo.
        list.performItemClick(null, 0, 0);
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(TeacherProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals("Accounting Professor", profile.getStringExtra("name"));
        assertEquals("https://app.campus.example/app/images/staff.png", profile.getStringExtra("image"));
        assertEquals("Professor", profile.getStringExtra("designation"));
        assertEquals("+8801700000070", profile.getStringExtra("cell"));
        assertEquals("professor.accounting@campus.example", profile.getStringExtra("email"));
    }

    @Test
    public void offlineListsTheStoredRowsAndRetries() throws Exception {
        // The online visit fills the stored list before the network is cut, so only screens built
        // after offline() take the offline path.
        openOnline(DeptOfHistory.class);
        offline();
        // This is a new instance, built after the network is gone, so it shows the stored
        // list_view rather than the online list.
        Activity screen = Robolectric.buildActivity(DeptOfHistory.class).setup().get();
        ListView stored = screen.findViewById(R.id.list_view);
        assertEquals(View.VISIBLE, stored.getVisibility());
        assertEquals(Arrays.asList("History Professor", "History Lecturer"), rows(stored));

        stored.performItemClick(null, 1, 1);
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals("History Lecturer", profile.getStringExtra("name"));
        assertEquals("Lecturer", profile.getStringExtra("designation"));
        // The lecturer's stored cell comes back as an empty string, not null.
        assertEquals("", profile.getStringExtra("cell"));
        assertEquals("lecturer.history@campus.example", profile.getStringExtra("email"));

        assertRetryReopens(screen, "No Internet connection !");
    }

    @Test
    public void neverOnlineAsksToConnectOnce() {
        // Nothing was stored in this test before going offline, so the screen can only ask for a
        // first connection.
        offline();
        Robolectric.buildActivity(Office_vc.class).setup();
        assertEquals("Please Connect Once to Internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadErrorKeepsTheStoredRowsShowsTheBarAndRetryReopensTheSameScreen() throws Exception {
        // FIRST_SCREENS plus two screens outside it, so the error path is covered on both kinds of
        // screen.
        List<Class<? extends Activity>> types = new ArrayList<>(FIRST_SCREENS);
        types.add(Office_iqac.class);
        types.add(DeptOfLaw.class);
        for (Class<? extends Activity> type : types) {
            // Each screen is first opened online so that it has stored rows to fall back on.
            openOnline(type);
        }
        // A null body leaves every staff path missing, so the server answers 404.
        serveInsteadOfStaffFiles(null);
        try {
            for (Class<? extends Activity> type : types) {
                Activity screen = Robolectric.buildActivity(type).setup().get();
                // The error bar is added to the activity's content, so its text is searched from
                // the decor view.
                Screens.await(() -> Screens.withText(screen.getWindow().getDecorView(), "Error while receiving data") != null);
                // The stored rows must still be those from the online visit, and the class name
                // labels a failing assertion.
                assertEquals(type.getName(), staff(type), rows(screen.findViewById(R.id.list_view)));
                assertRetryReopens(screen, "Error while receiving data");
            }
        } finally {
            restoreStaffFiles();
        }
    }

    @Test
    public void aBodyThatIsNotJsonListsNoStaff() throws Exception {
        // An empty body gives a 200 reply with zero bytes, which is not JSON.
        serveInsteadOfStaffFiles("");
        try {
            for (Class<? extends Activity> type : FIRST_SCREENS) {
                ListView online = Robolectric.buildActivity(type).setup().get().findViewById(R.id.lv_teachers);
                // This waits for the adapter to be set, then expects it to have zero rows.
                Screens.await(() -> online.getAdapter() != null);
                assertEquals(0, online.getAdapter().getCount());
            }
        } finally {
            restoreStaffFiles();
        }
    }

    @Test
    public void everyStaffScreenListsAndStoresItsOwnStaff() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Lists every activity in the manifest, so a staff screen added there is walked without
        // editing this test.
        ActivityInfo[] screens = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        int walked = 0;
        for (ActivityInfo info : screens) {
            // Keeps the simple name after the last dot, e.g. "Office_vc" from the full class name.
            String name = info.name.substring(info.name.lastIndexOf('.') + 1);
            if (name.startsWith("DeptOf") || name.startsWith("Office_")) {
                openOnline(Class.forName(info.name).asSubclass(Activity.class));
                walked++;
            }
        }
        // 45 manifest activities carry these prefixes; this count must change when one is added or
        // removed.
        assertEquals(45, walked);
    }

    // Opens a screen online and waits until it lists the staff of its own file, with their
    // photos, and has stored them. The names in each file start with its screen's name.
    private static Activity openOnline(Class<? extends Activity> type) throws Exception {
        List<String> staff = staff(type);
        Activity screen = Robolectric.buildActivity(type).setup().get();
        ListView online = screen.findViewById(R.id.lv_teachers);
        ListView stored = screen.findViewById(R.id.list_view);
        // The rows checks come first and fail while an adapter is null, because rows then returns
        // an empty list. So photosLoaded only runs once both lists hold the names.
        Screens.await(() -> staff.equals(rows(online)) && staff.equals(rows(stored)) && photosLoaded(online));
        return screen;
    }

    private static List<String> staff(Class<? extends Activity> type) {
        // Worked example: "Office_public_relations" becomes "public relations", then "Public
        // Relations", giving "Public Relations Director" and "Public Relations Officer".
        // "DeptOfMassCommunication" stays one word, giving "MassCommunication Professor" and
        // "MassCommunication Lecturer".
        String label = type.getSimpleName().replaceFirst("^(DeptOf|Office_)", "").replace('_', ' ');
        StringBuilder words = new StringBuilder();
        for (String word : label.split(" ")) {
            words.append(words.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        List<String> staff = type.getSimpleName().startsWith("DeptOf")
                ? Arrays.asList(words + " Professor", words + " Lecturer")
                : Arrays.asList(words + " Director", words + " Officer");
        return staff;
    }

    private static boolean photosLoaded(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A value that is not a String, including null, means that row's photo has not been
            // stored yet.
            if (!(((HashMap<?, ?>) list.getAdapter().getItem(i)).get("img") instanceof String)) {
                return false;
            }
        }
        return true;
    }

    // Sets every staff file of the data server aside, serving body in its place, or nothing
    // (404) when body is null.
    private static void serveInsteadOfStaffFiles(String body) throws Exception {
        for (File json : staffFiles()) {
            // The original keeps its name plus ".aside" so restoreStaffFiles can find it again.
            assertTrue(json.renameTo(new File(json.getPath() + ".aside")));
            if (body != null) {
                Files.write(json.toPath(), body.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void restoreStaffFiles() {
        for (File aside : staffFiles()) {
            // Only the renamed originals are handled; the written bodies are removed through their
            // names.
            if (aside.getName().endsWith(".aside")) {
                File json = new File(aside.getPath().replaceFirst("\\.aside$", ""));
                // Removes the body written in the original's place; with a null body there is
                // none, and the rename still runs.
                json.delete();
                assertTrue(aside.renameTo(json));
            }
        }
    }

    private static List<File> staffFiles() {
        List<File> files = new ArrayList<>();
        for (String folder : new String[] {"app/teachers", "app/admin"}) {
            // The two folders hold the department and office files under the server root.
            files.addAll(Arrays.asList(new File(stub.DataServer.ROOT.toFile(), folder).listFiles()));
        }
        return files;
    }

    private static void assertRetryReopens(Activity screen, String message) {
        View content = screen.getWindow().getDecorView();
        assertNotNull(Screens.withText(content, message));
        // The Retry button comes from the bottom bar that the screen shows with the message.
        Screens.withText(content, "Retry").performClick();
        assertTrue(screen.isFinishing());
        // The screen finishes and starts its own class again, which is how a retry reloads.
        assertEquals(screen.getClass().getName(), Screens.nextScreen());
    }

    private static void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screens see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        if (list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Each row is built fresh, with no view to reuse, and its name is read from
                // rd_textview.
                View row = list.getAdapter().getView(i, null, list);
                texts.add(((TextView) row.findViewById(R.id.rd_textview)).getText().toString());
            }
        }
        return texts;
    }
}
