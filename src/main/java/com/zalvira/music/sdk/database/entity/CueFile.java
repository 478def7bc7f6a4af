/*
 * Adds a path, indexed and unique among CueFile objects, and expired_at to the BaseModel fields.
 */
package com.zalvira.music.sdk.database.entity;

import io.objectbox.annotation.Entity;

import io.objectbox.annotation.Index;
import io.objectbox.annotation.Unique;

@Entity
public class CueFile extends BaseModel {
    @Index
    @Unique
    public String path;
    public long expired_at;
}
