// Stand-in: Play services ApiKey (library code merged into the app; never run).
package apimanager;

public class ApiKey {}
