/*
 * Channel model with plain accessors for every field except created_at, which has only a getter.
 * isInFavs reads the favourite state from fav_stamp, which SelectFavsActivity sets either to the
 * current time in seconds or to 0.
 */
package net.mirilio.bgtvguide.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A channel: an item of channels.json (Gson, by the SerializedName keys) or a row of the channels
 * table. fav_stamp and num come only from the table.
 */
public class Channel implements Serializable {

    @SerializedName("id")
    private String webId;

    @SerializedName("name")
    private String name;

    @SerializedName("logo_url")
    private String logo_url;

    @SerializedName("site")
    private String site;

    /**
     * Stays 0 when the key is missing, since Gson keeps the field's default.
     */
    @SerializedName("order")
    private int order;

    /**
     * Parsed by whatever Date adapter the Gson instance has; GsonRequest's adapter gives null for
     * an empty string.
     */
    @SerializedName("program_until")
    private Date program_until;

    @SerializedName("created_at")
    private Date created_at;

    @SerializedName("updated_at")
    private Date updated_at;

    /**
     * Seconds since the epoch for a favourite, 0 otherwise.
     */
    private long fav_stamp;

    private int num;

    public String getWebId() {
        return webId;
    }

    public void setWebId(String webId) {
        this.webId = webId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Date getProgram_until() {
        return program_until;
    }

    public void setProgram_until(Date program_until) {
        this.program_until = program_until;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    public long getFav_stamp() {
        return fav_stamp;
    }

    public void setFav_stamp(long fav_stamp) {
        this.fav_stamp = fav_stamp;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    // A stamp above zero marks a favourite, as ChannelDAO.getFavs reads it.
    public boolean isInFavs() {
        // A negative stamp also reads as not a favourite.
        return fav_stamp > 0;
    }
}
