// Stand-in: an androidx.activity helper (library code merged into the app; never run).
package androidx.activity;

public class l_2 {
    public static void a(l_2 owner) {}
}
