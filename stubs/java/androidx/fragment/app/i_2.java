// Stand-in: AndroidX Fragment DefaultSpecialEffectsController (library code merged into the app; never run).
package androidx.fragment.app;

public class i_2 {}
