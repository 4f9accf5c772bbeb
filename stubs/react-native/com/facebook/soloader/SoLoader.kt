// Stand-in for SoLoader: there are no native libraries to load on the JVM.
package com.facebook.soloader

import android.content.Context

object SoLoader {
    @JvmStatic
    fun init(context: Context, mapping: Any) {
    }
}
