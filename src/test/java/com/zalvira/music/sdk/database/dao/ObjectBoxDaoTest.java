/*
 * Exercises the ObjectBox DAOs against one real store, with every object removed before each test
 * so that counts and lookups start from empty. Each test goes through a DAO singleton's insert,
 * update, select and delete calls and checks the rules the DAO keeps: uniqueness by key, paging
 * order, expiry and soft deletion. Some tests write rows straight through the DAO's objBox to put
 * an expiry in the past.
 */
package com.zalvira.music.sdk.database.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvira.music.sdk.MediaInfo;
import com.zalvira.music.sdk.database.entity.AlbumArtistConfigModel;
import com.zalvira.music.sdk.database.entity.AlbumConfigModel;
import com.zalvira.music.sdk.database.entity.ArtistConfigModel;
import com.zalvira.music.sdk.database.entity.AudioModel;
import com.zalvira.music.sdk.database.entity.CueFile;
import com.zalvira.music.sdk.database.entity.MetaFileModel;
import com.zalvira.music.sdk.database.entity.MetaMediaInfo;
import com.zalvira.music.sdk.database.entity.SmbFav;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The store opens once, as the SDK opens it at start, in Robolectric's files dir (ObjectBox's
 * native library is served for x86-64 only). The DAOs are singletons bound to that store.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectBoxDaoTest {

    @Before
    public void openStore() {
        // init runs only while no store is open, so later tests reuse the same store.
        // removeAllObjects then clears what earlier tests wrote.
        if (ObjectBox.get() == null)
            ObjectBox.init(RuntimeEnvironment.getApplication());
        ObjectBox.get().removeAllObjects();
    }

    @Test
    public void mediaInfoCacheKeepsFirstEntryForThreeDaysAndPurgesExpired() {
        MediaInfoDao dao = MediaInfoDao.getInstance();
        MediaInfo info = new MediaInfo();
        info.name = "Song";
        info.sampleRate = 96000;
        info.sampleSize = 24;
        info.isMmqEncoding = 1;
        // A second insert for the same URI returns 0 and leaves the first entry alone, which is
        // why the select below still reads "Song".
        assertTrue(dao.insert("smb://host/a.flac", info) > 0);
        info.name = "Other";
        assertEquals(0, dao.insert("smb://host/a.flac", info));

        MetaMediaInfo stored = dao.select("smb://host/a.flac");
        // Entries expire three days after creation: 3 × 24 × 3600 × 1000 = 259,200,000 ms, with 5
        // ms of tolerance.
        assertEquals(3 * 24 * 3600 * 1000L, stored.expired_at - stored.created_at, 5);
        MediaInfo cached = stored.convert();
        assertEquals("Song", cached.name);
        assertEquals(96000, cached.sampleRate);
        assertEquals(24, cached.sampleSize);
        assertEquals(1, cached.isMmqEncoding);
        // convert fills uri from the stored key, although uri was never set on info.
        assertEquals("smb://host/a.flac", cached.uri);
        // Unlike insert, update overwrites the existing entry for the URI.
        assertTrue(dao.update("smb://host/a.flac", info) > 0);
        assertEquals("Other", dao.select("smb://host/a.flac").name);

        stored = dao.select("smb://host/a.flac");
        // The expiry is moved into the past and written through objBox. The next insert, for
        // another URI, is expected to purge this entry.
        stored.expired_at = System.currentTimeMillis() - 1;
        dao.objBox.put(stored);
        dao.insert("smb://host/b.flac", info);
        assertNull(dao.select("smb://host/a.flac"));
        assertEquals("Other", dao.select("smb://host/b.flac").name);
    }

    @Test
    public void smbFavouritesAreUniqueByNamePagedByUpdateAndSoftDeleted() throws Exception {
        SmbFavDao dao = SmbFavDao.getInstance();
        for (String name : new String[]{"nas", "pc", "tv"}) {
            // A 2 ms pause gives each entry a distinct timestamp, so the paged order is fixed.
            Thread.sleep(2);
            assertTrue(dao.insertOrUpdate(smbFav(name)) > 0);
        }
        // insert refuses a second "pc" and returns 0.
        assertEquals(0, dao.insert(smbFav("pc")));

        // Entries come newest first by update time, [tv, pc, nas]; select(2, 1) skips one and
        // returns the next two, pc and nas.
        List<SmbFav> page = dao.select(2, 1);
        assertEquals(2, page.size());
        assertEquals("pc", page.get(0).name);
        assertEquals("nas", page.get(1).name);

        long id = dao.select(0, "pc").id;
        // delete only stamps deleted_at: the row can still be selected by id and still counts.
        // deleteFromDb removes it, after which the lookup by name finds nothing.
        assertTrue(dao.delete(id) > 0);
        assertTrue(dao.select(id, null).deleted_at > 0);
        assertEquals(3, dao.count());
        assertEquals(1, dao.deleteFromDb(id));
        assertNull(dao.select(0, "pc"));
    }

    @Test
    public void cueFilesArePagedByCreationAndExpire() throws Exception {
        CueFileDao dao = CueFileDao.getInstance();
        for (String path : new String[]{"/a.cue", "/b.cue", "/c.cue", "/d.cue"}) {
            Thread.sleep(2);
            assertTrue(dao.insert(cueFile(path)) > 0);
        }
        // A duplicate path is refused with 0.
        assertEquals(0, dao.insert(cueFile("/a.cue")));
        // Here the order is oldest first by creation, [a, b, c, d], so select(2, 1) gives b and c.
        List<CueFile> page = dao.select(2, 1);
        assertEquals(2, page.size());
        assertEquals("/b.cue", page.get(0).path);
        assertEquals("/c.cue", page.get(1).path);

        CueFile expired = dao.select(0, "/a.cue");
        expired.expired_at = System.currentTimeMillis() - 1;
        dao.objBox.put(expired);
        // After deleteExpired, both /a.cue, whose expiry is past, and the just-added /e.cue are
        // expected to be gone, leaving b, c and d.
        dao.insertOrUpdate(cueFile("/e.cue"));
        dao.deleteExpired();
        assertNull(dao.select(0, "/a.cue"));
        assertNull(dao.select(0, "/e.cue"));
        assertEquals(3, dao.count());
    }

    @Test
    public void songLyricAndEncodingSettingsAreKeptPerSong() {
        AudioDao dao = AudioDao.getInstance();
        AudioModel song = new AudioModel();
        song.uri = "/music/a.flac";
        song.lrcUri = "/music/a.lrc";
        song.lrcEncoding = "GBK";
        dao.insertOrUpdate(song);
        AudioModel other = new AudioModel();
        other.uri = "/music/b.flac";
        other.metaEncoding = "UTF-8";
        dao.insertOrUpdate(other);

        // update returns the stored model. The lookup by uri alone then shows the lyric path kept,
        // the new encoding stored, and no metaEncoding carried over from the other song.
        song.lrcEncoding = "UTF-8";
        assertEquals("UTF-8", dao.update(song).lrcEncoding);
        AudioModel byUri = new AudioModel();
        byUri.uri = "/music/a.flac";
        AudioModel stored = dao.selectOne(byUri);
        assertEquals("/music/a.lrc", stored.lrcUri);
        assertEquals("UTF-8", stored.lrcEncoding);
        assertNull(stored.metaEncoding);
        assertEquals(2, dao.objBox.count());
    }

    @Test
    public void customCoversAreStoredChangedAndRemovedByName() {
        AlbumConfigModel album = new AlbumConfigModel();
        album.name = "Album";
        album.coverAudioPath = "/a.flac";
        // The path set on the object returned by insertOrUpdate must reach album, because
        // update(album) is then expected to store /b.flac. Artists and album artists below follow
        // the same pattern.
        AlbumConfigDao.getInstance().insertOrUpdate(album).coverAudioPath = "/b.flac";
        assertEquals("/b.flac", AlbumConfigDao.getInstance().update(album).coverAudioPath);
        AlbumConfigModel albumByName = new AlbumConfigModel();
        albumByName.name = "Album";
        assertEquals("/b.flac", AlbumConfigDao.getInstance().selectOne(albumByName).coverAudioPath);
        // delete by name returns true, and a later lookup by name finds nothing.
        assertTrue(AlbumConfigDao.getInstance().delete(albumByName));
        assertNull(AlbumConfigDao.getInstance().selectOne(albumByName));

        ArtistConfigModel artist = new ArtistConfigModel();
        artist.name = "Artist";
        artist.coverAudioPath = "/a.flac";
        ArtistConfigDao.getInstance().insertOrUpdate(artist).coverAudioPath = "/c.flac";
        assertEquals("/c.flac", ArtistConfigDao.getInstance().update(artist).coverAudioPath);
        ArtistConfigModel artistByName = new ArtistConfigModel();
        artistByName.name = "Artist";
        assertEquals("/c.flac", ArtistConfigDao.getInstance().selectOne(artistByName).coverAudioPath);
        assertTrue(ArtistConfigDao.getInstance().delete(artistByName));

        AlbumArtistConfigModel albumArtist = new AlbumArtistConfigModel();
        albumArtist.name = "Band";
        albumArtist.coverAudioPath = "/a.flac";
        AlbumArtistConfigDao.getInstance().insertOrUpdate(albumArtist).coverAudioPath = "/d.flac";
        assertEquals("/d.flac", AlbumArtistConfigDao.getInstance().update(albumArtist).coverAudioPath);
        AlbumArtistConfigModel albumArtistByName = new AlbumArtistConfigModel();
        albumArtistByName.name = "Band";
        assertEquals("/d.flac",
                AlbumArtistConfigDao.getInstance().selectOne(albumArtistByName).coverAudioPath);
        assertTrue(AlbumArtistConfigDao.getInstance().delete(albumArtistByName));
    }

    @Test
    public void fileListKeepsOneRowPerPathAndClears() {
        MetaFileDao dao = MetaFileDao.getInstance();
        MetaFileModel file = new MetaFileModel();
        file.filePath = "/music/a.flac";
        dao.insertOrUpdate(file);
        MetaFileModel samePath = new MetaFileModel();
        samePath.filePath = "/music/a.flac";
        // A second model with the same path resolves to the existing row: same id, and still one
        // row.
        assertEquals(file.id, dao.insertOrUpdate(samePath).id);
        assertEquals(1, dao.count());

        // Changing the path on the stored model moves the row: the old path no longer matches, and
        // the new one has the same id.
        file.filePath = "/music/b.flac";
        assertEquals("/music/b.flac", dao.update(file).filePath);
        assertNull(dao.select("/music/a.flac"));
        assertEquals(file.id, dao.select("/music/b.flac").id);
        dao.clear();
        assertEquals(0, dao.count());
    }

    /**
     * Each helper fills only the key field its DAO checks; the SMB favourite also gets a loopback
     * address.
     */
    private static SmbFav smbFav(String name) {
        SmbFav fav = new SmbFav();
        fav.name = name;
        fav.ipAddress = "127.0.0.1";
        return fav;
    }

    private static CueFile cueFile(String path) {
        CueFile cue = new CueFile();
        cue.path = path;
        return cue;
    }
}
