package com.telnotro.rn.esptouch;

public final class R {
    private R() {
    }
}
