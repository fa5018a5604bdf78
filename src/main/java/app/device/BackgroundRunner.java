/*
 * Runs an action once on RxJava's io scheduler through an Observable whose subscription calls it
 * and emits nothing.
 */
package app.device;

public class BackgroundRunner {

    public static void runInBackground(final rx.functions.Action0 action) {
        rx.Observable.create(new rx.Observable.OnSubscribe<Object>() {
            @Override
            public void call(rx.Subscriber<? super Object> subscriber) {
                action.call();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).subscribe();

    }

}
