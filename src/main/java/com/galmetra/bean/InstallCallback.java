package com.galmetra.bean;

/** Answer of JS appInstall: is_install "1"|"0" and the page's index. */
public class InstallCallback {

    public String is_install;
    public String index;
}
