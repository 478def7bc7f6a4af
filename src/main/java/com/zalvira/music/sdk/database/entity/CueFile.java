package com.zalvira.music.sdk.database.entity;

import io.objectbox.annotation.Entity;

import j.c.q.f;
import j.c.q.o;

@Entity
public class CueFile extends BaseModel {
    @f
    @o
    public String path;
    /**
     * No initializer, so it stays 0 until assigned.
     */
    public long expired_at;
}
