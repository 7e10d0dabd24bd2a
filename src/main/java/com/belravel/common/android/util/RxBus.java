package com.belravel.common.android.util;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The app's event bus: each event posted is handed, on the posting thread, to every action
 * registered for its class.
 */
public class RxBus {

    private static RxBus instance;

    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static synchronized RxBus getInstance() {
        if (instance == null) {
            instance = new RxBus();
        }
        return instance;
    }

    public <T> Subscription register(Class<T> eventClass, Action1<T> onEvent) {
        return bus.ofType(eventClass).subscribe(onEvent);
    }

    public void post(Object event) {
        bus.onNext(event);
    }
}
