package com.zalvira.music.smartplayer.online.sony.bean;

/** A sub-category of a playlist group. */
public class SonyPlaylistSubInfoBean extends SonyAlbumSubInfoBean {
}
