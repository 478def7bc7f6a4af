/*
 * Adds an indexed filePath, which may repeat, to the BaseModel fields.
 */
package com.zalvira.music.sdk.database.entity;

import io.objectbox.annotation.Entity;

import io.objectbox.annotation.Index;

@Entity
public class MetaFileModel extends BaseModel {
    @Index
    public String filePath;
}
