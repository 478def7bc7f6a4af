/*
 * Holds a named group and the sub-categories listed under it, read through a getter that never
 * returns null.
 */
package com.zalvira.music.smartplayer.online.sony.bean;

import java.util.Collections;
import java.util.List;

/** A group of sub-categories inside an album category. */
public class SonyAlbumGroupInfoBean extends SonyAlbumSubInfoBean {
    private List<SonyAlbumSubInfoBean> subList;

    public List<SonyAlbumSubInfoBean> getSubList() {
        // When no list was set, an empty list comes back, and that list rejects additions.
        return subList == null ? Collections.<SonyAlbumSubInfoBean>emptyList() : subList;
    }

    public void setSubList(List<SonyAlbumSubInfoBean> subList) {
        this.subList = subList;
    }
}
