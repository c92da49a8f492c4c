/*
 * Extension functions convert Observable, Single and Completable between RxJava 1 and RxJava 2, in
 * both directions, by delegating to RxJavaInterop.
 */
package com.youzan.mobile.remote

import hu.akarnokd.rxjava.interop.RxJavaInterop
import io.reactivex.BackpressureStrategy

/**
 * A v1 Observable is backpressured and the v2 source is not, so items the subscriber has not yet
 * requested are buffered without bound.
 */
fun <T : Any?> io.reactivex.Observable<T>.toRx1(): rx.Observable<T>{
	return RxJavaInterop.toV1Observable(this, BackpressureStrategy.BUFFER)
}
fun <T : Any?> rx.Observable<T>.toRx2(): io.reactivex.Observable<T> {
	return RxJavaInterop.toV2Observable(this)
}
fun <T : Any?> io.reactivex.Single<T>.toRx1(): rx.Single<T> {
	return RxJavaInterop.toV1Single(this)
}
fun <T : Any?> rx.Single<T>.toRx2(): io.reactivex.Single<T> {
	return RxJavaInterop.toV2Single(this)
}
fun io.reactivex.Completable.toRx1(): rx.Completable {
	return RxJavaInterop.toV1Completable(this)
}
fun rx.Completable.toRx2(): io.reactivex.Completable {
	return RxJavaInterop.toV2Completable(this)
}
