/*
 * Forwards callbacks from five listener interfaces to the delegate held in the matching field,
 * doing nothing when that field is null. Every method reads its field once into a local before the
 * null check, so a delegate cleared after the check is still called once. Some forwards are
 * synchronized on this instance and others are not, so only the synchronized ones wait on each
 * other.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;

public class ll implements W1.a_2, D9, Y1.k_2, E9, Y1.b_2 {
    /**
     * Delegate for y().
     */
    public W1.a_2 t;
    /**
     * Delegate for C(Bundle, String).
     */
    public D9 u;
    /**
     * Delegate for most callbacks here: G2, J1, O1, P1, T, W, Z1, f, n3, t3 and x3.
     */
    public Y1.k_2 v;
    /**
     * Delegate for k0(String, String).
     */
    public E9 w;
    /**
     * Delegate for i().
     */
    public Y1.b_2 x;

    @Override
    public final synchronized void C(Bundle a, String str) {
        D9 listener = this.u;
        if (listener != null) {
            listener.C(a, str);
        }
    }

    @Override
    public final void G2() {
        Y1.k_2 listener = this.v;
        if (listener != null) {
            listener.G2();
        }
    }

    @Override
    public final synchronized void J1() {
        Y1.k_2 listener = this.v;
        if (listener != null) {
            listener.J1();
        }
    }

    @Override
    public final void O1() {
        Y1.k_2 listener = this.v;
        if (listener != null) {
            listener.O1();
        }
    }

    @Override
    public final synchronized void P1(int i) {
        Y1.k_2 listener = this.v;
        if (listener != null) {
            listener.P1(i);
        }
    }

    @Override
    public final synchronized void T() {
        Y1.k_2 listener = this.v;
        if (listener != null) {
            listener.T();
        }
    }

    @Override
    public final void W() {
        Y1.k_2 listener = this.v;
        if (listener != null) {
            listener.W();
        }
    }

    @Override
    public final synchronized void Z1() {
        Y1.k_2 listener = this.v;
        if (listener != null) {
            listener.Z1();
        }
    }

    @Override
    public final synchronized void f() {
        Y1.k_2 listener = this.v;
        if (listener != null) {
            listener.f();
        }
    }

    @Override
    public final synchronized void i() {
        Y1.b_2 listener = this.x;
        if (listener != null) {
            listener.i();
        }
    }

    @Override
    public final synchronized void k0(String str, String str2) {
        E9 listener = this.w;
        if (listener != null) {
            listener.k0(str, str2);
        }
    }

    @Override
    public final synchronized void n3() {
        Y1.k_2 listener = this.v;
        if (listener != null) {
            listener.n3();
        }
    }

    @Override
    public final void t3() {
        Y1.k_2 listener = this.v;
        if (listener != null) {
            listener.t3();
        }
    }

    @Override
    public final void x3() {
        Y1.k_2 listener = this.v;
        if (listener != null) {
            listener.x3();
        }
    }

    @Override
    public final synchronized void y() {
        W1.a_2 listener = this.t;
        if (listener != null) {
            listener.y();
        }
    }
}
