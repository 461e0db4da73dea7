// Stand-in for AndroidX's androidx.core.view.GravityCompat, because AndroidX cannot be built here.
package androidx.core.view;

import android.view.Gravity;

public class GravityCompat {

    public static final int START = Gravity.START;
}
