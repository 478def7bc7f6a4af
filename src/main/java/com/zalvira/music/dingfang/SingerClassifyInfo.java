package com.zalvira.music.dingfang;

/** One entry of a classification list: its name and id. */
public class SingerClassifyInfo {
    private String name;
    private int id;

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }
}
