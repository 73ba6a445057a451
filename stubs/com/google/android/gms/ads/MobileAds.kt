// Stand-in for the Google Mobile Ads SDK, which is not served: it loads no ads. Only the members
// that the app calls: MobileAds.initialize, AdRequest.Builder().build(), AdView and AdView.loadAd.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Unlike the SDK, initialize runs the listener at once.
 */
object MobileAds {
    fun initialize(context: Context, listener: () -> Unit) = listener()
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

/** The banner's place in a layout; it stays empty. */
class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(request: AdRequest) {}
}
