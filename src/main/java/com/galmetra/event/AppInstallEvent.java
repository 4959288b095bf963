package com.galmetra.event;

/** An app got installed. */
public class AppInstallEvent {

    public String packageName;
}
