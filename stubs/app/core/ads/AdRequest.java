package app.core.ads;

/**
 * Stand-in for the ad SDK's ad request (app.core.ads.AdRequest), which cannot be had here.
 * It keeps what it is given; nothing loads.
 */
public class AdRequest<T> {
    public final String source;
    public final String adId;
    public int adType;

    public AdRequest(String source, String adId) {
        this.source = source;
        this.adId = adId;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }
}
