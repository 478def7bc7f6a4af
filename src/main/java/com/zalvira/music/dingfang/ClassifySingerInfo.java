package com.zalvira.music.dingfang;

/** A classification of singers. */
public class ClassifySingerInfo {

    /** One singer of the classification. */
    public static class Songer {
    }
}
