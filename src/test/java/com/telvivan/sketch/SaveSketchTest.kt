/*
 * Tests saving: pickAndSave picks a photo, sets the fast-save switch, taps a save button and waits
 * for the main screen to return, then checks the toast, the views, the one file in
 * Pictures/sketches-telvivan and its media scan. The tests check the saved size per button, that a
 * narrow photo is sketched only once, and that a tap before any pick saves nothing.
 */
package com.telvivan.sketch

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.Switch
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SaveSketchTest {
    /**
     * The folder StartTest expects the app to create at launch.
     */
    private val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "sketches-telvivan")

    /** Picks the photo, saves it with the given button and switch, returns the file. */
    private fun pickAndSave(activity: MainActivity, button: Int, fast: Boolean, photo: File = Host.photo(4000, 3000)): File {
        Host.pickAndWait(activity, photo)
        activity.findViewById<Switch>(R.id.switchFastSave).isChecked = fast
        activity.findViewById<View>(button).performClick()
        // The upload button coming back marks the end of the save.
        Host.waitUntil { activity.findViewById<View>(R.id.upload_button).visibility == View.VISIBLE }

        assertEquals("Image saved", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.textViewDirectory).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.RelativeLayoutInner).visibility)
        val files = folder.listFiles()!!
        assertEquals(1, files.size)
        // Digit groups of four, two, two, six and three; the name itself is the failure message.
        assertTrue(files[0].name, files[0].name.matches(Regex("sketch-img-\\d{4}-\\d\\d-\\d\\d-\\d{6}-\\d{3}\\.jpg")))
        // Only the saved file goes to the media scanner.
        assertEquals(setOf(files[0].toString()), ShadowMediaScannerConnection.getSavedPaths())
        return files[0]
    }

    @Test
    fun fastSaveWritesSketchAtFastSizeAndRecreationShowsFolder() {
        val controller = Host.launch()
        val file = pickAndSave(controller.get(), R.id.resize_button, true)

        val saved = BitmapFactory.decodeFile(file.path)
        // Same as mFastBitmap of a 4000 × 3000 photo in PickPhotoTest.
        assertEquals(1280, saved.width)
        assertEquals(960, saved.height)
        assertTrue(Host.isLightGrey(saved.getPixel(100, 100)))

        val activity = controller.recreate().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.textViewDirDescr).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.textViewDirectory).visibility)
    }

    @Test
    fun fullSaveWritesSketchAtFullSize() {
        val file = pickAndSave(Host.launch().get(), R.id.resize_button2, false)

        val saved = BitmapFactory.decodeFile(file.path)
        // Same as mYourBitmap of that photo.
        assertEquals(3500, saved.width)
        assertEquals(2625, saved.height)
        assertTrue(Host.isLightGrey(saved.getPixel(200, 200)))
    }

    @Test
    fun fullSaveOfNarrowPhotoSketchesItOnce() {
        // 400 px wide: the thumbnail is not scaled down, and its preview is sketched in strips
        val photo = Host.photo(400, 600)
        val saved = BitmapFactory.decodeFile(pickAndSave(Host.launch().get(), R.id.resize_button2, false, photo).path)

        val once = fSketch(BitmapFactory.decodeFile(photo.path))
        for (y in 0 until 600) {
            // Column 200 runs through the frame; a tolerance of 40 on red absorbs JPEG and
            // rescaling differences.
            assertEquals(Color.red(once.getPixel(200, y)).toFloat(), Color.red(saved.getPixel(200, y)).toFloat(), 40f)
        }
    }

    @Test
    fun clickBeforeImageIsLaidOutSavesNothing() {
        val activity = Host.launch().get()
        activity.findViewById<View>(R.id.resize_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The click gets as far as setting 2%, which an untouched launch does not (see
        // cancelledPickerChangesNothing), but shows no progress bar.
        assertEquals("2%", activity.findViewById<TextView>(R.id.textViewProgress).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.prBarLoading).visibility)
        assertEquals(0, folder.listFiles()!!.size)
        // mSaved stays at the zero that Host.launch set.
        assertEquals(0, mSaved)
    }
}
