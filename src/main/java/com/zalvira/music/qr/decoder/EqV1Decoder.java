/*
 * Turns an EQ QR payload into PluginDataManager.EqData. It claims any text starting with the v1 EQ
 * prefix, strips that prefix, Base64-decodes the rest and reads length-prefixed fields from the
 * bytes.
 */
package com.zalvira.music.qr.decoder;

import android.text.TextUtils;

import com.zalvira.music.qr.Constant;
import com.zalvira.music.qr.QrManager;
import com.zalvira.music.qr.annotation.QrImpl;
import com.zalvira.music.sdk.util.ByteUtil;
import com.zalvira.music.smartplayer.utils.Base64;
import com.zalvira.music.soundeffect.PluginDataManager;

@QrImpl(id = Constant.QR_SCHEMA_V1_EQ)
public class EqV1Decoder extends QrManager.AbsDecoder {
    public EqV1Decoder() {
        super();
        this.id = Constant.QR_SCHEMA_V1_EQ;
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
        byte[] bt = Base64.decode(str);

        // Layout: name, device and description, each one length byte followed by that many bytes,
        // then a count byte and that many 4-byte floats. Example: bytes 02 'E' 'Q' give the name
        // "EQ" and move index to 3.
        int index = 0;
        // Masking makes the length 0 to 255, so a byte 0x80 means 128 rather than -128.
        int len = (int)(bt[index] & 0xFF);

        byte[] name = new byte[len];
        index+=1;
        System.arraycopy(bt, index, name, 0, len);

        index+=len;
        len = (int)(bt[index] & 0xFF);
        byte[] device = new byte[len];
        index+=1;
        System.arraycopy(bt, index, device, 0, len);

        index+=len;
        len = (int)(bt[index] & 0xFF);
        byte[] description = new byte[len];
        index+=1;
        System.arraycopy(bt, index, description, 0, len);

        index+=len;
        len = (int)(bt[index] & 0xFF);
        float[] values = new float[len];

        index+=1;
        // Each value is converted from 4 bytes by ByteUtil; a payload shorter than the counts
        // claim throws ArrayIndexOutOfBoundsException.
        for(int i=0; i < len;i++){
            byte[] byteValue = new byte[4];
            System.arraycopy(bt, index, byteValue, 0, 4);
            values[i] = ByteUtil.convertToFloat(byteValue);

            index+=4;
        }

        PluginDataManager.EqData eqData=new PluginDataManager.EqData();
        // new String(byte[]) decodes with the platform default charset.
        eqData.name=new String(name);
        eqData.device=new String(device);
        eqData.description=new String(description);
        eqData.value=values;
        return eqData;
    }
}
