/*
 * Wraps the views, the directory and the activity into one click listener, and sends every click
 * through handleSketchClick to the activity's fRsButtonClick, which receives the same values each
 * time.
 */
package com.telvivan.sketch

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import java.io.File

/**
 * The constructor properties are only passed along unchanged on every click; the listener keeps no
 * other state.
 */
class MainActivityOnClickListener(
    val textView: TextView,
    val activity: MainActivity,
    val layout: RelativeLayout,
    val progressBar: ProgressBar,
    val switchView: Switch,
    val directory: File,
    val button: Button,
    val directoryText: TextView,

    ) : View.OnClickListener {
    override fun onClick(view: View) {
        // The activity ends up both as the receiver of fRsButtonClick and as its second argument.
        handleSketchClick(
            textView,
            activity,
            layout,
            progressBar,
            switchView,
            directory,
            button,
            directoryText,
            view
        )
    }
}

/** The save buttons' click: the clicked view is not needed, as both buttons save the same way. */
fun handleSketchClick(
    textView: TextView,
    activity: MainActivity,
    layout: RelativeLayout,
    progressBar: ProgressBar,
    switchView: Switch,
    directory: File,
    button: Button,
    directoryText: TextView,
    view: View
) = activity.fRsButtonClick(textView, activity, layout, progressBar, switchView, directory, button, directoryText)
