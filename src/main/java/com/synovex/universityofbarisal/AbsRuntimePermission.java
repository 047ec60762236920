package com.synovex.universityofbarisal;

import android.content.pm.PackageManager;
import android.util.SparseIntArray;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen that asks for runtime permissions. onPermissionsGranted runs once every permission of
 * a request is held; a refused request shows the message given with it.
 */
public abstract class AbsRuntimePermission extends AppCompatActivity {

    private SparseIntArray messages = new SparseIntArray();

    public abstract void onPermissionsGranted(int requestCode);

    // Asks only for what is missing; when everything is already held it reports the grant at once.
    public void requestAppPermissions(String[] permissions, int messageId, int requestCode) {
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                againrequestAppPermissions(permissions, messageId, requestCode);
                return;
            }
        }
        onPermissionsGranted(requestCode);
    }

    public void againrequestAppPermissions(String[] permissions, int messageId, int requestCode) {
        messages.put(requestCode, messageId);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionsGranted(requestCode);
        } else {
            Toast.makeText(this, messages.get(requestCode), Toast.LENGTH_LONG).show();
        }
    }
}
