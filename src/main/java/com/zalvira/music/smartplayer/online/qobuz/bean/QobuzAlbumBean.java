/*
 * Holds a parsed Qobuz album: the inherited id and tracks plus the album artist, whose name
 * QobuzManager.createMediaList gives every track when an artist is present.
 */
package com.zalvira.music.smartplayer.online.qobuz.bean;

/** A Qobuz album: {id, title, artist: {name}, tracks}. */
public class QobuzAlbumBean extends OnlineListBean {
    private ArtistBean artist;

    public ArtistBean getArtist() {
        return artist;
    }

    public void setArtist(ArtistBean artist) {
        this.artist = artist;
    }

    public static class ArtistBean {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
