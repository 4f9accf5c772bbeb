/*
 * Checks that launching MainActivity offers exactly RNEsptouch and then SharedPrefsModule to
 * JavaScript, in that order.
 */
package com.telvenex

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launchingMainActivityRegistersBothNativeModules() {
        assertEquals(listOf("RNEsptouch", "SharedPrefsModule"), Host.startApp().keys.toList())
    }
}
