/*
 * Holds a tier's name, which FirstVipFragment stores in its arguments and shows.
 */
package com.zalvira.music.online.sony;

/** A Sony membership tier. */
public class SonyVipTypeInfo {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
