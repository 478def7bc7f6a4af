package com.zalvira.music.smartplayer.online.sony.bean;

import java.util.Collections;
import java.util.List;

/** A group of sub-categories inside an album category. */
public class SonyAlbumGroupInfoBean {
    private String id;
    private String name;
    private List<SonyAlbumSubInfoBean> subList;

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

    public List<SonyAlbumSubInfoBean> getSubList() {
        return subList == null ? Collections.<SonyAlbumSubInfoBean>emptyList() : subList;
    }

    public void setSubList(List<SonyAlbumSubInfoBean> subList) {
        this.subList = subList;
    }
}
