/*
 * Stand-in for support-v13's FragmentCompat (not served): hands on to the platform Fragment.
 */
package android.support.v13.app;

import android.app.Fragment;

public class FragmentCompat {
    /**
     * No pre-23 fallback, unlike support-v13.
     */
    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String permission) {
        return fragment.shouldShowRequestPermissionRationale(permission);
    }
}
