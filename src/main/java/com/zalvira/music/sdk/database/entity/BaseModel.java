/*
 * Fields shared by the entities below: an id, an enable flag that defaults to true, and
 * created_at, set at construction in epoch milliseconds.
 */
package com.zalvira.music.sdk.database.entity;

import io.objectbox.annotation.Entity;

import io.objectbox.annotation.Id;

@Entity
public abstract class BaseModel {


    @Id
    public long id;
    public boolean enable = true;
    public String remark;
    public long created_at = System.currentTimeMillis();
    public long updated_at;
    public long deleted_at;
    public long create_by;

}
