/*
 * Gson-mapped reply for a news listing: top-level source, category, language, count, limit and
 * offset fields plus a list of articles. Every article field, dates included, stays as a string.
 */
package com.evlerex.cal.models;

import java.util.List;

/**
 * API response wrapper for news endpoint
 */
public class ApiNewsResponse {
    public boolean success;
    public String source;
    public String category;
    public String language;
    public int count;
    public int limit;
    public int offset;
    public List<NewsItemData> data;

    public static class NewsItemData {
        public String id;
        public String source;
        public String guid;
        public String title;
        public String description;
        public String link;
        /**
         * pubDate and fetchedAt are kept as unparsed text.
         */
        public String pubDate;
        public String imageUrl;
        public String language;
        public String category;
        public String homepage;
        public String fetchedAt;
    }
}
