/*
 * Records ProxyDisposableObserver's hooks as strings, keeping the disposable handed to
 * onProxyAttached, and checks their order in two cases: when the source completes, and when the
 * proxy is disposed while the observer is still subscribed.
 */
package app.rx.disposable

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ProxyDisposableObserverTest {
    private class Recorder : ProxyDisposableObserver<Int>() {
        val events = mutableListOf<String>()
        var proxy: Disposable? = null
        override fun onNext(t: Int) { events += "next $t" }
        override fun onProxyAttached(disposable: Disposable) { proxy = disposable; events += "attached" }
        override fun onProxyRemoved(disposable: Disposable) { events += "removed" }
        override fun onProxyDispose(disposable: Disposable) { events += "dispose" }
    }

    @Test
    fun completionRunsTheDisposeHookOnce() {
        val recorder = Recorder()
        Observable.just(1).subscribe(recorder)
        // Disposing after completion must add nothing to the list, so the completion hooks run
        // only once.
        recorder.proxy!!.dispose()
        assertEquals(listOf("attached", "next 1", "dispose", "removed"), recorder.events)
    }

    @Test
    fun disposingTheProxyDisposesUpstream() {
        val subject = PublishSubject.create<Int>()
        val recorder = Recorder()
        // A PublishSubject never completes on its own, so only the proxy's dispose ends this
        // subscription.
        subject.subscribe(recorder)
        recorder.proxy!!.dispose()
        assertTrue(recorder.proxy!!.isDisposed)
        assertEquals(false, subject.hasObservers())
        // Here removed comes before dispose, the reverse of the order seen on completion.
        assertEquals(listOf("attached", "removed", "dispose"), recorder.events)
    }
}
