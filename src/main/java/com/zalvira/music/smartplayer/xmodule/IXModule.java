package com.zalvira.music.smartplayer.xmodule;

/** A module the player core can tell apart by id (a player, a provider). */
public interface IXModule {
    String myId();
}
