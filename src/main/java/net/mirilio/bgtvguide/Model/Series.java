/*
 * Describes a series' details, filled either by Gson or from the flat string map an Event carries.
 * In that map the nested alternate ids and banners arrive as JSON strings, which are parsed here
 * with a plain Gson. The class also builds a relative more-info path from the id and, through
 * AlternateIds, an IMDb title address.
 */
package net.mirilio.bgtvguide.Model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class Series  {

    @SerializedName("id")
    public int id;

    @SerializedName("title")
    public String title;

    @SerializedName("bg_title")
    public String bg_title;

    @SerializedName("description")
    public String description;

    @SerializedName("runtime")
    public int runtime;

    @SerializedName("episodes")
    public int episodes;

    @SerializedName("imdb_rating")
    public String rating;

    public AlternateIds alternate_ids;

    public Banners banners;


    public Series() {
    }

    public Series(int id, String title, String bg_title, String description) {
        this.id = id;
        this.title = title;
        this.bg_title = bg_title;
        this.description = description;
    }

    @Override
    public String toString() {
        return "Series{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", bg_title='" + bg_title + '\'' +
                ", description='" + description + '\'' +
                ", runtime=" + runtime +
                ", episodes=" + episodes +
                ", rating='" + rating + '\'' +
                ", alternate_ids=" + alternate_ids +
                ", banners=" + banners +
                '}';
    }

    /**
     * id, runtime and episodes are parsed with Integer.parseInt, so a missing or non-numeric value
     * for any of them throws NumberFormatException and no Series is built. The rating is kept as
     * text.
     */
    public Series(Map<String, String> map) {
        this.id = Integer.parseInt(map.get("id"));
        this.title = map.get("title");
        this.bg_title = map.get("bg_title");
        this.description = map.get("description");
        this.rating = map.get("imdb_rating");
        this.runtime = Integer.parseInt(map.get("runtime"));
        this.episodes = Integer.parseInt(map.get("episodes"));

        // Each nested value is itself a JSON string, and a null value leaves the matching field
        // null.
        Gson gson = new GsonBuilder().create();
        this.alternate_ids = gson.fromJson(map.get("alternate_ids"), AlternateIds.class);
        this.banners = gson.fromJson(map.get("banners"), Banners.class);
    }

    /**
     * Returns a relative path only, so callers supply the host.
     */
    public String moreInfoUrl() {
        return "series-more-info/" + this.id;
    }

    public int getRuntime() {
        return runtime;
    }

    public int getEpisodes() {
        return episodes;
    }

    public String getRating() {
        return rating;
    }

    public AlternateIds getIds() {
        return alternate_ids;
    }

    public class AlternateIds {

        @SerializedName("imdb")
        public String imdb;

        /**
         * Appends the stored IMDb id to the site's title path.
         */
        public String getImdbUrl() {
            return "http://www.imdb.com/title/" + imdb;
        }

        public void setImdb(String imdb) {
            this.imdb = imdb;
        }

        @Override
        public String toString() {
            return "AlternateIds{" +
                    "imdb='" + imdb + '\'' +
                    '}';
        }
    }
}
