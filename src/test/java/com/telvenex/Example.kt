package com.telvenex

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The README's example, not a test: starts the app under Robolectric and prints what it does. */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val modules  = activity.reactActivityDelegate.currentReactContext!!.nativeModules
        println("Native modules offered to JavaScript: ${modules.keys}")
    }
}
