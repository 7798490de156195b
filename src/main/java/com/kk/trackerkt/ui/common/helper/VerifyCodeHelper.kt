/*
 * Drives a verify-code request button. bind() stores the views and the type, and each click or
 * requestCode call asks UserManagerViewModel for a code and reacts to the observed CResult.
 * Success starts a one-second countdown on the button, cancellation asks the user to confirm a
 * retry, and other failures either show a toast or pass the account to codeListener.
 * countdownDisposable is the shared state: non-null while a countdown runs, cleared when it ends,
 * and disposed when the lifecycle owner is destroyed. bind() must run before requestCode, since
 * the views are lateinit.
 */
package com.kk.trackerkt.ui.common.helper

import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.kk.android.tracker.jllt.R
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.UserManagerViewModel
import app.log.withTag
import app.device.probe.KeyboardUtils
import app.view.setDebounceClickListener
import app.rx.disposable.ProxyDisposableObserver
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import java.util.concurrent.TimeUnit

class VerifyCodeHelper(
    private val lifecycleOwner: LifecycleOwner,
    private val fragmentManager: FragmentManager,
    private val userManagerViewModel: UserManagerViewModel
) : LifecycleEventObserver {
    private var codeListener: ((String) -> Unit)? = null
    private lateinit var contentContainer: ViewGroup
    private lateinit var accountTextView: TextView
    private lateinit var requestCodeButton: TextView
    private var requestType = 0
    private var countdownDisposable: Disposable? = null

    init {
        // Registers at construction so ON_DESTROY reaches onStateChanged without callers wiring it
        // up.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    fun getCodeListener(): ((String) -> Unit)? {
        return codeListener
    }

    fun bind(container: ViewGroup, accountTv: TextView, requestCodeBtn: TextView, type: Int) {
        contentContainer = container
        accountTextView = accountTv
        requestCodeButton = requestCodeBtn
        requestType = type

        // Clicks always count as retries and use the type given to bind; the keyboard is hidden
        // first.
        requestCodeBtn.setDebounceClickListener {
            KeyboardUtils.hideKeyboardInView(requestCodeButton)
            requestCode(true, requestType)
        }
    }

    fun isCountingDown(): Boolean {
        return countdownDisposable != null
    }

    fun requestCode(isRetry: Boolean, type: Int) {
        // Trimmed, so the same account string goes to the request and to codeListener.
        val account = accountTextView.text.toString().trim()
        // Stays disabled until the code is sent and through the countdown; every other result
        // re-enables it.
        requestCodeButton.isEnabled = false

        userManagerViewModel.queryVerifyCode(account, type, isRetry)
            .observe(lifecycleOwner, Observer { result: CResult<Int> ->
                ResultFeedback.showStatusView(result, contentContainer)

                // A successful result carries the countdown length in seconds.
                if (result.isSuccess()) {
                    startCountdown(result.data)
                } else if (result.isCancelled()) {
                    requestCodeButton.isEnabled = true
                    showVerification(type)
                } else {
                    requestCodeButton.isEnabled = true

                    // With a listener, expired or retryable results hand the account to it instead
                    // of showing a toast. Without one, every other failure shows a toast.
                    codeListener?.let { listener ->
                        if (result.isExpired || result.isRetryable) {
                            listener.invoke(account)
                        } else {
                            ResultFeedback.showResultToast(result)
                        }
                    } ?: run {
                        ResultFeedback.showResultToast(result)
                    }
                }
            })
    }

    fun setCodeListener(listener: ((String) -> Unit)?) {
        codeListener = listener
    }

    private fun showVerification(type: Int) {
        // One callback only re-enables the button; the other repeats the request with isRetry
        // false and the same type.
        DialogHelper.showCancelConfirmDialog(
            fragmentManager,
            { requestCodeButton.isEnabled = true },
            { requestCode(false, type) })
    }

    private fun startCountdown(seconds: Int) {
        // Drops any running countdown before starting a new one, so only one countdown ticks the
        // button.
        countdownDisposable?.takeIf { !it.isDisposed }?.dispose()
        countdownDisposable = null

        val context = requestCodeButton.context
        // Captured before the countdown rewrites the text, so it can be restored when the
        // countdown is disposed.
        val buttonText = requestCodeButton.text.toString()
        val format = context.getString(R.string.verify_code_resend_count_down)

        // Emits 0 at once and then one value every second, seconds + 1 values in all. With 60, the
        // button shows 60 down to 0 and then the stream completes.
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(seconds.toLong() + 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ProxyDisposableObserver<Long>() {
                override fun onProxyAttached(disposable: Disposable) {
                    countdownDisposable = disposable
                    requestCodeButton.isEnabled = false
                }

                override fun onProxyDispose(disposable: Disposable) {
                    countdownDisposable = null
                    // Re-enabled only if an account has been typed.
                    requestCodeButton.isEnabled = accountTextView.text.isNotEmpty()
                    requestCodeButton.text = buttonText
                }

                override fun onNext(t: Long) {
                    val remainingSeconds = seconds - t
                    // remainingSeconds is a Long, so the format's placeholder must accept one.
                    // Locale.US keeps ASCII digits whatever the device locale.
                    requestCodeButton.text = String.format(Locale.US, format, remainingSeconds)
                }
            })
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_DESTROY -> {
                // Disposing here stops ticks once the owner is destroyed; all other events are
                // ignored.
                countdownDisposable?.takeIf { !it.isDisposed }?.also {
                    withTag(TAG).debug("stopping countdown")
                    it.dispose()
                }
                countdownDisposable = null
            }
            else -> {}
        }
    }

    companion object {
        private val TAG = "UI-" + VerifyCodeHelper::class.java.simpleName
    }
}
