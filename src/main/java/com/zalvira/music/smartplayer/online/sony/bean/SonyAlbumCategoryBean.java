package com.zalvira.music.smartplayer.online.sony.bean;

import java.util.List;

/** An album category (one page of the category screen). */
public class SonyAlbumCategoryBean {
    private String id;
    private String name;
    private List<SonyAlbumGroupInfoBean> groupList;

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

    public List<SonyAlbumGroupInfoBean> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<SonyAlbumGroupInfoBean> groupList) {
        this.groupList = groupList;
    }
}
