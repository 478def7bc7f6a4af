package com.zalvira.music.tools;

import com.alibaba.fastjson.JSON;

import java.util.List;

/** fastjson helpers. */
public class AliJsonUtil {

    /** Parses a JSON array into beans; null when the text is not such an array. */
    public static <T> List<T> getArrayList(String json, Class<T> type) {
        try {
            return JSON.parseArray(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
