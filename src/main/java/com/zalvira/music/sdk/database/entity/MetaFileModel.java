package com.zalvira.music.sdk.database.entity;

import io.objectbox.annotation.Entity;

import j.c.q.f;

@Entity
public class MetaFileModel extends BaseModel {
    @f
    public String filePath;
}
