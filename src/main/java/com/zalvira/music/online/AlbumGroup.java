package com.zalvira.music.online;

import java.util.ArrayList;
import java.util.List;

/**
 * The model of a list screen: the albums loaded so far and the size of the whole list.
 */
public class AlbumGroup {
    private final String key;
    private final String title;
    private final List<AlbumItem> albums = new ArrayList<>();
    private int total;

    public AlbumGroup(String key, String title, List<AlbumItem> albums) {
        this.key = key;
        this.title = title;
        if (albums != null) {
            this.albums.addAll(albums);
        }
    }

    public String getTitle() {
        return title;
    }

    public List<AlbumItem> getAlbums() {
        return albums;
    }

    public void addAlbums(List<AlbumItem> list) {
        albums.addAll(list);
    }

    public void clear() {
        albums.clear();
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
