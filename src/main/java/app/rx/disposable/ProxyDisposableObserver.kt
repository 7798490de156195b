package app.rx.disposable

import androidx.annotation.CallSuper

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 一个不安全的Observer，因为它提供了`Disposable`的引用
 *
 */
abstract class ProxyDisposableObserver<T> : Observer<T> {
    /**
     * Disposable，不可显现.
     */
    private lateinit var disposableProxy: Disposable

    /**
     * Disposable，这是对代理的底层强引用.
     */
    private lateinit var disposableOriginal: Disposable

    /**
     * Guards onProxyDispose so it runs at most once, whichever comes first: completion, error or
     * disposal of the proxy.
     */
    private var disposed = false

    // Called when the source completes.
    @CallSuper
    override fun onComplete() {
        disposeOnce()
    }

    // Called on subscription with the upstream disposable.
    final override fun onSubscribe(disposable: Disposable) {
        // The proxy reads this field on every call, so if onSubscribe() runs again an older proxy acts on
        // the newer disposable.
        disposableOriginal = disposable

        /* PUBLIC 可以对disposable一次性引用并保持不变
         * 所以创建一个未被删除的Disposable，这里就是对disposableOriginal的引用.
         */
        disposableProxy = object : Disposable {
            override fun isDisposed(): Boolean {
                return disposableOriginal.isDisposed
            }

            override fun dispose() {
                //strong ref
                disposableOriginal.dispose()
                // onProxyRemoved runs only when the proxy itself is disposed, never on completion
                // or error, and always before onProxyDispose.
                onProxyRemoved(this)
                disposeOnce()
            }
        }

        // Subclasses get only the proxy, so every disposal they trigger also runs the removal and
        // once-only dispose hooks.
        onProxyAttached(disposableProxy)
    }

    // Called when the source fails.
    @CallSuper
    override fun onError(e: Throwable) {
        disposeOnce()
    }

    /**
     * 移除DisposableProxy.
     */
    protected open fun onProxyRemoved(disposable: Disposable) {}

    /**
     * Dispose disposableProxy.
     *
     * This method is called once, on completion, on error
     * or when the disposableProxy is disposed.
     *
     * The disposableProxy can be disposed without released,
     * so must be very careful to do something after its disposal,
     * for such cases, you should override `onProxyRemoved`.
     */
    protected open fun onProxyDispose(disposable: Disposable) {}

    /**
     * Attach disposableProxy.
     *
     * This method will be called everytime to refresh a new disposableProxy.
     */
    protected open fun onProxyAttached(disposable: Disposable) {}

    /**
     * Calls `onProxyDispose` once.
     */
    private fun disposeOnce() {
        // disposed is never reset, so after a later onSubscribe() a new proxy is attached but onProxyDispose
        // does not run again.
        if (!disposed) {
            disposed = true
            onProxyDispose(disposableProxy)
        }
    }
}
