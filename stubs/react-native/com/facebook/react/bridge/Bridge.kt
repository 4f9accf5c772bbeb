// Stand-in for React Native's bridge: the modules' context, their base class and lifecycle.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

interface NativeModule {
    fun getName(): String
}

abstract class ReactContextBaseJavaModule(val reactApplicationContext: ReactApplicationContext) : NativeModule

@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod

interface LifecycleEventListener {
    fun onHostResume()
    fun onHostPause()
    fun onHostDestroy()
}

class ReactApplicationContext(base: Context) : ContextWrapper(base) {

    /** The native modules by getName(), as JavaScript sees them. */
    val nativeModules = LinkedHashMap<String, NativeModule>()

    private val listeners = mutableListOf<LifecycleEventListener>()

    fun addLifecycleEventListener(listener: LifecycleEventListener) {
        listeners.add(listener)
    }

    fun onHostDestroy() {
        for (listener in listeners) listener.onHostDestroy()
    }
}
