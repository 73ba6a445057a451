// Stand-in for Google's User Messaging Platform (consent), which is not served: the consent update
// succeeds, no form is required, and ads may then be requested. Only the members that the app calls.
package com.google.android.ump

import android.app.Activity
import android.content.Context

class ConsentRequestParameters {
    class Builder {
        fun build() = ConsentRequestParameters()
    }
}

class ConsentInformation {
    private var updated = false

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onUpdated: () -> Unit,
        onFailure: (Any?) -> Unit
    ) {
        updated = true
        onUpdated()
    }

    fun canRequestAds() = updated
}

object UserMessagingPlatform {
    /**
     * Unlike UMP's shared instance, each call returns a fresh, never-updated one.
     */
    fun getConsentInformation(context: Context) = ConsentInformation()

    fun loadAndShowConsentFormIfRequired(activity: Activity, onDismissed: (Any?) -> Unit) = onDismissed(null)
}
