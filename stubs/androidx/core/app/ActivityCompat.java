// Stand-in for AndroidX's androidx.core.app.ActivityCompat, because AndroidX cannot be built here.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {

    /** Asks the phone for the permissions; the answer comes to the activity's onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
