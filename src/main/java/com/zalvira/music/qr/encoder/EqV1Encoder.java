/*
 * Serializes equalizer data into a compact byte layout and turns it into QR content. toBytes
 * builds the bytes and generateContent turns them into text by putting the id before a Base64 form
 * of them. The layout is three strings (name, device, description), each written as a one-byte
 * length followed by its bytes. Then come a one-byte count of gain values and each value as 4
 * big-endian float bytes.
 */
package com.zalvira.music.qr.encoder;

import android.text.TextUtils;

import com.zalvira.music.qr.QrManager;
import com.zalvira.music.qr.annotation.QrImpl;
import com.zalvira.music.smartplayer.utils.Base64;
import com.zalvira.music.soundeffect.PluginDataManager;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

@QrImpl(id = "hiby://plg_eq/v1/")
public class EqV1Encoder extends QrManager.AbsEncoder {
    public EqV1Encoder() {
        id = "hiby://plg_eq/v1/";
    }

    @Override
    public String generateContent(byte[] bytes) {
        // The bytes are expected to come from toBytes, so the content is the fixed id text
        // followed directly by their Base64 text.
        return id + Base64.encode(bytes);
    }

    @Override
    public byte[] toBytes(Object o) throws Exception {
        PluginDataManager.EqData eqData = null;
        // Any other type, including null, leaves eqData null and fails just below with a checked
        // Exception.
        if (o instanceof PluginDataManager.EqData) {
            eqData = (PluginDataManager.EqData) o;
        }
        if (eqData == null) {
            throw new Exception("eqData is null");
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // name
        byte[] bytes = (TextUtils.isEmpty(eqData.name) ? "" : eqData.name).getBytes();
        // The length has to fit in the single byte written next, since
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits. The limit applies to bytes
        // in the platform default charset, not to characters.
        if (bytes.length > 255) throw new Exception("name too long");
        bos.write(bytes.length);
        bos.write(bytes);
        // device
        bytes = (TextUtils.isEmpty(eqData.device) ? "" : eqData.device).getBytes();
        if (bytes.length > 255) throw new Exception("device too long");
        bos.write(bytes.length);
        bos.write(bytes);
        // description
        bytes = (TextUtils.isEmpty(eqData.description) ? "" : eqData.description).getBytes();
        if (bytes.length > 255) throw new Exception("description too long");
        bos.write(bytes.length);
        bos.write(bytes);
        // eq value
        float[] values = eqData.value;
        // The count shares the one-byte rule. For example, 10 values give 1 count byte plus 40
        // value bytes.
        if (values.length > 255) throw new Exception("too many eq values");
        bos.write(values.length);
        for (float v : values) {
            // ByteBuffer is big-endian by default, so 1.0f is written as the four bytes of its
            // IEEE 754 form, high byte first.
            byte[] encode = ByteBuffer.allocate(4).putFloat(v).array();
            bos.write(encode);
        }
        bos.close();
        return bos.toByteArray();
    }
}
