// Stand-in for React Native's defaults package: the old architecture is all the stand-in runs.
package com.facebook.react.defaults

import android.app.Application
import android.content.Context

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost

abstract class DefaultReactNativeHost(application: Application) : ReactNativeHost(application) {
    protected open val isNewArchEnabled: Boolean = false
    protected open val isHermesEnabled: Boolean? = true
}

open class DefaultReactActivityDelegate(activity: ReactActivity, mainComponentName: String, fabricEnabled: Boolean) :
    ReactActivityDelegate(activity, mainComponentName)

object DefaultNewArchitectureEntryPoint {
    val fabricEnabled = false
}

object DefaultReactHost {
    /**
     * Gives an empty ReactHost here; React Native's builds a working host from reactNativeHost's
     * packages.
     */
    fun getDefaultReactHost(context: Context, reactNativeHost: ReactNativeHost): ReactHost = object : ReactHost {}
}
