/*
 * Decodes an MSEB QR payload whose text after the v1 MSEB prefix is JSON, parsing it into MsebData
 * through PluginDataManager, with no Base64 step.
 */
package com.zalvira.music.qr.decoder;

import android.text.TextUtils;

import com.zalvira.music.qr.Constant;
import com.zalvira.music.qr.QrManager;
import com.zalvira.music.qr.annotation.QrImpl;
import com.zalvira.music.soundeffect.PluginDataManager;

@QrImpl(id = Constant.QR_SCHEMA_V1_MSEB)
public class MsebV1Decoder extends QrManager.AbsDecoder {
    public MsebV1Decoder() {
        super();
        this.id = Constant.QR_SCHEMA_V1_MSEB;
    }

    @Override
    public boolean canDecode(String str) {
        return str.startsWith(id);
    }

    @Override
    public Object onDecoded(String str) throws Exception {
        if (TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException("content is null");
        }

        // Cuts exactly id.length() characters, so the content must already have passed canDecode.
        String json = str.substring(id.length());
        PluginDataManager.MsebData msebData = PluginDataManager.getInstance().jsonToData(json, PluginDataManager.MsebData.class);
        return msebData;
    }
}
