package com.zalvira.music.sdk.database.entity;

import io.objectbox.annotation.Entity;

import j.c.q.f;
import j.c.q.o;

/**
 * Fields below, after the seven inherited from BaseModel, map to property ids 8 to 14.
 */
@Entity
public class SmbFav extends BaseModel {

    @o
    @f
    public String name;

    public String ipAddress;

    public String username;

    public String password;

    public String domain;

    public String path;

    public String port;
}
