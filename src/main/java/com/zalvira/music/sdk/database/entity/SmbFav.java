/*
 * An entity that adds a unique, indexed name and six String fields (ipAddress, username, password,
 * domain, path, port) to BaseModel's fields.
 */
package com.zalvira.music.sdk.database.entity;

import io.objectbox.annotation.Entity;

import io.objectbox.annotation.Index;
import io.objectbox.annotation.Unique;

@Entity
public class SmbFav extends BaseModel {

    @Unique
    @Index
    public String name;

    public String ipAddress;

    public String username;

    public String password;

    public String domain;

    public String path;

    public String port;
}
