/*
 * Emits a TextView's text: the current text on subscription, then the live CharSequence on every
 * onTextChanged. Each subscriber gets its own TextWatcher, which is also its disposable. Disposing
 * it removes that watcher from the view.
 */
package app.observable.view

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import app.observable.InitialValueObservable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

class TextViewTextObservable(
    private val view: TextView
) : InitialValueObservable<CharSequence>() {
    override fun getInitialValue(): CharSequence = view.text

    override fun subscribeListener(observer: Observer<in CharSequence>) {
        TextWatcherListener(view, observer).apply {
            observer.onSubscribe(this)
            view.addTextChangedListener(this)
        }
    }

    private class TextWatcherListener(
        private val view: TextView,
        private val observer: Observer<in CharSequence>
    ) : MainThreadDisposable(),TextWatcher {

        override fun onDispose() {
            view.removeTextChangedListener(this)
        }

        override fun afterTextChanged(s: Editable) =Unit

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // The isDisposed check drops changes that arrive after dispose was requested but
            // before the watcher is removed.
            if (!isDisposed) observer.onNext(s)
        }

    }
}
