/*
 * ObjectBox entity for an artist, with an indexed name and a cover path.
 */
package com.zalvira.music.sdk.database.entity;

import io.objectbox.annotation.Entity;

import io.objectbox.annotation.Index;

/**
 * 名称(以艺术家的名称命名)
 */
@Entity
public class ArtistConfigModel extends BaseModel{

    @Index
    public String name;//艺术家名称
    public String coverAudioPath;//封面路径


}
