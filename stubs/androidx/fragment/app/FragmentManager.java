// Stand-in for AndroidX's androidx.fragment.app.FragmentManager, because AndroidX cannot be built
// here. Works on the activity's framework FragmentManager, through each Fragment's host.
package androidx.fragment.app;

public class FragmentManager {

    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    /** The fragment in the container (or with the id) given, the last one added first. */
    public Fragment findFragmentById(int id) {
        android.app.Fragment f = manager.findFragmentById(id);
        return f instanceof Fragment.Host ? ((Fragment.Host) f).fragment : null;
    }
}
