// Stand-in: a pair (Media3 AudioBecomingNoisyManager) (library code merged into the app; never run).
package shared;

public class ObjectPair {
    public Object first, second;
}
