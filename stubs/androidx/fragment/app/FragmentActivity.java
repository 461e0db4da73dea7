// Stand-in for AndroidX's androidx.fragment.app.FragmentActivity, because AndroidX cannot be built
// here. A framework Activity whose support FragmentManager works on the framework's one.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    private FragmentManager supportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }
}
