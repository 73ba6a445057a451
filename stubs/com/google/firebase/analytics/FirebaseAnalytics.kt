// Stand-in for Firebase Analytics, which is not served: the type that Firebase.analytics returns.
package com.google.firebase.analytics

class FirebaseAnalytics
