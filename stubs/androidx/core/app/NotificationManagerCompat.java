// Stand-in for AndroidX's androidx.core.app.NotificationManagerCompat, because AndroidX
// cannot be built here.
package androidx.core.app;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import java.util.HashSet;
import java.util.Set;

public class NotificationManagerCompat {

    /**
     * The packages whose notification listeners the user has enabled, as the phone lists them in
     * the secure setting "enabled_notification_listeners" (component names joined by ':').
     */
    public static Set<String> getEnabledListenerPackages(Context context) {
        Set<String> packages = new HashSet<>();
        String listeners = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (listeners != null) {
            for (String flat : listeners.split(":")) {
                ComponentName component = ComponentName.unflattenFromString(flat);
                if (component != null) {
                    packages.add(component.getPackageName());
                }
            }
        }
        return packages;
    }
}
