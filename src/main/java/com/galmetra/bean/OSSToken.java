package com.galmetra.bean;

/** Items of getOssToken (no caller reads them). */
public class OSSToken {
}
