package com.zalvira.music.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvira.music.R;
import com.zalvira.music.ui.fragment.DownloadedFragment;
import com.zalvira.music.ui.fragment.DownloadingFragment;
import com.zalvira.music.ui.fragment3.LocalFragment;

/**
 * The main window: the local library, the online sources' entry screens and the other entries,
 * each on a tab. The "to"="SHORTCUT_ONLINE" extra opens the online tab.
 */
public class Main3Activity extends AppCompatActivity {

    private View localPanel;
    private View onlinePanel;
    private View downloadPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        localPanel = findViewById(R.id.main_content);
        onlinePanel = findViewById(R.id.main_online);
        downloadPanel = findViewById(R.id.main_download);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, new LocalFragment()).commit();
        }
        findViewById(R.id.main_tab_local).setOnClickListener(v -> showOnline(false));
        findViewById(R.id.main_tab_online).setOnClickListener(v -> showOnline(true));
        findViewById(R.id.main_tab_download).setOnClickListener(v -> showDownloads());
        showOnline(isOnlineShortcut(getIntent()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (isOnlineShortcut(intent)) {
            showOnline(true);
        }
    }

    private static boolean isOnlineShortcut(Intent intent) {
        return "SHORTCUT_ONLINE".equals(intent.getStringExtra("to"));
    }

    /** The download lists, made when first shown: the running downloads above the downloaded files. */
    private void showDownloads() {
        if (getSupportFragmentManager().findFragmentById(R.id.main_downloaded) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_downloading, new DownloadingFragment())
                    .add(R.id.main_downloaded, new DownloadedFragment()).commitNow();
        }
        localPanel.setVisibility(View.GONE);
        onlinePanel.setVisibility(View.GONE);
        downloadPanel.setVisibility(View.VISIBLE);
    }

    private void showOnline(boolean online) {
        downloadPanel.setVisibility(View.GONE);
        localPanel.setVisibility(online ? View.GONE : View.VISIBLE);
        onlinePanel.setVisibility(online ? View.VISIBLE : View.GONE);
        findViewById(R.id.main_tab_local).setSelected(!online);
        findViewById(R.id.main_tab_online).setSelected(online);
    }
}
