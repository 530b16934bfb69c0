/*
 * Gson-mapped shape of a standings reply, in which each league carries its table rows with rank,
 * team name and logo, points, goal difference and games played.
 */
package com.evlerex.cal.models;

import java.util.List;

/**
 * Response model for API-Football standings.
 */
public class ApiFootballStandingsResponse {

    public List<ResponseItem> response;

    public static class ResponseItem {
        public League league;
    }

    public static class League {
        /**
         * The outer list can hold several tables, each inner list being one table of rows.
         */
        public List<List<TableItem>> standings;
    }

    public static class TableItem {
        public int rank;
        public Team team;
        public int points;
        public int goalsDiff;
        public Record all;

        public static class Team {
            public String name;
            public String logo;
        }

        public static class Record {
            public int played;
        }
    }
}
