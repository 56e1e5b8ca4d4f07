// Stand-in: emoji2 FontProviderHelper (library code merged into the app; never run).
package shared;

public class FontHelper {}
