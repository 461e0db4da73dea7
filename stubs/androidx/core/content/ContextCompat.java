// Stand-in for AndroidX's androidx.core.content.ContextCompat, because AndroidX cannot be built here.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
