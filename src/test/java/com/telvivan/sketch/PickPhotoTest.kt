/*
 * Tests the pick path end to end: Host answers the picker, then each test reads the views and the
 * top-level bitmaps left behind (thumbnail, mYourBitmap, mFastBitmap, imageUri). Together they fix
 * the size limits, the one-piece and strip sketch of the thumbnail, cancel, and activity
 * recreation.
 */
package com.telvivan.sketch

import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PickPhotoTest {
    /**
     * Throws ClassCastException unless the image view holds a BitmapDrawable.
     */
    private fun shownBitmap(activity: MainActivity) =
        (activity.findViewById<ImageView>(R.id.imageView).drawable as BitmapDrawable).bitmap

    @Test
    fun pickedPhotoShowsSketchedThumbnailOnOptionsScreen() {
        val activity = Host.launch().get()
        Host.pickAndWait(activity, Host.photo(800, 300))

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.RelativeLayoutInner).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.upload_button).visibility)
        val shown = shownBitmap(activity)
        // The view shows the top-level thumbnail object itself.
        assertSame(thumbnail, shown)
        assertEquals(500, shown.width)
        // The thumbnail fits 500 × 700: 300·500/800 = 187.5, kept as 187.
        assertEquals(187, shown.height)
        // red in the photo, near white in the sketch
        assertTrue(Host.isLightGrey(shown.getPixel(50, 50)))
        assertEquals("2%", activity.findViewById<TextView>(R.id.textViewProgress).text.toString())
    }

    @Test
    fun tallThumbnailIsSketchedInStrips() {
        val activity = Host.launch().get()
        Host.pickAndWait(activity, Host.photo(600, 1000))

        val shown = shownBitmap(activity)
        // Width 500 would make the height 833, over 700, so height 700 sets the width to
        // 600·700/1000 = 420.
        assertEquals(420, shown.width)
        assertEquals(700, shown.height)
        assertTrue(Host.isLightGrey(shown.getPixel(50, 50)))
        assertEquals("99%", activity.findViewById<TextView>(R.id.textViewProgress).text.toString())
    }

    @Test
    fun setImageLimitsSizesOfLandscapeAndPortraitPhotos() {
        val activity = Host.launch().get()
        // Full and fast bitmaps cap the long side at 3500 and 1280; the thumbnail caps width at
        // 500 and height at 700, so portrait gives 500 × 666.
        for ((w, h, sizes) in listOf(
            Triple(4000, 3000, listOf(3500, 2625, 1280, 960, 500, 375)),
            Triple(3000, 4000, listOf(2625, 3500, 960, 1280, 500, 666)))) {
            // imageUri is top-level, so fSetImage runs without the picker.
            imageUri = Uri.fromFile(Host.photo(w, h))
            activity.fSetImage()
            assertEquals(sizes, listOf(mYourBitmap.width, mYourBitmap.height, mFastBitmap.width,
                mFastBitmap.height, thumbnail.width, thumbnail.height))
        }
    }

    @Test
    fun sampledDecodeHalvesLargePhoto() {
        val activity = Host.launch().get()
        // 4000 × 3000 asked to fit 2500 × 2500 comes back halved on each side.
        val bmp = activity.decodeSampledBitmapFromUri(activity, Uri.fromFile(Host.photo(4000, 3000)), 2500, 2500)!!
        assertEquals(2000, bmp.width)
        assertEquals(1500, bmp.height)
    }

    @Test
    fun cancelledPickerChangesNothing() {
        val activity = Host.launch().get()
        Host.pick(activity, null)

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.upload_button).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.RelativeLayoutInner).visibility)
        assertEquals("", activity.findViewById<TextView>(R.id.textViewProgress).text.toString())
        // Still the zero that Host.launch set.
        assertEquals(0, mOptions)
    }

    @Test
    fun recreatedActivityShowsOptionsScreenAgain() {
        val controller = Host.launch()
        Host.pickAndWait(controller.get(), Host.photo(400, 200))
        val shown = thumbnail

        // recreate builds a new activity; thumbnail outlives it, so the same bitmap object is
        // shown again.
        val activity = controller.recreate().get()

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.RelativeLayoutInner).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.upload_button).visibility)
        assertSame(shown, shownBitmap(activity))
    }
}
