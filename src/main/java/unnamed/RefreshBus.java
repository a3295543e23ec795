package unnamed;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * The app-wide event stream: a page posts an event (such as the refresh code 3 after sign-in) and
 * the pages that subscribe receive it.
 */
public class RefreshBus {

    private static final RefreshBus INSTANCE = new RefreshBus();
    private final PublishSubject<Object> subject = PublishSubject.create();

    public static RefreshBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        subject.onNext(event);
    }

    public Observable<Object> toObservable() {
        return subject;
    }
}
