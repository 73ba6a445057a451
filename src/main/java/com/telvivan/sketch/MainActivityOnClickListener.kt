package com.telvivan.sketch

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import java.io.File

/**
 * Keeps the views and target directory captured at construction and passes them, with the clicked
 * view, to handleSketchClick on every click.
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
