/*
 * Runs the pick's work as one coroutine on the main dispatcher under this object's own Job: show
 * the loading views, run doInBgSelect, then open the options screen.
 */
package com.telvivan.sketch

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * The pick's counterpart of SaveImagePresenter: decodes and sketches the picked photo in the
 * background (doInBgSelect), then shows the sketched thumbnail on the options screen.
 */
class corSelectImage(
    private val activity: MainActivity,
    private val textViewProgress: TextView,
    private val result: ActivityResult?,
) : CoroutineScope {

    /**
     * Parent of what execute launches; once it is cancelled, new launches on this scope start
     * already cancelled.
     */
    private var jobSelect: Job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + jobSelect

    fun cancel() {
        jobSelect.cancel()
    }

    fun execute(): Job = launch {
        onPreExecute()
        // onPostExecute runs only after doInBgSelect returns, in order on this one coroutine.
        activity.doInBgSelect(result, textViewProgress)
        onPostExecute()
        cancel()
        jobSelect.join()
    }

    private fun onPreExecute() {
        activity.findViewById<ProgressBar>(R.id.prBarLoading).visibility = View.VISIBLE
        textViewProgress.visibility = View.VISIBLE
    }

    private fun onPostExecute() {
        activity.fShowOptions()
    }
}
