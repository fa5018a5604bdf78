package app.device;

public class BackgroundRunner {

    /**
     * The subscriber passed to call is never used; only action.call runs.
     */
    public static void runInBackground(final h.k.a_2 action) {
        h.f_2.a(new h.f_2.e_2<Object>() {
            @Override
            public void call(h.g_2<? super Object> subscriber) {
                action.call();
            }
        }).a(h.p.a_2.c()).a();

    }

}
