/*
 * Holds one ranking's id, name, icon and the id of its category, all strings with plain accessors.
 */
package com.zalvira.music.smartplayer.online.sony.bean;

import java.io.Serializable;

/** A track ranking. */
public class SonyRankingInfoBean implements Serializable {
    /**
     * Kept apart from categoryId: the ranking names itself by id and its category by categoryId,
     * and no code here links the two.
     */
    private String id;
    private String categoryId;
    private String name;
    private String icon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
