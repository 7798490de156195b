/*
 * Keeps one process-wide map from string keys to event channels, created lazily. Both companion
 * lookups create a KeyedEvent for an unknown key and return the same instance on later calls. A
 * KeyedEvent removes its own entry once its last observer goes away, so a later lookup of that key
 * builds a fresh channel.
 */
package app.event

/**
 * 事件总线，线程安全
 */
class EventBus private constructor() {
    private val events = hashMapOf<String, EventLiveData<Any>>()

    companion object {
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { EventBus() }
        @Synchronized
        fun <T> getObservable(key: String): EventObservable<T> {
            val eventBus = resolveEventBus()
            val events = eventBus.events
            if (!events.containsKey(key)) {
               events[key] = KeyedEvent(key)
            }
            return events[key] as EventObservable<T>
        }

        @Synchronized
        fun <T> getTypedObservable(key: String, type: Class<T>): EventObservable<T> {
            val eventBus = resolveEventBus()
            val events = eventBus.events
            if (!events.containsKey(key)) {
                events[key] = KeyedEvent(key)
            }
            return events[key] as EventObservable<T>
        }

        private fun resolveEventBus(): EventBus = lazyInstance.value
    }

    private class KeyedEvent<R>(
        private val key: String
    ) : EventLiveData<R>() {
        init {
            setOnInactiveListener {
                // Locks the companion object, which is the same monitor the @Synchronized lookups
                // use, so this removal cannot interleave with a lookup that is about to return
                // this entry.
                synchronized(EventBus) {
                    if (!hasObservers()) {
                        resolveEventBus().events.remove(key)
                    }
                }
            }
        }
    }
}
