/*
 * Gson-mapped shape of a fixtures reply: a list of matches, each with a kickoff date string, a
 * short status code, the home and away team names and logos, and goal counts, all filled by
 * matching JSON keys to the public field names.
 */
package com.evlerex.cal.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response model for API-Football fixtures.
 */
public class ApiFootballFixturesResponse {

    public List<ApiFixture> response;

    public static class ApiFixture {
        public Fixture fixture;
        public Teams teams;
        public Goals goals;

        public static class Fixture {
            public String date;
            public Status status;

            public static class Status {
                /**
                 * "short" is a Java keyword, so the JSON key is mapped onto shortCode.
                 */
                @SerializedName("short")
                public String shortCode;
            }
        }

        public static class Teams {
            public Team home;
            public Team away;

            public static class Team {
                public String name;
                public String logo;
            }
        }

        /**
         * Boxed Integer lets a match with no score stay null instead of reading as 0.
         */
        public static class Goals {
            public Integer home;  // Nullable
            public Integer away;  // Nullable
        }
    }
}
