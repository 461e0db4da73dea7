package mvp;

/**
 * Binds itself to the view it is created for, so the view holds its presenter from then on.
 */
public class MainPresenterImpl implements MainPresenter {
    private final MainView view;

    public MainPresenterImpl(MainView view) {
        this.view = view;
        view.bindPresenter(this);
    }

    @Override
    public MainView getView() {
        return view;
    }
}
