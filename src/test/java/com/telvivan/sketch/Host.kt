/*
 * Drives MainActivity under Robolectric as Android and the user would. launch resets the shared
 * counters and builds the activity, pick answers the activity-for-result that the upload click
 * starts, and waitUntil advances the main looper so posted work and main-dispatcher coroutines can
 * finish; pickAndWait chains the two.
 */
package com.telvivan.sketch

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.view.View
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/** Plays Android and the user for the tests and StartApp: launches, taps, answers the picker. */
object Host {
    fun launch(): ActivityController<MainActivity> {
        // mOptions and mSaved live outside the activity, so each launch starts them from zero for
        // the tests that assert on them.
        mOptions = 0
        mSaved = 0
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** A photo file: red left half, blue right half, a thick black frame in the middle. */
    fun photo(width: Int, height: Int): File {
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.RED)
        val paint = Paint()
        paint.color = Color.BLUE
        canvas.drawRect(width / 2f, 0f, width.toFloat(), height.toFloat(), paint)
        paint.color = Color.BLACK
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = height / 50f
        canvas.drawRect(width * 0.4f, height * 0.4f, width * 0.6f, height * 0.6f, paint)
        val file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().cacheDir)
        // JPEG quality 95: decoded pixels come back close to, not equal to, the drawn colours.
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file
    }

    /** Taps the upload button and answers the system picker with the photo, or cancels it. */
    fun pick(activity: MainActivity, photo: File?) {
        activity.findViewById<View>(R.id.upload_button).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        // A cancel carries no data intent.
        val data = photo?.let { Intent().setData(Uri.fromFile(it)) }
        val code = if (photo == null) Activity.RESULT_CANCELED else Activity.RESULT_OK
        shadowOf(activity).receiveResult(started.intent, code, data)
    }

    fun pickAndWait(activity: MainActivity, photo: File) {
        pick(activity, photo)
        // A width above zero means the image view has been laid out.
        waitUntil { activity.findViewById<View>(R.id.imageView).width > 0 }
    }

    /** Runs the main looper, as Android would, until the condition holds. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            // After a minute, check throws IllegalStateException, so a hung wait fails the test.
            check(System.currentTimeMillis() < end) { "timed out" }
            // Moves the looper clock 20 ms and runs what is due; the sleep gives background
            // threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    /** Whether the pixel is light grey, as the sketch of a flat area is. */
    fun isLightGrey(c: Int) =
        Color.red(c) > 200 && Math.abs(Color.red(c) - Color.blue(c)) < 20 && Math.abs(Color.red(c) - Color.green(c)) < 20
}
