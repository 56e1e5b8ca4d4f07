// Stand-in: the UMP consent SDK's provider of one registry component.
package E2;

public interface Q_2 {
    Object a();
}
