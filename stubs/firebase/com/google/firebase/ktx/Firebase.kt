// Stand-in for the Firebase ktx entry point, whose artifacts the registry does not serve.
// Only what the app calls: the `Firebase` receiver that `Firebase.analytics` hangs on.
package com.google.firebase.ktx

object Firebase
