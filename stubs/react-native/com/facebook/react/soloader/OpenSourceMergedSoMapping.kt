// Stand-in for React Native's merged library mapping: there is nothing to load on the JVM.
package com.facebook.react.soloader

object OpenSourceMergedSoMapping
