/*
 * Holds a poster path and a banner path that Gson reads from the JSON keys of the same names, and
 * turns each into a full address by prefixing the shared web base from TvGuideManager.
 */
package net.mirilio.bgtvguide.Model;

import com.google.gson.annotations.SerializedName;

import net.mirilio.bgtvguide.util.TvGuideManager;

public class Banners {

    @SerializedName("poster")
    public String poster;

    @SerializedName("banner")
    public String banner;

    public Banners() {}

    public Banners(String poster, String banner) {
        this.poster = poster;
        this.banner = banner;
    }

    /**
     * The fields keep the raw relative path, and the prefix is added on every read.
     */
    public String getPoster() {
        return TvGuideManager.WEB_BASE + poster;
    }

    public String getBanner() {
        return TvGuideManager.WEB_BASE + banner;
    }

    @Override
    public String toString() {
        return "Banners{" +
                "poster='" + poster + '\'' +
                ", banner='" + banner + '\'' +
                '}';
    }
}
