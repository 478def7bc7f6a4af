/*
 * Drives the SDK's output selection under Robolectric with shadowed native audio, where the
 * attributes the engine receives are recorded in ShadowSmartAv maps. The main test attaches a fake
 * USB DAC, opens LHDC and UAT headset sessions, and toggles switches and hardware presence. It
 * records each render change through a media event listener and checks the priority order, and
 * that per-device volume and forced rate come back with their render. Helpers build USB
 * descriptors by reflection, feed status bundles to SmartLHDC and SmartUAT, and poll with until,
 * which idles the main looper. Further tests cover LHDC volume tracking, UAT data rate per
 * quality, and engine switches.
 */
package com.zalvira.music.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Parcelable;

import com.savitech_ic.lhdclib.LHDCDevice;
import com.savitech_ic.lhdclib.LHDCLib;
import com.zalvira.music.sdk.lhdc.SmartLHDC;
import com.zalvira.music.sdk.uat.SmartUAT;
import com.zalvira.music.standin.ShadowHibyAudioDevice;
import com.zalvira.music.standin.ShadowSmartAv;
import com.zalvira.uatlib.UATlib;
import com.zalvira.uatlib.UATlibConf;
import com.zalvira.uatlib.UATlibDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OutputsTest {
    /** The context the SDK started with (the player is one for the whole run). */
    private Context app;

    /**
     * Polls the condition for up to 10 s, idling the main looper and sleeping 10 ms each round so
     * posted work and background threads can progress. An interrupt ends the wait early. The
     * return value is a fresh check, so a condition met during the last round still counts.
     */
    private static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        return condition.getAsBoolean();
    }

    /** A USB DAC with a UAC interface and a vendor bulk-audio interface. */
    private static UsbDevice dac() {
        // UsbConfiguration and UsbDevice are built through ReflectionHelpers.callConstructor. This
        // configuration has id 1 and a null name.
        UsbConfiguration configuration = ReflectionHelpers.callConstructor(UsbConfiguration.class, ClassParameter.from(int.class, 1),
                ClassParameter.from(String.class, null), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0));
        // One audio-class interface (subclass 1, protocol 0) and one vendor-specific interface
        // (subclass 2, protocol 1); the vendor-specific one is the bulk interface the first render
        // expects.
        Parcelable[] interfaces = {usbInterface(UsbConstants.USB_CLASS_AUDIO, 1, 0), usbInterface(UsbConstants.USB_CLASS_VENDOR_SPEC, 2, 1)};
        configuration.setInterfaces(interfaces);
        // Vendor id 0x20b1 (8369) and product id 8 reappear as the 8369_8 suffix of the settings
        // keys checked later. The serial-number reader is a proxy whose every method returns null.
        return ReflectionHelpers.callConstructor(UsbDevice.class, ClassParameter.from(String.class, "/dev/bus/usb/001/002"),
                ClassParameter.from(int.class, 0x20b1), ClassParameter.from(int.class, 8), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(String.class, "maker"),
                ClassParameter.from(String.class, "dac"), ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[]{configuration}),
                ClassParameter.from(IUsbSerialReader.class, Proxy.newProxyInstance(IUsbSerialReader.class.getClassLoader(),
                        new Class<?>[]{IUsbSerialReader.class}, (proxy, method, args) -> null)), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
    }

    /**
     * Builds an interface with id 0, alternate setting 0 and a null name; only class, subclass and
     * protocol vary.
     */
    private static UsbInterface usbInterface(int usbClass, int subclass, int protocol) {
        return ReflectionHelpers.callConstructor(UsbInterface.class, ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, null), ClassParameter.from(int.class, usbClass),
                ClassParameter.from(int.class, subclass), ClassParameter.from(int.class, protocol));
    }

    /**
     * Delivers a StatusChanged event to SmartLHDC in the form the LHDC library uses: the device
     * and stream state go in a bundle under the library's key names.
     */
    private static void lhdcStatus(LHDCLib.LHDCStatus status, LHDCDevice device) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(LHDCLib.Keys.BTDevice.toString(), device);
        bundle.putSerializable(LHDCLib.Keys.StreamState.toString(), status);
        SmartLHDC.getInstance().StreamEventNotify(LHDCLib.Events.StatusChanged, bundle);
    }

    /** In a sandbox of its own, so that the player is built here and its receivers are this run's. */
    @Test
    @Config(instrumentedPackages = {"com.zalvira.music.sdk.usb", "com.zalvira.music.sdk.MediaPlayer"}, shadows = ShadowHibyAudioDevice.class)
    public void picksTheOutputByPriorityAndKeepsEachOutputsSettings() {
        MediaPlayer player = MediaPlayer.getInstance();
        app = HibyMusicSdk.context();
        // The list starts with the render in use before any device appears. The listener appends a
        // render only when it differs from the last entry, so the list records changes, not
        // repeats. A copy-on-write list lets the listener append while until reads from the test
        // thread.
        List<Integer> renders = new CopyOnWriteArrayList<>(List.of(player.getCurrentRenderType()));
        player.addMediaEventListener(new MediaPlayer.SimpleMediaEventListener() {
            @Override
            public void onRenderChange(MediaPlayer.MediaRender render) {
                if (renders.isEmpty() || renders.get(renders.size() - 1) != render.devices()) renders.add(render.devices());
            }
        });
        // The shadowed engine reports a hardware volume control with a maximum of 100, so the
        // DAC's level is expected in set_hardware_vol.
        ShadowSmartAv.ATTRIBUTES.put("has_hardware_vol_ctrl", 1);
        ShadowSmartAv.ATTRIBUTES.put("hardware_vol_max", 100);
        // With this 75 default, the test expects the engine to receive 24 once the DAC attaches,
        // and one volUp to raise that to 25.
        player.setUsbDefaultVolume(75);
        player.enableUACRender(true);
        SmartLHDC.setOpenLHDC(true);

        // A DAC with bulk and UAC interfaces: the bulk render, its DAC volume at the default (75%).
        UsbDevice dac = dac();
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // The device is registered with the UsbManager shadow and then announced by the attach
        // broadcast, in the same order as on a real attach.
        shadowOf(usb).addOrUpdateUsbDevice(dac, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, dac));
        assertTrue(renders.toString(), until(() -> renders.get(renders.size() - 1) == 230));
        assertTrue(until(() -> Integer.valueOf(24).equals(ShadowSmartAv.ATTRIBUTES.get("set_hardware_vol"))));
        player.volUp();
        MediaPlayer.MediaRender bulk = player.getCurrentRender();
        // Forced volume-control mode 2 with level 64 is expected to send a digital volume of -2560
        // alongside the hardware one. Both levels are then saved in the mediarendermanager
        // preferences.
        player.setForceUseVolCtl(bulk, 2);
        player.setCurVolLevel(64);
        // The forced 96 kHz rate belongs to the bulk render. Later asserts check that it is off
        // while LHDC plays and back once the DAC is current again.
        bulk.forceSampleRate(96000);
        bulk.enableForceRate(true);
        SharedPreferences settings = app.getSharedPreferences("mediarendermanager", 0);
        assertEquals(25, (int) ShadowSmartAv.ATTRIBUTES.get("set_hardware_vol"));
        assertEquals(-2560, (int) ShadowSmartAv.ATTRIBUTES.get("set_digital_vol"));
        // The keys carry the DAC's 8369_8 suffix, so this device keeps its own dac_vol_level and
        // emu_vol_level values.
        assertEquals(25, settings.getInt("dac_vol_level_8369_8", 0));
        assertEquals(64, settings.getInt("emu_vol_level_8369_8", 0));

        // An LHDC headset opens its session: it goes before USB, without the bulk render's forced rate.
        LHDCDevice headset = new LHDCDevice("FiiO BTR3");
        // Both states are sent in turn, so the LHDC render (231) is awaited only after the session
        // has opened.
        lhdcStatus(LHDCLib.LHDCStatus.Connected, headset);
        lhdcStatus(LHDCLib.LHDCStatus.SessionOpened, headset);
        assertTrue(renders.toString(), until(() -> renders.get(renders.size() - 1) == 231));
        assertEquals(0, (int) ShadowSmartAv.ATTRIBUTES.get("enable_force_rate"));
        // The system volume goes to the headset as a percentage.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Sets half the maximum index; the expected percentage uses the same integer steps. For
        // example, with a maximum of 15 the index is 7, and 7 × 100 / 15 gives 46.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        // Idling the main looper delivers the volume broadcast before mVolume is read from the
        // LHDC library.
        ShadowLooper.idleMainLooper();
        int percent = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2 * 100 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(percent, (int) ReflectionHelpers.getField(LHDCLib.sharedLib(), "mVolume"));

        // A UAT headset goes before LHDC while its session is open.
        SmartUAT.setUatSwitch(true, app);
        uatStatus(UATlib.UATlibStatus.Connected);
        uatStatus(UATlib.UATlibStatus.SessionOpened);
        assertTrue(renders.toString(), until(() -> renders.get(renders.size() - 1) == 232));
        uatStatus(UATlib.UATlibStatus.Disconnected);
        assertTrue(renders.toString(), until(() -> renders.get(renders.size() - 1) == 231));
        // LHDC switched off leaves for AudioTrack, switched on comes back.
        SmartLHDC.setOpenLHDC(false);
        assertTrue(renders.toString(), until(() -> renders.get(renders.size() - 1) == 223));
        SmartLHDC.setOpenLHDC(true);
        assertTrue(renders.toString(), until(() -> renders.get(renders.size() - 1) == 231));

        // The headset goes: back to the DAC, whose forced rate returns; the DAC goes: AudioTrack.
        lhdcStatus(LHDCLib.LHDCStatus.Disconnected, headset);
        assertTrue(renders.toString(), until(() -> renders.get(renders.size() - 1) == 230));
        assertEquals(96000, (int) ShadowSmartAv.ATTRIBUTES.get("force_rate"));
        assertEquals(1, (int) ShadowSmartAv.ATTRIBUTES.get("enable_force_rate"));
        // As with the attach, both the UsbManager shadow and the broadcast are updated.
        shadowOf(usb).removeUsbDevice(dac);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, dac));
        assertTrue(renders.toString(), until(() -> renders.get(renders.size() - 1) == 223));
        // LHDC is turned off so it cannot outrank the maker's output in the last part.
        SmartLHDC.setOpenLHDC(false);

        // On the maker's own hardware its output (228) plays, unless an A2DP headset forces AudioTrack.
        ShadowHibyAudioDevice.present = true;
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_DISCONNECTED);
        player.updateRender();
        assertTrue(renders.toString(), until(() -> renders.get(renders.size() - 1) == 228));
        shadowOf(bluetooth).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        player.updateRender();
        assertTrue(renders.toString(), until(() -> renders.get(renders.size() - 1) == 223));
        // The flag is reset so later tests see no maker hardware.
        ShadowHibyAudioDevice.present = false;
        // The full sequence of changes: AudioTrack, DAC, LHDC, UAT, LHDC, AudioTrack, LHDC, DAC,
        // AudioTrack, maker's output, AudioTrack.
        assertEquals(List.of(223, 230, 231, 232, 231, 223, 231, 230, 223, 228, 223), renders);
    }

    /** A system volume whose index equals the percentage the headset last reported still reaches the headset. */
    @Test
    public void theHeadsetFollowsTheSystemVolumeWhateverItLastReported() {
        // The headset first reports 5, and then the system index is also set to 5. The test
        // expects that system volume to be converted and sent anyway, as 5 × 100 / max.
        app = HibyMusicSdk.context();
        SmartLHDC.setOpenLHDC(true);
        LHDCDevice headset = new LHDCDevice("FiiO BTR3");
        lhdcStatus(LHDCLib.LHDCStatus.Connected, headset);
        lhdcStatus(LHDCLib.LHDCStatus.SessionOpened, headset);
        Bundle report = new Bundle();
        report.putInt(LHDCLib.Keys.VolumeValue.toString(), 5);
        SmartLHDC.getInstance().StreamEventNotify(LHDCLib.Events.VolumeUpdated, report);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        ShadowLooper.idleMainLooper();
        assertEquals(5 * 100 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), (int) ReflectionHelpers.getField(LHDCLib.sharedLib(), "mVolume"));
        // The headset is disconnected and LHDC switched off, so the player's state set up here
        // does not carry over.
        lhdcStatus(LHDCLib.LHDCStatus.Disconnected, headset);
        SmartLHDC.setOpenLHDC(false);
    }

    /**
     * Counterpart of lhdcStatus for SmartUAT, with an empty UATlibDevice as the device.
     */
    private static void uatStatus(UATlib.UATlibStatus status) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(UATlib.Keys.BTDevice.toString(), new UATlibDevice());
        bundle.putSerializable(UATlib.Keys.StreamState.toString(), status);
        SmartUAT.getInstance().StreamEventNotify(UATlib.Events.StatusChanged, bundle);
    }

    /**
     * Each startStream is expected to build the UAT library's mConf from the stored quality:
     * DataRate 600 for QUALITY_AUDIO and 500 for QUALITY_BALANCE. The switch is turned off at the
     * end.
     */
    @Test
    public void aUatStreamUsesTheChosenQuality() {
        app = RuntimeEnvironment.getApplication();
        SmartUAT.setUatSwitch(true, app);
        SmartUAT.setQuality(app, SmartUAT.QUALITY_AUDIO);
        SmartUAT.getInstance().startStream(44100, 2, 16);
        assertEquals(600, ((UATlibConf) ReflectionHelpers.getField(UATlib.getInstance(), "mConf")).DataRate);
        SmartUAT.setQuality(app, SmartUAT.QUALITY_BALANCE);
        SmartUAT.getInstance().startStream(44100, 2, 16);
        assertEquals(500, ((UATlibConf) ReflectionHelpers.getField(UATlib.getInstance(), "mConf")).DataRate);
        SmartUAT.setUatSwitch(false, app);
    }

    /** Engine switches go under the keys the engine reads back; PEQ takes its preamp along; a UAC bit depth resets the path on request. */
    @Test
    public void engineSwitchesReachTheEngine() {
        // Every setting is checked in the shadowed engine's attribute maps or read back through
        // the player.
        MediaPlayer player = MediaPlayer.getInstance();
        player.setDsdMode(2);
        player.setSpdifOutputMode(1);
        assertEquals(2, player.dsdMode());
        assertEquals(1, player.spdifOutputMode());
        player.setEqEnable(true);
        player.setEqMode(3);
        float[] gains = {1f, -2f, 3.5f};
        player.setEqGains("_custom", gains);
        assertArrayEquals(gains, player.getEqGains("_custom"), 0f);
        assertEquals(1, (int) ShadowSmartAv.ATTRIBUTES.get("eq_enable"));
        assertEquals(3, (int) ShadowSmartAv.ATTRIBUTES.get("eq_mode"));
        // With PEQ on, the test expects the preamp flag to turn on too and a global parameter of
        // {1f} to be sent; switching PEQ off clears the preamp flag.
        player.enablePeq(true);
        player.enableMseb(true);
        assertEquals(1, (int) ShadowSmartAv.ATTRIBUTES.get("peq_enable"));
        assertEquals(1, (int) ShadowSmartAv.ATTRIBUTES.get("peq_en_preamp"));
        assertArrayEquals(new float[]{1f}, (float[]) ShadowSmartAv.OBJECT_ATTRIBUTES.get("peq_global_param"), 0f);
        player.enablePeq(false);
        assertEquals(0, (int) ShadowSmartAv.ATTRIBUTES.get("peq_en_preamp"));
        // The key is removed first so that its absence after the call with false proves no reset
        // was requested. Only the call with true writes 1.
        ShadowSmartAv.ATTRIBUTES.remove("request_path_changed");
        player.setUacSampleBit(24, false);
        assertFalse(ShadowSmartAv.ATTRIBUTES.containsKey("request_path_changed"));
        player.setUacSampleBit(24, true);
        assertEquals(1, (int) ShadowSmartAv.ATTRIBUTES.get("request_path_changed"));
    }
}
