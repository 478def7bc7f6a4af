/*
 * Serializes parametric EQ data into a compact byte layout, which generateContent sends as the id
 * text followed by Base64. The name, device and description are each a one-byte length followed by
 * their bytes. The pre-amp follows as a 4-byte big-endian float. Each band then takes 14 bytes: a
 * filter byte, a freq float, an on byte, and gain and q floats. No band count is written, so the
 * number of bands can only be found from the total length.
 */
package com.zalvira.music.qr.encoder;

import android.text.TextUtils;

import com.zalvira.music.qr.QrManager;
import com.zalvira.music.qr.annotation.QrImpl;
import com.zalvira.music.smartplayer.utils.Base64;
import com.zalvira.music.soundeffect.PluginDataManager;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

@QrImpl(id = "hiby://plg_peq/v1/")
public class PeqV1Encoder extends QrManager.AbsEncoder {
    public PeqV1Encoder() {
        id = "hiby://plg_peq/v1/";
    }

    @Override
    public String generateContent(byte[] bytes) {
        return id + Base64.encode(bytes);
    }

    @Override
    public byte[] toBytes(Object o) throws Exception {
        PluginDataManager.PeqData peqData = null;
        if (o instanceof PluginDataManager.PeqData) {
            peqData = (PluginDataManager.PeqData) o;
        }
        if (peqData == null) {
            // Unlike the length checks below, this failure is an unchecked RuntimeException.
            throw new RuntimeException("peqData is null");
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // name
        byte[] bytes = peqData.name.getBytes();
        if (bytes.length > 255) throw new Exception("name too long");
        bos.write(bytes.length);
        bos.write(bytes);
        // device
        bytes = (TextUtils.isEmpty(peqData.device) ? new byte[0] : peqData.device.getBytes());
        if (bytes.length > 255) throw new Exception("device too long");
        bos.write(bytes.length);
        bos.write(bytes);
        // description
        bytes = (TextUtils.isEmpty(peqData.description) ? new byte[0] : peqData.description.getBytes());
        if (bytes.length > 255) throw new Exception("description too long");
        bos.write(bytes.length);
        bos.write(bytes);
        // pre amp
        bytes = ByteBuffer.allocate(4).putFloat((float) peqData.pre_amp).array();
        bos.write(bytes);
        // band item
        for (PluginDataManager.BandItem bandItem : (List<PluginDataManager.BandItem>) (List) peqData.bands) {
            // filter
            bos.write(bandItem.filter);
            // freq
            bytes = ByteBuffer.allocate(4).putFloat((float) bandItem.freq).array();
            bos.write(bytes);
            // on
            bos.write(bandItem.on);
            // gain
            bytes = ByteBuffer.allocate(4).putFloat((float) bandItem.gain).array();
            bos.write(bytes);
            // q
            bytes = ByteBuffer.allocate(4).putFloat((float) bandItem.q).array();
            bos.write(bytes);
        }
        bos.close();
        return bos.toByteArray();
    }
}
