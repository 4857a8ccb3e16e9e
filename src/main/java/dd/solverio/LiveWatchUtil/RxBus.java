package dd.solverio.LiveWatchUtil;

import java.util.HashMap;
import java.util.Map;

import rx.f_2;
import rx.subjects.SerializedSubject;
import rx.subjects.a_2;

/**
 * Single app-wide bus. Wrapping the subject in SerializedSubject keeps posts from several threads
 * from overlapping.
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    public static RxBus getInstance() {
        return INSTANCE;
    }

    private SerializedSubject<Object, Object> subject = new SerializedSubject<>(a_2.b());
    private Map<Class, f_2> subscriptionMap = new HashMap<>();

    public void post(Object message) {
        subject.a(message);
    }

}
