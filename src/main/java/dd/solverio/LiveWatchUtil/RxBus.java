/*
 * Acts as a process-wide event bus: post pushes any object into a PublishSubject. Subscribers
 * therefore only see messages posted after they subscribe.
 */
package dd.solverio.LiveWatchUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.subjects.SerializedSubject;
import rx.subjects.PublishSubject;

public class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    public static RxBus getInstance() {
        return INSTANCE;
    }

    /**
     * SerializedSubject wraps the PublishSubject, so onNext calls from different threads are
     * delivered one at a time.
     */
    private SerializedSubject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());
    private Map<Class, Subscription> subscriptionMap = new HashMap<>();

    public void post(Object message) {
        subject.onNext(message);
    }

}
