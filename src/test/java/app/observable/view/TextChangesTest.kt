/*
 * Checks that textChanges() on an EditText first emits the text already set, then each later
 * change, and stops once its subscription is disposed.
 */
package app.observable.view

import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextChangesTest {
    @Test
    fun emitsTheCurrentTextThenEachChangeUntilDisposed() {
        val editText = EditText(RuntimeEnvironment.getApplication())
        editText.setText("a")
        val seen = mutableListOf<String>()
        val disposable = editText.textChanges().subscribe { seen += it.toString() }
        editText.setText("ab")
        disposable.dispose()
        // This text is set after dispose, so "abc" must not reach the list.
        editText.setText("abc")
        assertEquals(listOf("a", "ab"), seen)
    }
}
