/*
 * Round-trips sound-effect presets through QR codes under Robolectric with native graphics, so
 * real bitmaps are drawn, compressed and read back. A preset goes through the encoder for its
 * schema and is drawn as a 400 by 400 code. The code is written as PNG to a temporary file,
 * decoded to text, and parsed back into a preset by the decoder. Other tests check that an
 * oversized EQ text, an unknown payload and an unknown encoder id are refused, and that the export
 * dialog hands back the tapped item. Each test calls init on the shared QrManager singleton before
 * using it.
 */
package com.zalvira.music.qr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.zalvira.music.soundeffect.PluginDataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** preset → encoder bytes → QR bitmap → image file → decodeQrcode → decodeQrcodeByDecoder */
    private Object roundTrip(String id, Object preset) throws Exception {
        QrManager qr = QrManager.getInstance();
        qr.init();
        // The same id chooses the encoder that turns the preset into bytes and goes with those
        // bytes into the drawn code. The callers' casts expect the decoder to return the class
        // that was encoded.
        Bitmap bitmap = qr.createQrcodeByEncoder(id, qr.getEncoder(id).toBytes(preset), 400, 400, null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the decoder reads exactly the pixels that were drawn. The quality
        // argument of 100 has no effect for PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = folder.newFile();
        Files.write(file.toPath(), png.toByteArray());
        // A one-element array lets the anonymous callback store the decoded text, because locals
        // captured by the callback must be effectively final.
        String[] content = new String[1];
        // content[0] is read right after this call, so the round trip relies on onDecoded having
        // run by the time decodeQrcode returns. If it has not run, or decoding fails, the decoder
        // is given null.
        qr.decodeQrcode(file.getPath(), new QrManager.OnDecodeCallback() {
            public void onDecoded(String albumPath, String text) {
                content[0] = text;
            }

            // Errors are dropped here, so a failed decode shows up only as the null text handed on
            // below.
            public void onDecodeFailed(String albumPath, Exception err) {
            }
        });
        // Returns whatever preset the decoder builds from the text; callers cast it to the class
        // they encoded.
        return qr.decodeQrcodeByDecoder(content[0]);
    }

    /**
     * Covers all three schemas. An EQ with no device comes back with an empty device string, a PEQ
     * keeps its device, preamp and per-band values, and an empty MSEB preset matches field for
     * field.
     */
    @Test
    public void eqPeqAndMsebPresetsSurviveTheQrCode() throws Exception {
        PluginDataManager.EqData eq = new PluginDataManager.EqData();
        eq.name = "Rock";
        eq.value = new float[]{1.5f, -3f, 0f};
        PluginDataManager.EqData eqBack = (PluginDataManager.EqData) roundTrip(Constant.QR_SCHEMA_V1_EQ, eq);
        assertEquals("Rock", eqBack.name);
        assertEquals("", eqBack.device);
        assertArrayEquals(eq.value, eqBack.value, 0f);

        PluginDataManager.PeqData peq = new PluginDataManager.PeqData();
        peq.name = "Vocal";
        peq.device = "R6";
        peq.pre_amp = -2.5f;
        peq.bands = new ArrayList<>();
        // Ten bands with varied fields. The last one, i = 9, gets filter 9 % 3 = 0, freq 100 × 10
        // = 1000 and gain 9 − 5 = 4, which the asserts below check.
        for (int i = 0; i < 10; i++) {
            PluginDataManager.BandItem band = new PluginDataManager.BandItem();
            band.filter = i % 3;
            band.on = 1;
            band.freq = 100 * (i + 1);
            band.gain = i - 5;
            band.q = 0.7f;
            peq.bands.add(band);
        }
        PluginDataManager.PeqData peqBack = (PluginDataManager.PeqData) roundTrip(Constant.QR_SCHEMA_V1_PEQ, peq);
        assertEquals("R6", peqBack.device);
        assertEquals(-2.5f, peqBack.pre_amp, 0f);
        PluginDataManager.BandItem last = (PluginDataManager.BandItem) peqBack.bands.get(9);
        assertEquals(0, last.filter);
        assertEquals(1000f, last.freq, 0f);
        assertEquals(4f, last.gain, 0f);

        PluginDataManager.MsebData mseb = new PluginDataManager.MsebData();
        Object msebBack = roundTrip(Constant.QR_SCHEMA_V1_MSEB, mseb);
        // Comparing the Gson JSON of both objects checks every serialised field at once.
        assertEquals(new com.google.gson.Gson().toJson(mseb), new com.google.gson.Gson().toJson(msebBack));
    }

    /**
     * The description is "Warm bass. " (11 characters) repeated 30 times, which is 330 characters.
     * That is more than the 255 an unsigned length byte can hold, so toBytes must throw.
     */
    @Test
    public void eqPresetWhoseTextOutgrowsItsLengthByteIsRefused() {
        QrManager qr = QrManager.getInstance();
        qr.init();
        PluginDataManager.EqData eq = new PluginDataManager.EqData();
        eq.name = "Rock";
        eq.description = "Warm bass. ".repeat(30);
        eq.value = new float[]{1.5f, -3f, 0f};
        assertThrows(Exception.class, () -> qr.getEncoder(Constant.QR_SCHEMA_V1_EQ).toBytes(eq));
    }

    @Test
    public void unknownPayloadOrEncoderIsRefused() {
        QrManager qr = QrManager.getInstance();
        qr.init();
        // A payload under a v2 path and an encoder id of "nope" both raise BusinessException, one
        // on decode and one on encode.
        assertThrows(QrManager.BusinessException.class, () -> qr.decodeQrcodeByDecoder("hiby://plg_eq/v2/AAAA"));
        assertThrows(QrManager.BusinessException.class, () -> qr.createQrcodeByEncoder("nope", new byte[0], 100, 100, null));
    }

    /**
     * Position 1 of the list is "Share", the second item. The listener must receive exactly that
     * item, and the dialog must be dismissed after the click.
     */
    @Test
    public void exportDialogReturnsTheChosenItem() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<String> chosen = new ArrayList<>();
        QrManager.getInstance().showExportDesDialog(Arrays.asList("Album", "Share"), activity, chosen::add);
        ListView list = ShadowDialog.getLatestDialog().findViewById(com.zalvira.music.R.id.du_listview);
        list.performItemClick(list, 1, 1);
        assertEquals(Arrays.asList("Share"), chosen);
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
    }
}
