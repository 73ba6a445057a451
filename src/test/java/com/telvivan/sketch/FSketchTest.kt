/*
 * Tests fSketch alone and through the strip pipeline, where splitImage, corArraySketch and
 * mergeImage must rebuild the exact pixels of a whole-image sketch.
 */
package com.telvivan.sketch

import android.graphics.Bitmap
import android.graphics.Color
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class FSketchTest {
    private fun pixels(bmp: Bitmap): IntArray {
        val pixels = IntArray(bmp.width * bmp.height)
        bmp.getPixels(pixels, 0, bmp.width, 0, 0, bmp.width, bmp.height)
        return pixels
    }

    @Test
    fun sketchInTwentyStripsEqualsSketchOfWhole() {
        // A fixed seed gives the same noise, and so the same expected array, on every run.
        val random = Random(7)
        val bmp = Bitmap.createBitmap(90, 413, Bitmap.Config.ARGB_8888)
        bmp.setPixels(IntArray(90 * 413) { Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)) }, 0, 90, 0, 0, 90, 413)
        val whole = pixels(fSketch(bmp))

        val split = MainActivity.splitImage()
        // 9 matches blurRadius, the overlap each strip needs for its edge rows to blur as they do
        // in the whole image.
        split.execute(bmp, 9)
        runBlocking { split.jobSplit.join() }
        val sketch = MainActivity.corArraySketch()
        val progress = TextView(RuntimeEnvironment.getApplication())
        sketch.execute(progress)
        // Polled with the main looper running, unlike the runBlocking joins around it.
        Host.waitUntil { sketch.jobArraySketch.isCompleted }
        val merge = MainActivity.mergeImage()
        merge.execute(bmp, 9)
        runBlocking { merge.jobMerge.join() }

        assertEquals("99%", progress.text.toString())
        // The merged strips end up in bmp itself.
        assertArrayEquals(whole, pixels(bmp))
    }

    @Test
    fun flatAreaTurnsWhiteAndDarkLineStaysDark() {
        val bmp = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)
        bmp.eraseColor(Color.rgb(200, 120, 40))
        for (y in 0 until 40) bmp.setPixel(30, y, Color.BLACK)

        val sketch = fSketch(bmp)

        assertEquals(60, sketch.width)
        assertEquals(40, sketch.height)
        // Flat grey is (299·200 + 587·120 + 114·40)/1000 = 134; at x = 5 the box misses the line,
        // so blur = 121 and v = 134·255/134 = 255.
        assertTrue(Host.isLightGrey(sketch.getPixel(5, 20)))
        // Grey 0 makes the dodge 0 whatever the blur.
        assertEquals(Color.BLACK, sketch.getPixel(30, 20))
    }
}
