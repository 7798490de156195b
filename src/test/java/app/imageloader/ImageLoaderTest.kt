/*
 * Checks ImageLoader against Glide: the placeholder is shown before a local file loads, the error
 * image and a start callback come for a missing file, and the registered modules give GlideUrl
 * models an OkHttpUrlLoader. Drawables are told apart by the resource id they were created from.
 */
package app.imageloader

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.kk.framework.core.R
import com.kk.framework.thirdparty.glide.okhttp.OkHttpUrlLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageLoaderTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * With a fixed 48x48 size in its layout params, Glide can size the request without a layout
     * pass.
     */
    private val imageView = ImageView(context).apply { layoutParams = ViewGroup.LayoutParams(48, 48) }
    /**
     * Two different drawables from the core module, so the placeholder and error images can be
     * told apart by resource id.
     */
    private val placeholder = R.drawable.core_ui_ic_password_visibility_off
    private val error = R.drawable.core_ui_ic_password_visibility_on

    private fun resIdOf(drawable: Drawable?) = shadowOf(drawable).createdFromResId

    /**
     * Polls for up to 10 seconds. Each round idles the main looper to run any results posted
     * there, then sleeps so background loads can progress. On timeout it simply returns, and the
     * next assert reports the failure.
     */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun loadsALocalFileAfterShowingThePlaceholder() {
        // The path is relative to the working directory, which is the module directory when the
        // tests run.
        ImageLoader.displayInView(imageView, File("src/main/res/mipmap/core_ui_ic_search.png").absolutePath, placeholder)
        // The placeholder must already be set, before any looper idling.
        assertEquals(placeholder, resIdOf(imageView.drawable))
        waitUntil { resIdOf(imageView.drawable) != placeholder }
        assertTrue(imageView.drawable is BitmapDrawable)
    }

    @Test
    fun showsTheErrorImageWhenTheFileIsMissingAndCallsBack() {
        var started = 0
        ImageLoader.createOptionsInView(imageView, File("missing.png").absolutePath)
            .setPlaceholderId(placeholder).setErrorId(error)
            .setCallback(object : app.imageloader.callback.LoadStartCallback { override fun onStart() { started++ } })
            .load()
        waitUntil { resIdOf(imageView.drawable) == error }
        assertEquals(error, resIdOf(imageView.drawable))
        // onStart is expected exactly once for one load, even though the load fails.
        assertEquals(1, started)
    }

    @Test
    fun glideModulesRouteUrlsThroughTheProjectsOkHttpLoader() {
        // The URL is only matched against the registry and is never fetched.
        val loaders = Glide.get(context).registry.getModelLoaders(GlideUrl("http://127.0.0.1/a.png"))
        assertTrue(loaders.any { it is OkHttpUrlLoader })
    }
}
