// Stand-in: the UMP consent SDK's ConsentRequestParameters (the defaults: no debug settings).
package I2;

public final class D_2 {
}
