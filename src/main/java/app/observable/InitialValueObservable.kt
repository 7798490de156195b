/*
 * Observable that registers a change listener on subscribe and then immediately emits the current
 * value, so subscribers start from a known state.
 */
package app.observable

import io.reactivex.Observable
import io.reactivex.Observer

abstract class InitialValueObservable<T> : Observable<T>() {
    override fun subscribeActual(observer: Observer<in T>) {
        subscribeListener(observer)
        observer.onNext(getInitialValue())
    }
    protected abstract fun subscribeListener(observer: Observer<in T>)
    protected abstract fun getInitialValue(): T
}
