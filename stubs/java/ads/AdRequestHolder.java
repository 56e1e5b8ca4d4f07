// Stand-in: AdMob AdRequest (library code merged into the app; never run).
package ads;

public class AdRequestHolder {
    public Object requestData;
}
