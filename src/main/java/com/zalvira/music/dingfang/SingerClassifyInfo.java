package com.zalvira.music.dingfang;

/** One entry of a classification list: its id and name. */
public class SingerClassifyInfo {
    private int id;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
