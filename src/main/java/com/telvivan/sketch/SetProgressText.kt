/*
 * Replaces the given TextView's text with the string s.
 */
package com.telvivan.sketch

import android.widget.TextView

fun setProgressText(
    textViewP: TextView,
    s: String,
) {
    textViewP.text = s
}
