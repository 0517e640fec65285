/*
 * Immutable holder of search text, start date and favourites flag. It is Serializable, so it can
 * travel as an extra, and TvGuideManager.getFilterInput turns its text and date into query
 * parameters.
 */
package net.mirilio.bgtvguide.util;

import java.io.Serializable;
import java.util.Date;

/**
 * Переданные параметры к апи
 */

public class Filter implements Serializable {
    private String filter_text;
    private Date filterDate;
    private Boolean showFavs;

    public Filter(String filter_text, Date filterDate, Boolean showFavs) {
        this.filter_text = filter_text;
        this.filterDate = filterDate;
        this.showFavs = showFavs;
    }

    public String getFilter_text() {
        return filter_text;
    }

    public Date getFilterDate() {
        return filterDate;
    }

    public Boolean getShowFavs() {
        return showFavs;
    }
}
