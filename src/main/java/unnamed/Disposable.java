package unnamed;

/**
 * The app's name for an RxJava subscription that can be ended.
 */
public class Disposable implements io.reactivex.disposables.Disposable {

    private final io.reactivex.disposables.Disposable disposable;

    public Disposable(io.reactivex.disposables.Disposable disposable) {
        this.disposable = disposable;
    }

    @Override
    public void dispose() {
        disposable.dispose();
    }

    @Override
    public boolean isDisposed() {
        return disposable.isDisposed();
    }
}
