package com.dorromex.qiyeforandroid

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The README's start command: starts the backend stand-in, launches the app through its launcher
 * intent as Android would, walks the first-run guide, and prints each screen reached with its
 * visible texts, saving a screenshot of it under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {

    @Test
    fun launch() {
        val server = BackendServer.start(0)
        System.setProperty("backend.url", server.url())
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "robolectric-device")
        try {
            var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            var step = 1
            while (intent != null && step <= 3) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<Activity>
                val activity = Robolectric.buildActivity(type, intent).setup().get()
                settle()
                show(activity, step++)
                activity.findViewById<ViewPager>(R.id.guide_vp)?.takeIf { it.isShown }?.let { guide ->
                    // swipe to the last page as a user would
                    while (guide.currentItem < guide.adapter!!.count - 1) {
                        guide.beginFakeDrag()
                        repeat(10) { guide.fakeDragBy(-guide.width / 10f) }
                        guide.endFakeDrag()
                        settle()
                    }
                    show(activity, step++)
                    activity.findViewById<View>(R.id.begin_now_bt)!!.performClick()
                }
                intent = shadowOf(activity).nextStartedActivity
            }
        } finally {
            server.stop()
        }
    }

    /** Lets the app's timers and the server's answers run for a while. */
    private fun settle() {
        repeat(15) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            Thread.sleep(100)
        }
    }

    private fun show(activity: Activity, step: Int) {
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString().trim()
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        val decor = activity.window.decorView
        collect(decor)
        val name = activity.javaClass.simpleName
        println("screen $step: $name")
        println("  texts: " + texts.joinToString(" | "))
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/screens/$step-$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screenshot: $file")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore().run(LaunchApp::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
