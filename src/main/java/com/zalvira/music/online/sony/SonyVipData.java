package com.zalvira.music.online.sony;

import java.util.List;

/** The Sony membership tiers on sale and the web page that explains them. */
public class SonyVipData {
    private List<SonyVipTypeInfo> sonyVipTypeList;
    private String pageUrl;

    public List<SonyVipTypeInfo> getSonyVipTypeList() {
        return sonyVipTypeList;
    }

    public void setSonyVipTypeList(List<SonyVipTypeInfo> sonyVipTypeList) {
        this.sonyVipTypeList = sonyVipTypeList;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }
}
