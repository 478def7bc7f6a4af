/*
 * Keeps one list of past search texts per online source in private shared preferences, stored as a
 * single newline-joined string under that source's key. onCreate splits the string into the list
 * the adapter wraps. Each search, whether typed or tapped in the list, moves its text to the
 * front, trims the list and writes it back before opening the source's search screen. The source
 * is read from the launching intent on every call, so the storage key and the target screen are
 * chosen by the same test.
 */
package com.zalvira.music.Activity.Activity3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.smartinterview.my.R;
import com.zalvira.music.Activity.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The search entry of the online sources: the past searches, newest first, and an input. A search
 * is remembered and opens the search screen of the source (int extra "extra_search_type": 2 Tidal,
 * else Sony) with the text as extra "search_text".
 */
public class SearchHistoryActivity extends BaseActivity {
    private static final String PREFERENCES = "search_history";
    private static final int SEARCH_TYPE_TIDAL = 2;
    private static final int MAX_HISTORY = 20;
    private final List<String> history = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_history);
        setStatusBarHeight($(R.id.search_history_status_bar));
        EditText input = $(R.id.search_history_input);
        ListView listView = $(R.id.search_history_list);
        // An empty stored string means no history; splitting it would give a single empty entry,
        // which the check below avoids.
        String saved = preferences().getString(key(), "");
        if (!saved.isEmpty()) {
            history.addAll(Arrays.asList(saved.split("\n")));
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, history);
        listView.setAdapter(adapter);
        // The position indexes the same list the adapter wraps, so a tapped row searches its own
        // text.
        listView.setOnItemClickListener((parent, view, position, id) -> search(history.get(position)));
        $(R.id.search_history_back).setOnClickListener(v -> finish());
        $(R.id.search_history_search).setOnClickListener(v -> search(input.getText().toString().trim()));
        $(R.id.search_history_clear).setOnClickListener(v -> {
            history.clear();
            adapter.notifyDataSetChanged();
            // Removes the key rather than storing an empty string; on the next start both read
            // back as an empty history.
            preferences().edit().remove(key()).apply();
        });
    }

    private void search(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Removing first keeps entries unique: searching "a" with history [b, a] gives [a, b], not
        // [a, b, a].
        history.remove(text);
        history.add(0, text);
        // Drops the oldest entries from the end until at most twenty remain.
        while (history.size() > MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
        adapter.notifyDataSetChanged();
        preferences().edit().putString(key(), TextUtils.join("\n", history)).apply();
        startActivity(new Intent().setClassName(this, isTidal() ? "com.zalvira.music.onlinesource.tidal.TidalSearchActivity"
                : "com.zalvira.music.onlinesource.sonyhires.SonySearchActivity").putExtra("search_text", text));
    }

    private boolean isTidal() {
        return getIntent().getIntExtra("extra_search_type", 0) == SEARCH_TYPE_TIDAL;
    }

    private String key() {
        return isTidal() ? "tidal" : "sony";
    }

    private SharedPreferences preferences() {
        return getSharedPreferences(PREFERENCES, MODE_PRIVATE);
    }
}
