/*
 * Adapts b's b_2 answer back to b itself: the int code is never looked at, and only the value
 * reaches b.驶(String).
 */
package com.vivo.unionsdk.a;

/**
 * Takes the verification's answer and has b post it to the waiting callbacks.
 */
class c implements b.b_2 {
    private final b 驶;

    c(b manager) {
        this.驶 = manager;
    }

    @Override
    public void 驶(int code, String value) {
        this.驶.驶(value);
    }
}
