package com.zalvira.music.tools;

/** Whether a change in the local library's menu (its sort or view) asks the library to reload. */
public class MenuListTool {
    private static final MenuListTool INSTANCE = new MenuListTool();
    private boolean localNeedRefresh;

    public static MenuListTool getInstance() {
        return INSTANCE;
    }

    public boolean isLocalNeedRefresh() {
        return localNeedRefresh;
    }

    public void setLocalNeedRefresh(boolean localNeedRefresh) {
        this.localNeedRefresh = localNeedRefresh;
    }
}
