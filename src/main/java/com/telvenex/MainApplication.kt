/*
 * Application that sets up the React Native host used by MainActivity. The host uses the
 * autolinked packages plus SharedPrefsPackage, with Hermes on and the new architecture and
 * developer support off.
 */
package com.telvenex

import android.app.Application

import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader

class MainApplication : Application(), ReactApplication {

    override val reactNativeHost: ReactNativeHost = object : DefaultReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> {
            return PackageList(this).packages.also {
                // Adding SharedPrefsPackage to this list is what exposes SharedPrefsModule to
                // JavaScript.
                it.add(SharedPrefsPackage())
            }
        }
        override fun getJSMainModuleName(): String = "index"
        override fun getUseDeveloperSupport(): Boolean = false
        override val isNewArchEnabled: Boolean = false
        override val isHermesEnabled: Boolean = true
    }

    override val reactHost: ReactHost
        get() = DefaultReactHost.getDefaultReactHost(applicationContext, reactNativeHost)

    override fun onCreate() {
        super.onCreate()
        // SoLoader is initialized with the merged library mapping before any React Native native
        // code loads.
        SoLoader.init(this, OpenSourceMergedSoMapping)
    }
}
