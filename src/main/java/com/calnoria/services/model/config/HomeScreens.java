/*
 * Maps home screen keys to HomeScreen definitions, with an updated date and a metaSaveDate.
 * metaSaveDate is the only field with a setter, so it is the only one callers can change.
 */
package com.calnoria.services.model.config;

import java.util.Date;
import java.util.Map;

public class HomeScreens {
    private Map<String, HomeScreen> homeScreens;
    private Date updated;
    private Date metaSaveDate;

    public Map<String, HomeScreen> getHomeScreens() {
        return homeScreens;
    }

    public Date getUpdated() {
        return updated;
    }

    public Date getMetaSaveDate() {
        return metaSaveDate;
    }

    public void setMetaSaveDate(Date metaSaveDate) {
        this.metaSaveDate = metaSaveDate;
    }
}
