// Stand-in for React Native's ReactApplication, ReactHost and ReactNativeHost (no JavaScript engine).
package com.facebook.react

import android.app.Application

interface ReactApplication {
    val reactNativeHost: ReactNativeHost
    val reactHost: ReactHost?
}

interface ReactHost

abstract class ReactNativeHost(application: Application) {
    abstract fun getPackages(): List<ReactPackage>
    open fun getJSMainModuleName(): String = "index.android"
    abstract fun getUseDeveloperSupport(): Boolean
}
