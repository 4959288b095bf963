package com.galmetra.bean;

/** An app offered for download (JS downloadApp, update dialog). */
public class SpreadApp {

    public int id;
    public String url;
    public String image;
    public String title;
    public String description;
    public String pkg;
}
