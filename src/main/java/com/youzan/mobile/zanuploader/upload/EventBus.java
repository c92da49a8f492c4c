/*
 * Holds one process-wide subject. `post` pushes any object into it, and `toObservable` filters the
 * stream by class.
 */
package com.youzan.mobile.zanuploader.upload;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The process-wide bus that uploads post their progress to. Subscribers see only the events
 * posted after they subscribed.
 */
public final class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    /**
     * Serializing lets `post` be called from several threads, e.g. parallel uploads, without
     * overlapping `onNext` calls.
     */
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
