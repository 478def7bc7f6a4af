package com.zalvira.music.online.tidal;

/** A Tidal genre: {name, path}; its pages are found under genres/{path}/. */
public class EditorialClassify {
    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
