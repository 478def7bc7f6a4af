/*
 * Lists the downloaded audio files and plays them when tapped. reloadFiles scans the download
 * directory, keeps supported audio files that are not external SD paths, sorts them into
 * audioFiles and hands that list to the adapter. A local broadcast receiver runs the scan again
 * when a download finishes. A tap either toggles a checkbox in select mode or goes to
 * playFromList. That method builds or reuses a playlist keyed on the first file and starts
 * playback, or, for cue, iso and m3u files, first opens a dialog of their tracks. The list's click
 * position is used directly as an index into audioFiles.
 */
package com.zalvira.music.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalvira.music.R;
import com.zalvira.music.sdk.MediaInfo;
import com.zalvira.music.sdk.MediaMetaProvider;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.meta.AudioItem;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;
import com.zalvira.music.smartplayer.utils.RecorderL;
import com.zalvira.music.smartplayer.utils.SortUtils;
import com.zalvira.music.tools.Recorder;
import com.zalvira.music.tools.Util;

import com.zalvira.music.download.DownloadConstants;
import com.zalvira.music.download.DownloadStorage;
import com.zalvira.music.smartplayer.meta.playlist.StorageUtils;
import com.zalvira.music.ui.adapter.DownloadedAdapter;
import com.zalvira.music.ui.adapter.SongNameAdapter;
import com.zalvira.music.ui.dialog.MessageDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Only the base type is taken from DownloadingFragment: onCreateView here does not call the
 * parent's, so the parent's list, adapter and download receiver are not set up by this class, and
 * the parent's onDestroy finds them null and skips them.
 */
public class DownloadedFragment extends DownloadingFragment implements AdapterView.OnItemClickListener {
    private View headerView;
    /**
     * Raw directory listing from the last scan, before filtering.
     */
    private File[] fileArray;
    private TextView emptyView2;
    private View rootView2;
    private UpdateUiReceiver updateReceiver;
    public ListView listView2;
    private DownloadedAdapter adapter2;
    private Context context;
    private Playlist playlist;
    private String tag = "BCSSTRING";
    private Handler handler = new Handler();
    /**
     * Sorted files currently shown. reloadFiles clears and refills this same list rather than
     * reassigning it.
     */
    public List<File> audioFiles = new ArrayList<>();

    /**
     * Size of the playlist when playFromList last created it; a different current size forces a
     * rebuild.
     */
    private int playlistSize = 0;
    /**
     * True only when the latest playFromList call built a new playlist; it is passed on to
     * Util.checkInfo_Player_Playlist.
     */
    private boolean playlistChanged = false;

    /**
     * Opens the per-item menu for files whose metadata can be read, and for cue files.
     */
    public class ItemLongClickListener implements AdapterView.OnItemLongClickListener
    {
        private ItemLongClickListener() {
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning false leaves the long press unconsumed while items are being selected.
            if (adapter2.selectMode) {
                return false;
            }

            String extension = Util.getExtension(audioFiles.get(position).getAbsolutePath().toString());
            MediaInfo mediaInfo = null;
            // For ISO images, the metadata of the first entry in the image decides whether the
            // menu is shown; an image that can't be read has none.
            if (extension.equalsIgnoreCase("iso")) {
                List<MediaInfo> iosInfoList=MediaMetaProvider.getIsoMetaInfo(audioFiles.get(position).getPath());
                mediaInfo = iosInfoList.isEmpty() ? null : iosInfoList.get(0);
            } else {
                mediaInfo = MediaMetaProvider.getMetaInfo(audioFiles.get(position).getAbsolutePath());
            }

            boolean cueFlag=false;
            // Bounds and null guard before the cue check.
            if(audioFiles!=null&&position<audioFiles.size()&&audioFiles.get(position)!=null) {
                cueFlag=audioFiles.get(position).getPath().toString().toLowerCase().endsWith(".cue");
            }

            if (mediaInfo != null || cueFlag) {
                adapter2.showItemMenu(position, audioFiles.get(position));
            }

            // The event is consumed even when no menu was shown.
            return true;
        }
    }

