package com.telvenex

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launchingMainActivityRegistersBothNativeModules() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val modules  = activity.reactActivityDelegate.currentReactContext!!.nativeModules
        assertEquals(listOf("RNEsptouch", "SharedPrefsModule"), modules.keys.toList())
    }
}
