/*
 * Holds one fixture as plain mutable fields filled through setters. The scores are nullable
 * Integer, so a fixture can carry no score. statusShort and type have setters but no getters in
 * this class, and statusShort is read only by isFinished, which matches it against three fixed
 * codes.
 */
package com.evlerex.cal.models;

/**
 * One match of a league's schedule: date "yyyy-MM-dd", kick-off "HH:mm", both teams and, once
 * played, the score. Cached as JSON in LeagueFixturesCache.
 */
public class LeagueFixture {
    private String date;
    private String time;
    private String team1;
    private String team2;
    private String team1LogoUrl;
    private String team2LogoUrl;
    /**
     * Integer rather than int, so null can mean no score yet; unboxing a null score into an int
     * would throw NullPointerException.
     */
    private Integer team1Score;
    private Integer team2Score;
    private String statusShort;
    private String type;

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }

    public String getTeam1() { return team1; }
    public void setTeam1(String team1) { this.team1 = team1; }

    public String getTeam2() { return team2; }
    public void setTeam2(String team2) { this.team2 = team2; }

    public String getTeam1LogoUrl() { return team1LogoUrl; }
    public void setTeam1LogoUrl(String team1LogoUrl) { this.team1LogoUrl = team1LogoUrl; }

    public String getTeam2LogoUrl() { return team2LogoUrl; }
    public void setTeam2LogoUrl(String team2LogoUrl) { this.team2LogoUrl = team2LogoUrl; }

    public Integer getTeam1Score() { return team1Score; }
    public void setTeam1Score(Integer team1Score) { this.team1Score = team1Score; }

    public Integer getTeam2Score() { return team2Score; }
    public void setTeam2Score(Integer team2Score) { this.team2Score = team2Score; }

    public void setStatusShort(String statusShort) { this.statusShort = statusShort; }

    public void setType(String type) { this.type = type; }

    /** Full time, after extra time, or after penalties. */
    public boolean isFinished() {
        // The literal sits on the left, so a null statusShort gives false instead of throwing, and
        // a fixture whose status was never set counts as not finished. Any other code, such as one
        // for a match in progress, also gives false.
        return "FT".equals(statusShort) || "AET".equals(statusShort) || "PEN".equals(statusShort);
    }
}
