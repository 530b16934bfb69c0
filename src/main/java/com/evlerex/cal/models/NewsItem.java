/*
 * Holds one article as a mutable bean. Description and category have setters only, so this class
 * never returns them, while the other fields can be read back.
 */
package com.evlerex.cal.models;

import java.util.Date;

/**
 * One news article as the News tab shows it; pubDate is null when the feed's date was unreadable.
 */
public class NewsItem {
    private String title;
    private String description;
    private String link;
    private String imageUrl;
    private String source;
    private String category;
    /**
     * The getter returns this same Date object, so a caller that changes the Date it got changes
     * this item's date too.
     */
    private Date pubDate;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public void setDescription(String description) { this.description = description; }

    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }

    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }

    public void setCategory(String category) { this.category = category; }

    public Date getPubDate() { return pubDate; }
    public void setPubDate(Date pubDate) { this.pubDate = pubDate; }
}
