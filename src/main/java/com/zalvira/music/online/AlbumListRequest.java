package com.zalvira.music.online;

/**
 * A list of albums: the group screens open its items as "ALBUMS", those of any other request as
 * "PLAYLISTS".
 */
public abstract class AlbumListRequest extends OnlineListRequest {
}
