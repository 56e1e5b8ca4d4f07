/*
 * Mutable holder of two longs and a float; the no-argument constructor presets large negative
 * values, while the int one leaves all zero.
 */
package com.google.android.gms.internal.ads;

public final class lI {
    public long a;
    public float b;
    public long c;

    public lI() {
        this.a = -9223372036854775807L;
        this.b = -3.4028235E38f;
        this.c = -9223372036854775807L;
    }

    public lI(int i) {
    }
}
