// Stand-in: AdMob search-ad request parameters (library code merged into the app; never run).
package ads;

public class AdRequestParams {
    public Object query, pubId, appVersion, queryParams;
}
