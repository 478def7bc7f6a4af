/*
 * Wraps the album list of one area; the getter returns the stored field, so it is null until the
 * list is set.
 */
package com.zalvira.music.smartplayer.online.sony.bean;

import java.util.List;

/** The albums of an area. */
public class SonyAreaListBean {
    private List<SonyAreaInfoBean> areaResourceList;

    public List<SonyAreaInfoBean> getAreaResourceList() {
        return areaResourceList;
    }

    public void setAreaResourceList(List<SonyAreaInfoBean> areaResourceList) {
        this.areaResourceList = areaResourceList;
    }
}
