package com.zalvira.music.smartplayer.online.sony.bean;

import java.io.Serializable;

/** An id and a name: a sub-category, and the base of the categories and groups that hold sub-categories. */
public class SonyAlbumSubInfoBean implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
