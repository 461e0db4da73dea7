package mvp;

import android.app.Activity;

/**
 * The main screen as its presenter sees it.
 */
public interface MainView {

    /**
     * Called by the presenter when it is created for this view.
     */
    void bindPresenter(Object presenter);

    Activity getActivity();
}
