/*
 * Holds a named group of playlist sub-categories; unlike the album groups it does not extend
 * SonyAlbumSubInfoBean, so it carries no id.
 */
package com.zalvira.music.smartplayer.online.sony.bean;

import java.util.List;

/** A group of playlist sub-categories. */
public class SonyPlaylistGroupInfoBean {
    private String name;
    private List<SonyPlaylistSubInfoBean> subCategoryList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SonyPlaylistSubInfoBean> getSubCategoryList() {
        // May return null, as no fallback list is supplied.
        return subCategoryList;
    }

    public void setSubCategoryList(List<SonyPlaylistSubInfoBean> subCategoryList) {
        this.subCategoryList = subCategoryList;
    }
}
