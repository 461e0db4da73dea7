/*
 * Abstract AndroidX Fragment base that adds only an explicit no-argument constructor.
 */
package ui.sub;

import androidx.fragment.app.Fragment;

/**
 * 子Fragment基类.
 */
public abstract class SubFragment extends Fragment {

    public SubFragment() {
        super();
    }
}
