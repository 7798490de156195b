/*
 * Wraps a lifecycle-aware LiveData so that values can be posted and observers added from any
 * thread, with both steps run on the main looper. Each raw callback is wrapped so that an observer
 * added after a value exists does not get that old value replayed. The callback-to-wrapper map
 * lets removal find wrappers, and every removal fires the inactive listener that owners such as
 * the event bus use for cleanup.
 */
package app.event

import android.os.Handler
import android.os.Looper
import androidx.annotation.MainThread
import androidx.lifecycle.ExternalLiveData
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

/**
 * [LiveData]，侧重于有系统当量创建、保留和重放的事件。
 */
open class EventLiveData<T>(
    activeOnCreate: Boolean = false
) : EventObservable<T>() {
    private var onInactive: (() -> Unit)? = null
    private val liveData = ActiveLevelLiveData<T>(activeOnCreate)
    private val handler = Handler(Looper.getMainLooper())
    private val observers = hashMapOf<(T?) -> Unit, ObserverWrapper<T>>()

    /**
     * Posted to the main looper so any thread may call it. Calls also keep their order relative to
     * post.
     */
    override fun observe(owner: LifecycleOwner, observer: (T?) -> Unit) {
        handler.post {
            observeInternal(owner, observer, isReplay = false)
        }
    }

    override fun post(value: T?) {
        handler.post {
            setValueInternal(value)
        }
    }

    private class ObserverWrapper<T>(
        private val observer: (T?) -> Unit
    ) : Observer<T> {
        var skipNext = false
       override fun onChanged(value: T) {
            if (skipNext) {
                skipNext = false
                return
            }
            // Values arrive through unchecked casts, so a value of the wrong type fails inside the
            // callback; the exception is printed and the event is dropped instead of crashing the
            // main thread.
            try {
                observer(value)
            } catch (e: ClassCastException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 包装观察者；非重放且已有值时跳过下一次回调
     */
    private fun createObserverWrapper(observer: (T?) -> Unit, isReplay: Boolean): ObserverWrapper<T> {
        val wrapper = ObserverWrapper<T>(observer)
        // 版本大于 -1 表示已经设置过值
        if (!isReplay && liveData.version > -1) {
            wrapper.skipNext = true
        }
        observers[observer] = wrapper
        return wrapper
    }

    @MainThread
    private fun observeInternal(owner: LifecycleOwner, observer: (T?) -> Unit, isReplay: Boolean) {
        val wrapper = createObserverWrapper(observer, isReplay)
        liveData.observe(owner, wrapper)
    }

    @MainThread
    private fun setValueInternal(value: T?) {
        liveData.value = value
    }
    /**
     * 是否有观察者
     */
    fun hasObservers(): Boolean {
        return liveData.hasObservers();
    }

    fun setOnInactiveListener(listener: () -> Unit) {
        onInactive = listener
    }

    /**
     * 可设置观察者活跃级别的[LiveData]，移除观察者时回调 onInactive
     */
    private inner class ActiveLevelLiveData<R>(
        private val activeOnCreate: Boolean
    ) : ExternalLiveData<R>() {
       override fun observerActiveLevel(): Lifecycle.State {
            // CREATED lets observers receive events while their owner is only created, instead of
            // waiting until it is started.
            return if (activeOnCreate) {
                Lifecycle.State.CREATED
            } else Lifecycle.State.STARTED
        }

        override fun removeObserver(observer: Observer<in R>) {
            super.removeObserver(observer)
            observers.values.removeAll { it === observer }
            onInactive?.invoke()
        }
    }
}
