// Stand-in for Firebase's com.google.firebase.ktx.Firebase (firebase-common-ktx): the receiver of
// the Kotlin accessors.
package com.google.firebase.ktx

object Firebase
