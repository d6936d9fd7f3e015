package zalviren.com.seekfish.util;

import android.view.View;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * Click listeners that ignore repeated taps.
 */
public class RxViewUtils {

    /**
     * Passes the first click to listener and drops the clicks that follow within one second.
     */
    public static void clickEventWithFilter(final View view, final View.OnClickListener listener) {
        Observable.create(new Observable.OnSubscribe<View>() {
            @Override
            public void call(final Subscriber<? super View> subscriber) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        subscriber.onNext(v);
                    }
                });
            }
        }).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Action1<View>() {
            @Override
            public void call(View v) {
                listener.onClick(v);
            }
        });
    }
}
