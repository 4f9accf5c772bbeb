// Stand-in for React Native's arguments and promises: values stay in plain Java collections.
package com.facebook.react.bridge

import java.util.concurrent.CompletableFuture

class WritableMap : LinkedHashMap<String, Any?>() {
    fun putBoolean(key: String, value: Boolean) { put(key, value) }
    fun putInt(key: String, value: Int) { put(key, value) }
    fun putString(key: String, value: String?) { put(key, value) }
    fun putArray(key: String, value: WritableArray?) { put(key, value) }
}

class WritableArray : ArrayList<Any?>() {
    fun pushMap(map: WritableMap?) { add(map) }
}

object Arguments {
    @JvmStatic fun createMap() = WritableMap()
    @JvmStatic fun createArray() = WritableArray()
}

interface Promise {
    fun resolve(value: Any?)
    fun reject(code: String, message: String?, throwable: Throwable?)
}

/** The promise that JavaScript's call hands in; the caller reads what it settles to. */
class PromiseImpl : Promise {
    val result = CompletableFuture<Any?>()
    override fun resolve(value: Any?) { result.complete(value) }
    override fun reject(code: String, message: String?, throwable: Throwable?) {
        result.completeExceptionally(Exception("$code: $message", throwable))
    }
}
