/*
 * Replaces imagesArray's bitmap at id with its fSketch result, then calls cancel().
 */
package com.telvivan.sketch

fun MainActivity.PresenterSketch.sketchImageAt(id: Int) {
    imagesArray[id] = fSketch(imagesArray[id])
    cancel()
}
