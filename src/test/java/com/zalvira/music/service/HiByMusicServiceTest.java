/*
 * Drives the media browser service as a car unit would. A two-file local library is set, a
 * MediaBrowser connects and browses it, and voice search, pause, custom actions, play and
 * audio-focus loss are sent through the session's callback. Before the service starts, the
 * session's binder is wrapped in a recording proxy. Each call the session makes to the system is
 * kept by method name with its first argument. Assertions read the latest published metadata and
 * playback state rather than only the player.
 */
package com.zalvira.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.browse.MediaBrowser;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Process;
import android.service.media.MediaBrowserService;

import com.zalvira.music.service.media.MediaSessionManager;
import com.zalvira.music.smartplayer.SmartPlayerTest;
import com.zalvira.music.smartplayer.mediaprovider.MediaProviderManager;
import com.zalvira.music.smartplayer.mediaprovider.local.LocalProvider;
import com.zalvira.music.smartplayer.meta.PlayMode;
import com.zalvira.music.smartplayer.player.PlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HiByMusicServiceTest {

    @Test
    public void carBrowsesSearchesByVoiceAndControlsTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "car");
        dir.mkdirs();
        ((LocalProvider) MediaProviderManager.getInstance().getProvider(LocalProvider.MY_ID)).setLibrary(Arrays.asList(
                SmartPlayerTest.wav(dir, "Blue Sky.wav", 60000).getPath(), SmartPlayerTest.wav(dir, "Red Rain.wav", 60000).getPath()));
        // What the system's session service receives from the session, by call
        MediaSession session = ReflectionHelpers.getField(MediaSessionManager.getInstance(), "mSession");
        // The real binder is kept so every recorded call can still be forwarded to it.
        Object binder = ReflectionHelpers.getField(session, "mBinder");
        Map<String, Object> published = new HashMap<>();
        ReflectionHelpers.setField(session, "mBinder", Proxy.newProxyInstance(binder.getClass().getClassLoader(),
                binder.getClass().getInterfaces(), (proxy, method, args) -> {
                    // Only the latest first argument is kept per method name; a call with no
                    // arguments records null.
                    published.put(method.getName(), args == null ? null : args[0]);
                    // Forwarding keeps the session working normally while it is observed.
                    return method.invoke(binder, args);
                }));

        // Only create runs; the binding is wired by hand below so the browser reaches this service
        // instance.
        ServiceController<HiByMusicService> started = Robolectric.buildService(HiByMusicService.class).create();
        HiByMusicService service = started.get();
        ComponentName name = new ComponentName(app, HiByMusicService.class);
        // Robolectric's bindService hands out the binder registered here for the component, so the
        // browser talks to the real service.
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent(MediaBrowserService.SERVICE_INTERFACE)));
        // Gives the calling uid this package's name for the connection.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        Map<String, List<MediaBrowser.MediaItem>> children = new HashMap<>();
        MediaBrowser browser = new MediaBrowser(app, name, new MediaBrowser.ConnectionCallback() {
            @Override
            public void onConnected() {
                // The value is null; only the presence of the key is polled.
                children.put("connected", null);
            }
        }, null);
        browser.connect();
        assertTrue(SmartPlayerTest.until(() -> children.containsKey("connected")));
        // The root's extras announce that search is supported.
        assertTrue(browser.getExtras().getBoolean(HiByMusicService.SEARCH_SUPPORTED_EXTRA));
        MediaBrowser.SubscriptionCallback collect = new MediaBrowser.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowser.MediaItem> items) {
                children.put(parentId, items);
            }
        };
        browser.subscribe(browser.getRoot(), collect);
        assertTrue(SmartPlayerTest.until(() -> children.containsKey("_ROOT_")));
        // The root's first child is a browsable list; its children are then loaded under its id.
        String all = children.get("_ROOT_").get(0).getMediaId();
        browser.subscribe(all, collect);
        assertTrue(SmartPlayerTest.until(() -> children.containsKey(all)));
        // Index 1 is Red Rain, the second of the two library files.
        assertEquals("Red Rain", children.get(all).get(1).getDescription().getTitle().toString());

        // The session's stored callback wraps the one the service supplied. The inner mCallback is
        // that MediaSession.Callback, called directly so commands reach the service without a
        // controller.
        MediaSession.Callback controls = ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mCallback"), "mCallback");
        // The query "rain" must pick Red Rain, which then appears as the published title with the
        // state playing.
        controls.onPlayFromSearch("rain", null);
        assertTrue(SmartPlayerTest.until(() -> published.get("setMetadata") != null
                && "Red Rain".equals(((MediaMetadata) published.get("setMetadata")).getString(MediaMetadata.METADATA_KEY_TITLE))));
        assertEquals(PlaybackState.STATE_PLAYING, ((PlaybackState) published.get("setPlaybackState")).getState());
        controls.onPause();
        // Pause is seen through the last published playback state.
        assertTrue(SmartPlayerTest.until(() -> ((PlaybackState) published.get("setPlaybackState")).getState() == PlaybackState.STATE_PAUSED));

        PlayMode mode = PlayerManager.getInstance().currentPlayMode();
        // The play-mode action advances the mode one step, to whatever mode.next() returns.
        controls.onCustomAction(MediaSessionManager.ACTION_PLAY_MODE, null);
        assertEquals(mode.next(), PlayerManager.getInstance().currentPlayMode());
        controls.onCustomAction(MediaSessionManager.ACTION_SLEEP_TIMER, null);
        // One sleep-timer press sets 15 minutes, shown as the name of the second custom action in
        // the published state.
        assertEquals("Sleep timer: 15 min", ((PlaybackState) published.get("setPlaybackState")).getCustomActions().get(1).getName().toString());

        controls.onPlay();
        assertTrue(PlayerManager.getInstance().isPlaying());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A permanent focus loss, sent to the listener of the service's last focus request, must
        // stop playback.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(PlayerManager.getInstance().isPlaying());
        // Destroying the controller ends the service so later tests start without it.
        started.destroy();
    }
}
