package com.belravel.common.android.bus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The bus for the integrations' set-up events. The sticky bus also hands a new observer the last
 * event posted, so an integration set up late still hears of a permission or registration that
 * came first.
 */
public class Bus {

    private static Bus bus;
    private static Bus stickyBus;

    private final Subject<Object, Object> subject;
    private final Map<Class<?>, Object> lastEvents = new ConcurrentHashMap<>();
    private final boolean sticky;

    private Bus(boolean sticky) {
        this.sticky = sticky;
        this.subject = new SerializedSubject<>(PublishSubject.create());
    }

    public static synchronized Bus getBus(boolean sticky) {
        if (sticky) {
            if (stickyBus == null) {
                stickyBus = new Bus(true);
            }
            return stickyBus;
        }
        if (bus == null) {
            bus = new Bus(false);
        }
        return bus;
    }

    public void post(Object event) {
        if (sticky) {
            lastEvents.put(event.getClass(), event);
        }
        subject.onNext(event);
    }

    public <T> Observable<T> observe(Class<T> eventClass) {
        Observable<T> events = subject.ofType(eventClass);
        Object last = lastEvents.get(eventClass);
        return last == null ? events : events.startWith(eventClass.cast(last));
    }
}
