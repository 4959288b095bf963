package com.galmetra.bean;

/** A WeChat mini program: serid is its original id, path the page to open. */
public class MiniProgram {

    public String appId;
    public String serid;
    public String path;
    public int miniprogramType;
}
