/*
 * Abstract contract for event channels: lifecycle-bound observing and posting of nullable values.
 */
package app.event

import androidx.lifecycle.LifecycleOwner

/**
 * 事件总线可观察观察
 */
abstract class EventObservable<T> {
    abstract fun observe(owner: LifecycleOwner, observer: (T?) -> Unit)
    abstract fun post(value: T?)
}
