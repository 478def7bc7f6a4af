/*
 * Turns a PEQ QR payload into PluginDataManager.PeqData. It strips the v1 PEQ prefix,
 * Base64-decodes the rest and reads name, device and description as length-prefixed strings, then
 * a pre-amp float and ten fixed-size band records.
 */
package com.zalvira.music.qr.decoder;

import android.text.TextUtils;

import com.zalvira.music.qr.Constant;
import com.zalvira.music.qr.QrManager;
import com.zalvira.music.qr.annotation.QrImpl;
import com.zalvira.music.sdk.util.ByteUtil;
import com.zalvira.music.smartplayer.utils.Base64;
import com.zalvira.music.soundeffect.PluginDataManager;

import java.util.ArrayList;
import java.util.List;

@QrImpl(id = Constant.QR_SCHEMA_V1_PEQ)
public class PeqV1Decoder extends QrManager.AbsDecoder {
    public PeqV1Decoder() {
        super();
        this.id = Constant.QR_SCHEMA_V1_PEQ;
    }

    @Override
    public boolean canDecode(String str) {
        return str.startsWith(id);
    }

    @Override
    public Object onDecoded(String str) {
        if (TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException("str is null");
        }

        str = str.substring(id.length());
        PluginDataManager.PeqData peqData=new PluginDataManager.PeqData();

        byte[] bt = Base64.decode(str);
        int index = 0;
        // Each string field is one unsigned length byte followed by that many bytes, decoded with
        // the platform default charset.
        int len = (int)(bt[index] & 0xFF);
        byte[] name = new byte[len];
        index+=1;
        System.arraycopy(bt, index, name, 0, len);
        peqData.name=new String(name);

        index+=len;
        len = (int)(bt[index] & 0xFF);
        byte[] device = new byte[len];
        index+=1;
        System.arraycopy(bt, index, device, 0, len);
        peqData.device=new String(device);

        index+=len;
        len = (int)(bt[index] & 0xFF);
        byte[] description = new byte[len];
        index+=1;
        System.arraycopy(bt, index, description, 0, len);
        peqData.description=new String(description);

        // byteValue is reused as scratch for every 4-byte float; it is fully overwritten before
        // each conversion.
        byte[] byteValue = new byte[4];
        index+=len;
        System.arraycopy(bt, index, byteValue, 0, byteValue.length);
        float pre_amp = ByteUtil.convertToFloat(byteValue);
        index+=4;
        peqData.pre_amp=pre_amp;

        // the band count is fixed at 10
        len=10;
        PluginDataManager.BandItem bandItem;
        List<PluginDataManager.BandItem> bandItems=new ArrayList<>();
        // Each band takes 14 bytes: filter byte, 4-byte freq, on byte, 4-byte gain and 4-byte q,
        // so the bands take 140 bytes. Example: with name, device and description of 2, 3 and 0
        // bytes, pre_amp starts at index 8 and the bands at 12, ending at 152.
        for(int i=0;i<len;i++){

            bandItem=new PluginDataManager.BandItem();
            bandItems.add(bandItem);

            // filter and on are stored as raw signed bytes, unlike the masked length bytes.
            bandItem.filter = bt[index];
            index+=1;

            System.arraycopy(bt, index, byteValue, 0, byteValue.length);
            bandItem.freq=ByteUtil.convertToFloat(byteValue);
            index+=4;

            bandItem.on = bt[index];
            index+=1;

            System.arraycopy(bt, index, byteValue, 0, byteValue.length);
            bandItem.gain=ByteUtil.convertToFloat(byteValue);
            index+=4;

            System.arraycopy(bt, index, byteValue, 0, byteValue.length);
            bandItem.q=ByteUtil.convertToFloat(byteValue);
            index+=4;
        }
        // Bytes beyond the tenth band are ignored, and a shorter payload throws
        // ArrayIndexOutOfBoundsException during the loop.
        peqData.bands=bandItems;

        return peqData;
    }
}
