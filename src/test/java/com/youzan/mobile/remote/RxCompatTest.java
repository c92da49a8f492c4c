/*
 * Round-trips an RxJava 2 Observable, Single and Completable through toRx1 and back with toRx2,
 * checking that values, the single item and completion survive.
 */
package com.youzan.mobile.remote;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RxCompatTest {
    @Test
    public void convertsBetweenRxJava1And2() {
        RxCompatKt.toRx2(RxCompatKt.toRx1(io.reactivex.Observable.just(1, 2, 3))).test().assertResult(1, 2, 3);
        assertEquals("a", RxCompatKt.toRx2(RxCompatKt.toRx1(io.reactivex.Single.just("a"))).blockingGet());
        RxCompatKt.toRx2(RxCompatKt.toRx1(io.reactivex.Completable.complete())).test().assertComplete();
    }
}
