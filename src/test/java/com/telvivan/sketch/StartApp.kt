/*
 * Runs the app with no device: each stage waits for layout, then dumps the window as a text tree
 * of shown views and as a PNG; missing system properties end the run early.
 */
package com.telvivan.sketch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The start command (see README), not a test: launches MainActivity under Robolectric, prints the
 * screen and writes it to target/screen-*.png. With -Dphoto=FILE it picks that photo and shows the
 * preview; with -Dsave=fast or -Dsave=full as well it saves the sketch and copies it under target/.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = Host.launch().get()
        // A zero-sized window would make createBitmap in show throw.
        Host.waitUntil { activity.window.decorView.width > 0 }
        show(activity, "main")
        val photo = System.getProperty("photo") ?: return
        Host.pickAndWait(activity, File(photo))
        show(activity, "preview")
        val save = System.getProperty("save") ?: return
        // Only fast turns the switch on; any other value leaves it off.
        activity.findViewById<Switch>(R.id.switchFastSave).isChecked = save == "fast"
        // Always the first save button, with the switch as set above.
        activity.findViewById<View>(R.id.resize_button).performClick()
        Host.waitUntil { activity.findViewById<View>(R.id.upload_button).visibility == View.VISIBLE }
        show(activity, "saved")
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "sketches-telvivan")
        for (file in folder.listFiles()!!) {
            // Overwrites a copy of the same name from an earlier run.
            val copy = file.copyTo(File("target", file.name), true)
            println("saved ${file.name}: ${copy.absolutePath}, ${copy.length()} bytes")
        }
    }

    private fun show(activity: MainActivity, name: String) {
        val root = activity.window.decorView
        println("== screen: $name")
        printViews(root)
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val png = File("target", "screen-$name.png")
        // PNG is lossless; the quality argument is ignored.
        png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("(window written to ${png.absolutePath})")
    }

    private fun printViews(view: View) {
        // isShown is false if the view or any ancestor is hidden, so hidden screens drop out with
        // their children.
        if (!view.isShown) return
        // A view without an id prints an empty name; getResourceEntryName would throw for it.
        val id = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        // Branch order matters: TextView also catches Button and Switch, printing their text;
        // other groups recurse.
        when (view) {
            is TextView -> println("${view.javaClass.simpleName} $id: \"${view.text}\"")
            is ImageView -> println("ImageView $id: ${view.width} x ${view.height}")
            is ViewGroup -> for (i in 0 until view.childCount) printViews(view.getChildAt(i))
            else -> println("${view.javaClass.simpleName} $id")
        }
    }
}
