// Stand-in for the Material Components library, which is served only as an AAR: the length
// constant that the app names.
package com.google.android.material.snackbar;

public abstract class BaseTransientBottomBar {

    public static final int LENGTH_INDEFINITE = -2;
}
