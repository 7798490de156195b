/*
 * Lets an EditText apply the input restriction held in DisplayFormatter to itself.
 */
package com.kk.trackerkt.ui.extensions

import android.widget.EditText

import com.kk.trackerkt.ui.device.status.DisplayFormatter

fun EditText.applyUserNameFilter() {
    DisplayFormatter.restrictInput(this)
}
