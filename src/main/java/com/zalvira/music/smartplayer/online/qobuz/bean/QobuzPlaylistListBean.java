/*
 * Holds one parsed page of a list of Qobuz playlists and presents it through OnlinePage. The
 * playlist summaries sit two levels down, under playlists.items as in the reply, so getSize and
 * getItem reach through PlaylistsBean and the page's items are its ItemsBean entries.
 * totalNumberOfItems counts the whole list and getSize only this page: a total of 120 with 20
 * items at offset 40 means this page holds entries 40 to 59.
 */
package com.zalvira.music.smartplayer.online.qobuz.bean;

import com.zalvira.music.online.OnlinePage;

import java.util.List;

/**
 * One page of a Qobuz playlist list:
 * {totalNumberOfItems, playlists: {items: [{contentId, name, cover, artistName}]}}.
 */
public class QobuzPlaylistListBean implements OnlinePage<QobuzPlaylistListBean.PlaylistsBean.ItemsBean> {
    private int offset;
    private int totalNumberOfItems;
    private PlaylistsBean playlists;

    @Override
    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * A reply without playlists, or with playlists but no items list, counts as zero, so it reads
     * as an empty page.
     */
    @Override
    public int getSize() {
        return playlists == null || playlists.getItems() == null ? 0 : playlists.getItems().size();
    }

    /**
     * Needs both playlists and its items list to be present and index within 0..getSize()-1.
     */
    @Override
    public PlaylistsBean.ItemsBean getItem(int index) {
        return playlists.getItems().get(index);
    }

    @Override
    public int getTotalNumberOfItems() {
        return totalNumberOfItems;
    }

    public void setTotalNumberOfItems(int totalNumberOfItems) {
        this.totalNumberOfItems = totalNumberOfItems;
    }

    public PlaylistsBean getPlaylists() {
        return playlists;
    }

    public void setPlaylists(PlaylistsBean playlists) {
        this.playlists = playlists;
    }

    public static class PlaylistsBean {
        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        public void setItems(List<ItemsBean> items) {
            this.items = items;
        }

        /**
         * One playlist summary of the page, with fields named as in the reply JSON.
         */
        public static class ItemsBean {
            private String contentId;
            private String name;
            private String cover;
            private String artistName;

            public String getContentId() {
                return contentId;
            }

            public void setContentId(String contentId) {
                this.contentId = contentId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public String getArtistName() {
                return artistName;
            }

            public void setArtistName(String artistName) {
                this.artistName = artistName;
            }
        }
    }
}
