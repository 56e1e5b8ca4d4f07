// Stand-in: the UMP consent SDK's task that preloads the next privacy-options form (kind 4) after
// one was shown. The stand-in loads no form.
package B2;

public final class d implements Runnable {
    public final int kind;
    public final E2.l_2 loader;

    public d(int kind, E2.l_2 loader) {
        this.kind = kind;
        this.loader = loader;
    }

    @Override
    public void run() {
        // Nothing to load: the stand-in has no form.
    }
}
