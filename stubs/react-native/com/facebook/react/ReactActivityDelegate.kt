// Stand-in for React Native's ReactActivityDelegate: builds the native modules of the
// application's ReactNativeHost packages, as React Native offers them to JavaScript.
package com.facebook.react

import com.facebook.react.bridge.ReactApplicationContext

open class ReactActivityDelegate(private val activity: ReactActivity, mainComponentName: String?) {

    var currentReactContext: ReactApplicationContext? = null
        private set

    fun onCreate() {
        val host    = (activity.application as ReactApplication).reactNativeHost
        val context = ReactApplicationContext(activity.application)
        for (pkg in host.getPackages()) {
            for (module in pkg.createNativeModules(context)) context.nativeModules[module.getName()] = module
        }
        currentReactContext = context
    }

    fun onDestroy() {
        currentReactContext?.onHostDestroy()
    }
}
