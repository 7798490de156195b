/*
 * Runs a suspend block with runBlocking inside Observable.create on the io scheduler, emitting its
 * one result and then completing; an exception thrown by the block reaches the subscriber through
 * onError.
 */
package com.kk.trackerkt.data.server.coroutine

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.runBlocking

fun <T : Any> suspendToObservable(block: suspend () -> T): Observable<T> {
    return Observable.create<T> { emitter ->
        val result = runBlocking {
            block.invoke()
        }
        emitter.onNext(result)
        emitter.onComplete()
    }
        .subscribeOn(Schedulers.io())
}
