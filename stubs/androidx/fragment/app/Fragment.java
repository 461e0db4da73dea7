// Stand-in for AndroidX's androidx.fragment.app.Fragment, because AndroidX cannot be built here.
// It rides on a framework android.app.Fragment (Host) that the framework FragmentManager attaches,
// shows and hides; the host hands each lifecycle call on to this fragment.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    /** Argument under which the host keeps this fragment's class, to rebuild it after a restore. */
    static final String CLASS_KEY = "androidx.fragment.app.Fragment.class";

    Host host;

    public Fragment() {
        host = new Host();
        host.fragment = this;
        Bundle args = new Bundle();
        args.putString(CLASS_KEY, getClass().getName());
        host.setArguments(args);
    }

    /** The activity this fragment is attached to, or null while it is not attached. */
    public final FragmentActivity getActivity() {
        return (FragmentActivity) host.getActivity();
    }

    public Context getContext() {
        return host.getContext();
    }

    public final Bundle getArguments() {
        return host.getArguments();
    }

    /** Keeps the class under CLASS_KEY, which the host needs to rebuild this fragment. */
    public void setArguments(Bundle args) {
        args.putString(CLASS_KEY, getClass().getName());
        host.setArguments(args);
    }

    public final Resources getResources() {
        return host.getResources();
    }

    public final String getString(int resId) {
        return host.getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return host.getString(resId, formatArgs);
    }

    public final boolean isAdded() {
        return host.isAdded();
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        host.setHasOptionsMenu(hasMenu);
    }

    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }

    public void onAttach(Context context) {
        Activity activity = host.getActivity();
        if (activity != null) {
            onAttach(activity);
        }
    }

    /** @deprecated as in AndroidX; onAttach(Context) calls it. */
    @Deprecated
    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDetach() {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void onDestroyOptionsMenu() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getActivity().onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * The framework fragment that stands in the activity for a Fragment. Public with a public
     * no-argument constructor, so that the framework can rebuild it when the activity is restored.
     */
    public static class Host extends android.app.Fragment {

        Fragment fragment;

        public Host() {
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (fragment == null) {
                // Rebuilt by the framework after a restore: make the fragment it stood for again.
                try {
                    String name = getArguments().getString(CLASS_KEY);
                    Fragment f = (Fragment) Class.forName(name, true, context.getClassLoader())
                            .getConstructor().newInstance();
                    f.host = this;
                    fragment = f;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Unable to instantiate fragment", e);
                }
            }
            fragment.onAttach(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            fragment.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return fragment.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            fragment.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            fragment.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            fragment.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
            fragment.onPause();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            fragment.onDetach();
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            fragment.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu) {
            fragment.onPrepareOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return fragment.onOptionsItemSelected(item);
        }

        @Override
        public void onDestroyOptionsMenu() {
            fragment.onDestroyOptionsMenu();
        }
    }
}
