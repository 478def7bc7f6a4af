/*
 * Lists downloaded tracks as "name - album" rows and refreshes them from SonyDownManager each time
 * the screen resumes. onCreate builds the adapter and wires the empty view. onResume asks the
 * manager to update its downloads, then replaces the rows with the result, or shows a toast if
 * that fails.
 */
package com.zalvira.music.onlinesource.sonyhires.downMall;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.smartinterview.my.R;
import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.smartplayer.online.sony.SonyDownManager;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAudioInfoBean;
import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.tools.ToastTool;

import java.util.List;

/** The Sony mall's downloads: the purchased tracks whose files are in the download folder. */
public class SonyDownloadManagerActivity extends BaseActivity {

    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sony_download_manager);
        ((TextView) findViewById(R.id.title)).setText("下载管理");
        findViewById(R.id.back).setOnClickListener(v -> finish());
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(R.id.listView);
        // While the adapter has no rows the list shows this view instead, for example before the
        // first result arrives or when nothing has been downloaded.
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        SonyDownManager.getInstance().updateDownloadedAudios(new Callback<List<SonyAudioInfoBean>>() {
            @Override
            public void onSuccess(List<SonyAudioInfoBean> downloaded) {
                // Clearing first stops rows from piling up across repeated resumes.
                adapter.clear();
                for (SonyAudioInfoBean track : downloaded) {
                    // Each row is plain text, so a track with no album still gets a row, shown
                    // with " - " and the album value as given.
                    adapter.add(track.getName() + " - " + track.getAlbum());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ToastTool.showToast(SonyDownloadManagerActivity.this, "下载列表加载失败");
            }
        });
    }
}
