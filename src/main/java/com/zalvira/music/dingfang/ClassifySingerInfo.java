package com.zalvira.music.dingfang;

/** A classification of singers; Songer is one singer in it. */
public class ClassifySingerInfo {

    public static class Songer {
    }
}
