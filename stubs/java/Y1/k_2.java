// Stand-in: an AdMob ad-overlay listener (library code merged into the app; never run).
package Y1;

public interface k_2 {
    void G2();

    void J1();

    void O1();

    void P1(int reason);

    void T();

    void W();

    void Z1();

    void f();

    void n3();

    void t3();

    void x3();
}
