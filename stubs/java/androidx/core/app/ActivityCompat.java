// Stand-in for the AndroidX Core library, which is served only as an AAR: the one member that the
// app calls, handed on to the Context method of the same name.
package androidx.core.app;

import android.content.Context;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
