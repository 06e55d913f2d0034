package com.ralnono.kaizen.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.ralnono.kaizen.android.ui.activity.SplashScreenActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import portal.Portal
import java.io.File
import java.time.Duration

/**
 * Starts the app as Android would, with Robolectric as the host (README: how to start the app):
 * starts the seeded portal stand-in and points the app at it, launches SplashScreenActivity, runs the main looper past the splash, starts each activity the app
 * asks for, then writes which activity is on screen to target/launch.txt and its picture to
 * target/launch.png. Not part of the test suite (surefire runs only *Test classes).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {

    @Test
    fun launch() {
        Portal.start()
        var onScreen: Activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        while (true) {
            idleUntil(3000) { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            @Suppress("UNCHECKED_CAST")
            val next = Class.forName(intent.component!!.className) as Class<Activity>
            onScreen = Robolectric.buildActivity(next, intent).setup().get()
        }
        idleUntil(1000) { false }

        val root = onScreen.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/launch.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File("target/launch.txt").writeText("On screen: ${onScreen.javaClass.simpleName}\nScreenshot: target/launch.png\n")
    }
}
