package com.zalvira.music.smartplayer.online.qobuz.bean;

/** A Qobuz playlist: {id, name, tracks}. */
public class QobuzPlaylistBean extends OnlineListBean {
}
