/*
 * Turns a play-from-search request into flags and fields. A null or empty query means play
 * anything. Otherwise the media-focus extra selects exactly one of genre, artist, album or song
 * focus, each filling the fields it carries. A missing or unknown focus marks the query
 * unstructured.
 */
package com.zalvira.music.service.media;

import android.os.Bundle;
import android.provider.MediaStore;

/** What a voice search asks for: its focus (album, genre, artist, song) and the named values. */
public class SearchParams {
    public final String query;
    public boolean isAny;
    public boolean isUnstructured;
    public boolean isGenreFocus;
    public boolean isArtistFocus;
    public boolean isAlbumFocus;
    public boolean isSongFocus;
    public String genre;
    public String artist;
    public String album;
    public String song;

    public SearchParams(String query, Bundle extras) {
        this.query = query;
        // It returns before reading extras, so with isAny every focus flag stays false and every
        // field null.
        if (query == null || query.isEmpty()) {
            isAny = true;
            return;
        }
        // extras is read again only after a focus matched, and a match needs extras to be
        // non-null.
        String focus = extras == null ? null : extras.getString(MediaStore.EXTRA_MEDIA_FOCUS);
        if (MediaStore.Audio.Genres.ENTRY_CONTENT_TYPE.equals(focus)) {
            isGenreFocus = true;
            genre = extras.getString("android.intent.extra.genre");
            // Genre falls back to the raw query when the extra is absent. The other focuses leave
            // missing fields null.
            if (genre == null) {
                genre = query;
            }
        } else if (MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE.equals(focus)) {
            isArtistFocus = true;
            artist = extras.getString(MediaStore.EXTRA_MEDIA_ARTIST);
        } else if (MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE.equals(focus)) {
            isAlbumFocus = true;
            album = extras.getString(MediaStore.EXTRA_MEDIA_ALBUM);
            artist = extras.getString(MediaStore.EXTRA_MEDIA_ARTIST);
        } else if (MediaStore.Audio.Media.ENTRY_CONTENT_TYPE.equals(focus)) {
            isSongFocus = true;
            song = extras.getString(MediaStore.EXTRA_MEDIA_TITLE);
            album = extras.getString(MediaStore.EXTRA_MEDIA_ALBUM);
            artist = extras.getString(MediaStore.EXTRA_MEDIA_ARTIST);
        } else {
            isUnstructured = true;
        }
    }
}
