/*
 * Turns mseb data into QR content made of the id text followed by the data's Gson JSON text, with
 * no Base64 step.
 */
package com.zalvira.music.qr.encoder;

import com.google.gson.Gson;
import com.zalvira.music.qr.QrManager;
import com.zalvira.music.qr.annotation.QrImpl;
import com.zalvira.music.soundeffect.PluginDataManager;

/**
 * hiby://plg_mseb/v1/{json(数据)}
 * 数据由以下元素组成：
 * msebData
 */
@QrImpl(id = "hiby://plg_mseb/v1/")
public class MsebV1Encoder extends QrManager.AbsEncoder {
    public MsebV1Encoder() {
        id = "hiby://plg_mseb/v1/";
    }

    @Override
    public String generateContent(byte[] bytes) {
        // The bytes come from getBytes in toBytes, so decoding with the same default charset
        // returns the JSON text unchanged.
        return id + new String(bytes);
    }

    @Override
    public byte[] toBytes(Object o) throws Exception {
        // An object of any other type fails this cast with ClassCastException.
        PluginDataManager.MsebData msebData = (PluginDataManager.MsebData) o;
        return new Gson().toJson(msebData).getBytes();
    }
}
