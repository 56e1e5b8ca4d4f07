/*
 * Immutable pair of non-negative longs with value equality; the constructor passes both sign
 * checks to Um.l before storing, and c holds the shared (0, 0) pair.
 */
package com.google.android.gms.internal.ads;

public final class II {
    public static final II c;
    public final long a;
    public final long b;

    public II(long j, long j2) {
        Um.l(j >= 0);
        Um.l(j2 >= 0);
        this.a = j;
        this.b = j2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && II.class == obj.getClass()) {
            II other = (II) obj;
            return this.a == other.a && this.b == other.b;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Only the low 32 bits of each field enter the hash, so pairs that differ only in high
        // bits collide, e.g. (1L << 32, 0) and (0, 0) both hash to 0.
        return ((int) this.a) * 31 + ((int) this.b);
    }

    static {
        II zero = new II(0L, 0L);
        new II(Long.MAX_VALUE, Long.MAX_VALUE);
        new II(Long.MAX_VALUE, 0L);
        new II(0L, Long.MAX_VALUE);
        c = zero;
    }
}
