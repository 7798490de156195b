package com.kk.trackerkt

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.kk.trackerkt.ui.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (`mvn -B -q test -Plaunch`, not part of the test run): the host's part
 * only. With the server stand-in of [AppTest] on 127.0.0.1 as the app's host, it starts the launcher
 * activity, lets the app run, follows each activity the app starts, and prints the visible texts of
 * each screen and saves its screenshot under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher : AppTest() {

    @Test
    fun run() {
        println("[launcher] tracker server stand-in on ${server.baseUrl()}; runtime permissions granted")
        val dir = File("target/screens").apply { mkdirs() }
        var intent: Intent? = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java)
        var screen = 0
        while (intent != null && screen < 20) {
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
                    .setup().get()
            settle(2000)
            val file = File(dir, "%02d-%s.png".format(++screen, activity.javaClass.simpleName))
            screenshot(activity, file)
            println("[launcher] ${activity.javaClass.name}${if (activity.isFinishing) " (finished)" else ""}: ${texts(activity)} -> $file")
            intent = shadowOf(app).nextStartedActivity
        }
    }

    /** Draws the activity's window, dimmed under its dialogs, with the dialogs centred over it. */
    private fun screenshot(activity: Activity, file: File) {
        val roots = windows(activity)
        val decor = roots.first()
        val bitmap = Bitmap.createBitmap(maxOf(decor.width, 1), maxOf(decor.height, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        if (roots.size > 1) canvas.drawColor(0x66000000)
        roots.drop(1).forEach {
            canvas.save()
            canvas.translate((decor.width - it.width) / 2f, (decor.height - it.height) / 2f)
            it.draw(canvas)
            canvas.restore()
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
