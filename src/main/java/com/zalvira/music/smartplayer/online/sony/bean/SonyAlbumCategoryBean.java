package com.zalvira.music.smartplayer.online.sony.bean;

import java.util.List;

/** An album category (one page of the category screen). */
public class SonyAlbumCategoryBean extends SonyAlbumSubInfoBean {
    private List<SonyAlbumGroupInfoBean> groupList;

    public List<SonyAlbumGroupInfoBean> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<SonyAlbumGroupInfoBean> groupList) {
        this.groupList = groupList;
    }
}
