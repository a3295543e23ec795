package unnamed;

import io.reactivex.Observer;

/**
 * An RxJava observer of any item that hands its subscription on as the app's Disposable.
 */
public abstract class SimpleObserver implements Observer<Object> {

    @Override
    public final void onSubscribe(io.reactivex.disposables.Disposable d) {
        onSubscribe(new Disposable(d));
    }

    public abstract void onSubscribe(Disposable d);
}
