/*
 * Extension that exposes a TextView's text as an observable emitting the current text, then each
 * edit.
 */
package app.observable.view

import android.widget.TextView
import androidx.annotation.CheckResult
import app.observable.InitialValueObservable

@CheckResult
fun TextView.textChanges(): InitialValueObservable<CharSequence> = TextViewTextObservable(this)
