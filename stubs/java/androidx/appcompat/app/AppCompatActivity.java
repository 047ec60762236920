// Stand-in for the AndroidX AppCompat library, which is served only as an AAR: a plain
// android.app.Activity, which is all that the app's screens use of it.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
