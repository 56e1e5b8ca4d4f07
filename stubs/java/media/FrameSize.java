// Stand-in: Media3 VideoSize (library code merged into the app; never run).
package media;

public class FrameSize {}
