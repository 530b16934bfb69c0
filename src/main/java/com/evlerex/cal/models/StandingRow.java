/*
 * Immutable row of a league standings table: the constructor sets every field once and only
 * getters expose them.
 */
package com.evlerex.cal.models;

public class StandingRow {

    private int rank;
    private String teamName;
    private String logoUrl;
    private int points;
    private int played;           // Games played
    private int goalDiff;

    /**
     * The five int arguments are easy to swap without a compile error; the order is rank, then
     * points, played and goal difference after the two strings.
     */
    public StandingRow(int rank, String teamName, String logoUrl, int points, int played, int goalDiff) {
        this.rank = rank;
        this.teamName = teamName;
        this.logoUrl = logoUrl;
        this.points = points;
        this.played = played;
        this.goalDiff = goalDiff;
    }

    // Getters
    public int getRank() { return rank; }
    public String getTeamName() { return teamName; }
    public String getLogoUrl() { return logoUrl; }
    public int getPoints() { return points; }
    public int getPlayed() { return played; }
    public int getGoalDiff() { return goalDiff; }
}
