package mvp;

/**
 * Presenter of the main screen.
 */
public interface MainPresenter {

    MainView getView();
}
