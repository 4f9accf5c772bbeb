// Stand-in for React Native's ViewManager: the stand-in renders nothing.
package com.facebook.react.uimanager

abstract class ViewManager<T, C>
