/*
 * ObjectBox entity for an audio item: an indexed uri, plus encoding fields and a lyrics uri.
 */
package com.zalvira.music.sdk.database.entity;

import io.objectbox.annotation.Entity;

import io.objectbox.annotation.Index;

@Entity
public class AudioModel extends BaseModel{

    @Index
    public String uri;
    public String lrcEncoding;
    /**
     * 设置的lrc的uri
     */
    public String lrcUri;
    /**
     * 元数据编码
     */
    public String metaEncoding;


    /**
     * Prints only the four fields declared here and leaves out those inherited from BaseModel.
     */
    @Override
    public String toString() {
        return "AudioModel{" +
                "uri='" + uri + '\'' +
                ", lrcEncoding='" + lrcEncoding + '\'' +
                ", lrcUri='" + lrcUri + '\'' +
                ", metaEncoding='" + metaEncoding + '\'' +
                '}';
    }
}
