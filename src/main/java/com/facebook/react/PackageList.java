package com.facebook.react;

import com.telnotro.rn.esptouch.RNEsptouchPackage;

import java.util.ArrayList;

/**
 * The packages of the app's native libraries, as React Native's autolinking lists them.
 */
public class PackageList {

    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> getPackages() {
        ArrayList<ReactPackage> packages = new ArrayList<>();
        packages.add(new RNEsptouchPackage());
        return packages;
    }
}
