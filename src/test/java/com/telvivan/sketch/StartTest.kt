/*
 * Checks the state right after launch: only the upload button shows, the folder text is set but
 * hidden, the sketches folder exists, and the activity holds the banner view.
 */
package com.telvivan.sketch

import android.os.Environment
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import android.widget.TextView

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startShowsMainScreenMakesFolderAndLoadsBanner() {
        val activity = Host.launch().get()

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.upload_button).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.RelativeLayoutInner).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.textViewDirDescr).visibility)
        val directory = activity.findViewById<TextView>(R.id.textViewDirectory)
        assertEquals(View.GONE, directory.visibility)
        // Filled in at launch, though shown only after a save.
        assertEquals("/Pictures/sketches-telvivan/", directory.text.toString())
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        assertTrue(File(pictures, "sketches-telvivan").isDirectory)
        // Must be the very view the layout holds under that id.
        assertSame(activity.findViewById<View>(R.id.google_bottom_main), activity.mGoogleBottomMain)
    }
}
