package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Timed RxJava streams whose items arrive on the main thread.
 */
public class TimerObservable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Observable<Long> interval(long initialDelay, long period, TimeUnit unit) {
        return Observable.interval(initialDelay, period, unit)
                .observeOn(Schedulers.from(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        MAIN.post(command);
                    }
                }));
    }
}
