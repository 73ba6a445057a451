/*
 * On the IO dispatcher, stores the picked image's URI and calls fSetImage, then applies fSketch to
 * thumbnail directly when it is under 250 rows tall, otherwise starts corTh.
 */
package com.telvivan.sketch

import android.widget.TextView
import androidx.activity.result.ActivityResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.doInBgSelect(result: ActivityResult?, textViewProgress: TextView) =
    withContext(Dispatchers.IO) {
        imageUri = result!!.data!!.data!!
        fSetImage()
        if (thumbnail.height < 250) {

            thumbnail = fSketch(thumbnail)
        } else {
            // если изображение большое, запускаем в другом потоке
            val pTh = MainActivity.corTh()
            pTh.execute(textViewProgress)
            // join() suspends here until jobTh completes, so this function returns only
            // afterwards.
            pTh.jobTh.join()
        }
    }
