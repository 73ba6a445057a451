/*
 * Turns a bitmap into a grey sketch with three passes over one pixel array: luma grey, a separable
 * box blur of the inverted grey, then a colour dodge per pixel. It keeps no state, so strips of
 * one photo can be sketched apart.
 */
package com.telvivan.sketch

import android.graphics.Bitmap
import android.graphics.Color

// How far the blur looks from a pixel. Strips overlap by 9 rows (the reserve of splitImage and
// mergeImage), so a photo sketched in strips and merged equals the photo sketched whole.
private const val blurRadius = 9

/**
 * Pencil sketch of bmp as a new bitmap of the same size: the grey image, colour-dodged with its
 * blurred inverse, so flat areas turn near white and edges and outlines stay dark.
 */
fun fSketch(bmp: Bitmap): Bitmap {
    val w = bmp.width
    val h = bmp.height
    val pixels = IntArray(w * h)
    bmp.getPixels(pixels, 0, w, 0, 0, w, h)

    // Integer luma weights summing to 1000, so white gives 255 and black 0; alpha is dropped.
    val grey = IntArray(w * h) {
        val c = pixels[it]
        (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000
    }

    // box blur of the inverted grey image, first along the rows, then along the columns;
    // pixels past an edge repeat the edge
    val rowBlur = IntArray(w * h)
    for (y in 0 until h) {
        for (x in 0 until w) {
            var sum = 0
            for (d in -blurRadius..blurRadius) {
                sum += 255 - grey[y * w + (x + d).coerceIn(0, w - 1)]
            }
            rowBlur[y * w + x] = sum
        }
    }
    val area = (2 * blurRadius + 1) * (2 * blurRadius + 1)
    for (y in 0 until h) {
        for (x in 0 until w) {
            var sum = 0
            for (d in -blurRadius..blurRadius) {
                sum += rowBlur[(y + d).coerceIn(0, h - 1) * w + x]
            }
            // The column pass adds 19 row sums of 19 values each, so dividing by 19 × 19 = 361
            // gives the mean.
            val blur = sum / area
            val g = grey[y * w + x]
            // A flat area of grey g has blur 255 − g, so v = g·255/g = 255; a blur of 255 would
            // divide by zero here.
            val v = if (blur >= 255) 255 else minOf(255, g * 255 / (255 - blur))
            pixels[y * w + x] = Color.rgb(v, v, v)
        }
    }

    val sketch = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    sketch.setPixels(pixels, 0, w, 0, 0, w, h)
    return sketch
}
