/*
 * Stores one league's fixtures through SugarRecord as a raw JSON string paired with a league
 * string. The class neither parses that JSON nor checks how old it is.
 */
package com.evlerex.cal.models;

import com.orm.SugarRecord;

/**
 * Cache for individual league fixtures using SugarORM
 */
public class LeagueFixturesCache extends SugarRecord {

    private String league;
    private String json;

    public LeagueFixturesCache() {
    }

    public LeagueFixturesCache(String league, String json) {
        this.league = league;
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    public String getLeague() {
        return league;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setLeague(String league) {
        this.league = league;
    }
}
