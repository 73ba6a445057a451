// Stand-in for Firebase Analytics, which is not served: it records nothing. Only the members that
// the app calls: Firebase.analytics and the FirebaseAnalytics type.
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

private val instance = FirebaseAnalytics()

val Firebase.analytics: FirebaseAnalytics
    get() = instance