    /**
     * Plays the file at position, or lists a container's tracks in a dialog. The playlist id comes
     * from the first file's path, so for /x/a.flac it is "5", then Playlist.sign, then
     * "/x/a.flac".
     */
    private void playFromList(List<File> files, int position) {
        // Starts from the playing list so it can be reused when nothing changed.
        playlist = SmartPlayer.getInstance().getCurrentPlayingList();
        if (files == null) {
            return;
        }
        if (files.size() > position) {
            String path = files.get(0).getPath();
            String name = files.get(0).getParent();
            String treeUri = path;
            String cid = "5" + Playlist.sign + treeUri;
            playlistChanged = false;
            // Rebuilds when there is no playlist, when the global update flag is set (it is
            // cleared here), or when the size differs from the recorded one.
            if (playlist == null || Recorder.Playlist_update || playlist.size() != playlistSize) {
                Recorder.setPlaylistNotUpdate();
                playlist = Playlist.create(cid, name, null, false);
                playlistSize = playlist.size();
                playlistChanged = true;
            } else if (playlist.name().equals(cid) == false) {
                playlist = Playlist.create(cid, name, null, false);
                playlistSize = playlist.size();
                playlistChanged = true;
            }
            int index = position;
            File file = files.get(index);

            String extension = Util.getExtension(file.getPath().toString());
            // Container formats show a track picker instead of playing right away.
            if (extension != null && (extension.equalsIgnoreCase("cue") || extension.equalsIgnoreCase("iso")|| extension.equalsIgnoreCase("m3u") || extension.equalsIgnoreCase("m3u8"))) {
                MessageDialog dialog = new MessageDialog(context, R.style.Theme_dialog, 1);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setDialogType(6);
                dialog.setContentLayout(R.layout.cue_songs_listview);
                ListView listView = (ListView) dialog.getContentView().findViewById(R.id.songs_list);
                TextView cancelButton = dialog.cancelButton;
                dialog.titleView.setText(file.getName());
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                List<String> songnames = new ArrayList<String>();
                if(extension.equalsIgnoreCase("m3u") || extension.equalsIgnoreCase("m3u8")) {
                    // Names come straight from the m3u text. Lines containing "#" are skipped. Any
                    // exception ends reading and keeps the names collected so far.
                    try (FileInputStream inputStream = new FileInputStream(file);
                         BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, com.zalvira.music.smartplayer.utils.Util.converfile(file.getAbsolutePath())))) {
                        songnames.clear();
                        String line = null;
                        while ((line = bufferedReader.readLine()) != null) {
                            if (line.trim().contains("#")) {
                                continue;
                            }
                            // Absolute entries use the last path segment up to its first dot, so
                            // "/m/a/song.v2.mp3" gives "song".
                            if (line.startsWith("/")) {
                                String[] str = line.split("/");
                                songnames.add(str[str.length - 1].split("\\.")[0]);
                            } else {
                                String path0 = file.getParent() + "/" + line;
                                String name0 = line;
                                // Relative entries starting with "." take the last segment of the
                                // joined path. "../a/b.mp3" gives "b"; splitting the raw line at
                                // the first dot would give "".
                                if (name0.startsWith(".")) {
                                    String regex = "/";
                                    String[] str = path0.split(regex);
                                    String newpath = str[str.length - 1];
                                    String newname = newpath.split("\\.")[0];
                                    name0 = newname;
                                } else {
                                    name0 = name0.split("\\.")[0];
                                }
                                songnames.add(name0);
                            }
                        }
                    } catch (Exception e) {
                    }
                }else {
                    songnames.clear();
                    // For cue and iso, the names are the playlist items that belong to this file's
                    // original index.
                    List<AudioItem> itemList=playlist.getAudioListByOriginalIndex(position);
                    if (itemList!=null&&itemList.size()>0){
                        for (AudioItem audioItem:itemList){
                            if (audioItem!=null){
                                songnames.add(audioItem.name);
                            }
                        }
                    }
                }
                listView.setAdapter(new SongNameAdapter(context, songnames));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The inner position shadows the outer one. If the container at original
                        // index 2 maps to real index 7, tapping row 3 plays real index 10.
                        int realIndex = playlist.originalIndex2RealIndex(index) + position;
                        SmartPlayer.getInstance().setPlaylist(playlist);
                        // Playback is started here only when the helper returns false.
                        boolean inPlayingList = Util.checkInfo_Player_Playlist(context,playlistChanged,false,playlist, realIndex);
                        if(inPlayingList==false){
                            playlist.playRealIndex(realIndex);
                        }
                        dialog.cancel();
                    }
                });
                dialog.show();
            } else {
                // A plain file maps its list position to the playlist's real index and plays it.
                int playIndex = playlist.originalIndex2RealIndex(index);
                boolean inPlayingList = Util.checkInfo_Player_Playlist(context,playlistChanged,false,playlist, playIndex);
                if(inPlayingList==false){
                    SmartPlayer.getInstance().playRealIndex(playlist, playIndex, 0);
                }
            }
        }
    }

    /**
     * Matches the extension case-insensitively against the supported audio types. A missing or
     * empty extension gives false.
     */
    private boolean isAudioFile(String string){
        boolean result=false;
        String extension= Util.getExtension(string);
        if (null==extension||extension.equals("")){
            return result;
        }else{
            String[] audioExtension= RecorderL.supportTypeArray_AudioFile;
            for (String audio:audioExtension) {
                if (extension.equalsIgnoreCase(audio)){
                    result=true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent in-process through it arrive.
     * onDestroyView unregisters the receiver.
     */
    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadConstants.ACTION_DOWNLOAD_FINISH);
        intentFilter.addAction("ADD_TO_PLAYLIST_FINISH");

        updateReceiver = new UpdateUiReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(updateReceiver, intentFilter);
    }

    /**
     * Rescans, filters, sorts and publishes the file list. It needs emptyView2 and adapter2 to be
     * set, so it runs only after onCreateView has bound them.
     */
    public void reloadFiles() {
        audioFiles.clear();

        //获取文件
        DownloadStorage.init();
        String rootPath = DownloadStorage.getDownloadDir(context);;
        File fileDir = new File(rootPath);
        // 获取所有带文件列表的硬盘的磁盘
        List<String> extSdCardPaths = StorageUtils.getAllPathFromSd();
        if (fileDir.exists()) {
            fileArray = fileDir.listFiles();
            if (fileArray != null) {
                for (int i = 0; i < fileArray.length; i++) {

                    // Skips an entry only when its path exactly equals one of the SD paths.
                    if(!extSdCardPaths.contains((fileArray[i].getPath()))) {//只取手机存储内的文件
                        // Skips entries whose path ends with this marker suffix.
                        if (!fileArray[i].getPath().endsWith("HIBY_EXTENSION")) {
                            // Only regular files at the top level count; subdirectories are not
                            // searched.
                            if (fileArray[i].isFile()) {
                                if(isAudioFile(fileArray[i].getName())) {
                                    audioFiles.add(fileArray[i]);
                                }
                            }
                        }
                    }

                }
            }
        }

        // The sorted result is copied back into audioFiles so the list object stays the same.
        List<File> sort = SortUtils.getInstance().getFilesort(audioFiles);
        audioFiles.clear();
        audioFiles.addAll(sort);
        if (audioFiles.isEmpty()) {
            emptyView2.setVisibility(View.VISIBLE);
        } else {
            emptyView2.setVisibility(View.INVISIBLE);
        }
        adapter2.setFiles(audioFiles);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView2 = inflater.inflate(R.layout.fragment_downloaded, null);
        context = getActivity();;
        headerView = rootView2.findViewById(R.id.header_view);
        listView2 = (ListView) rootView2.findViewById(R.id.downloaded_list_view);
        emptyView2 = (TextView) rootView2.findViewById(R.id.empty_view);
        adapter2 = new DownloadedAdapter(getActivity(), this);
        // Initial playlist from the adapter; playFromList replaces it.
        playlist = adapter2.getPlaylist();
        adapter2.initHeader(headerView, 3);
        listView2.setAdapter(adapter2);
        listView2.setOnItemClickListener(this);
        listView2.setOnItemLongClickListener(new ItemLongClickListener());
        //注册更新
        reloadFiles();
        registerUpdateReceiver();
        return rootView2;
    }

    /**
     * 其他中后台使用了一个数据更新广播机制通知UI更新数据
     * 其他后台更新数据完成后，会发送一个IntentFilter.addAction为下面的对应的广播
     *
     */
    public class UpdateUiReceiver extends BroadcastReceiver {

        /**
         * A finished download triggers a reload only when the extra is 0. A missing extra reads as
         * -1 and is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadConstants.ACTION_DOWNLOAD_FINISH)) {
                int state = intent.getIntExtra("DOWN_FINISH", -1);
                if (state == 0) {
                    reloadFiles();
                }
            } else if (action.equals("ADD_TO_PLAYLIST_FINISH")) {
                adapter2.onAddToPlaylistFinished();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregisters with the context captured in onCreateView.
        if (updateReceiver != null){
            LocalBroadcastManager.getInstance(context).unregisterReceiver(updateReceiver);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In select mode the checked state is updated only when checkedStates holds more entries
        // than the position. The current state is passed to the adapter.
        if (adapter2.selectMode) {
            if (adapter2.checkedStates != null && adapter2.checkedStates.size() > position) {
                SparseBooleanArray sparseBooleanArray = adapter2.checkedStates;
                boolean isClickOnChecked = sparseBooleanArray.get(position);
                adapter2.updateItemChecked(position,isClickOnChecked);
            }
        }else {
            playFromList(audioFiles, position);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }




}
