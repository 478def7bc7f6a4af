/*
 * setRequest resets the rows and calls load, which asks for the first page and, on the answer,
 * turns each page item into a row through toItem, keeps the server's total and redraws through
 * updateUIForCall. Each answer is checked against the request that is current when it arrives, so
 * an answer for a replaced request is dropped. Under LocalFragment the view comes from
 * LocalPageFragment instead; header and adapter then stay null, and updateUIForCall returns at
 * once. Subclasses decide where header and row taps go, often through open, which hands over the
 * data as a sticky event.
 */
package com.zalvira.music.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.smartinterview.my.R;
import com.zalvira.music.event.EventMessage;
import com.zalvira.music.online.AlbumFactory;
import com.zalvira.music.online.AlbumItem;
import com.zalvira.music.online.ApiResponse;
import com.zalvira.music.online.OnlineListRequest;
import com.zalvira.music.online.OnlinePage;
import com.zalvira.music.onlinesource.tidal.TidalSearchActivity;
import com.zalvira.music.ui.fragment3.LocalFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of an online tabbed screen: the first items of one server list under a header that tells
 * how many there are; a tap on the header opens the whole list on its own screen. Hosted by
 * LocalFragment, the page is the local library's instead.
 */
public abstract class OnlineListFragment extends LocalPageFragment implements RefreshableFragment, TypedFragment {
    /**
     * load always asks for offset 0, so at most this many rows show while total can be larger.
     */
    private static final int PAGE_SIZE = 30;
    private OnlineListRequest request;
    private final List<AlbumItem> items = new ArrayList<>();
    private int total;
    private boolean loading;
    private TextView header;
    private ItemAdapter adapter;

    /** Shows the list of the request (again from its start). */
    public void setRequest(OnlineListRequest request) {
        this.request = request;
        // Rows are appended in the callback, so stale rows from the previous request must go
        // first.
        items.clear();
        total = 0;
        load();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getParentFragment() instanceof LocalFragment) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View view = inflater.inflate(R.layout.fragment_online_list, container, false);
        header = view.findViewById(R.id.online_list_header);
        header.setOnClickListener(v -> {
            // With no request, or a total of 0, the header tap does nothing.
            if (request != null && total > 0) {
                openAll(request);
            }
        });
        ListView list = view.findViewById(R.id.online_list);
        adapter = new ItemAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> openItem(request, items.get(position)));
        updateUIForCall();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // updateUIForCall tests adapter for null, so callbacks that arrive after the view is gone
        // return early instead of touching old views.
        header = null;
        adapter = null;
    }

    @Override
    public void updateUIForCall() {
        if (adapter == null) {
            return;
        }
        if (request == null) {
            header.setText("");
        } else {
            // Passes 1 while a load runs and 0 otherwise, along with the total count; albums pages
            // pass 2 as the last argument and other pages 0.
            TidalSearchActivity.updateSearchText(getContext(), header, loading ? 1 : 0, total, "albums".equals(getType()) ? 2 : 0);
        }
        adapter.notifyDataSetChanged();
    }

    private void load() {
        // Captured so the callback can compare it against the request that is current when the
        // answer arrives.
        final OnlineListRequest asked = request;
        // Set before the call so the header shows the loading state at once.
        loading = true;
        updateUIForCall();
        asked.request(PAGE_SIZE, 0, new OnlineListRequest.Callback() {
            @Override
            public void onSuccess(OnlineListRequest source, ApiResponse response) {
                // Reference comparison: if setRequest ran in the meantime, this answer belongs to
                // the old list and is dropped.
                if (asked != request) {
                    return;
                }
                // A non-zero code leaves the rows empty and total at 0, but the loading state
                // still ends below.
                if (response.getCode() == 0) {
                    OnlinePage<?> page = JSON.parseObject(response.getBody(), source.getResultType());
                    for (int i = 0; i < page.getSize(); i++) {
                        items.add(toItem(page.getItem(i)));
                    }
                    total = page.getTotalNumberOfItems();
                }
                loading = false;
                updateUIForCall();
            }

            @Override
            public void onFailure(OnlineListRequest source, Throwable error) {
                if (asked == request) {
                    loading = false;
                    updateUIForCall();
                }
            }
        });
    }

    /** One row of the page from one item of the server's page. */
    protected AlbumItem toItem(Object pageItem) {
        // By default AlbumFactory builds the row, with -1 passed as its second argument.
        return AlbumFactory.create(pageItem, -1);
    }

    /** Opens the whole list. */
    protected abstract void openAll(OnlineListRequest request);

    /** Opens one row. */
    protected abstract void openItem(OnlineListRequest request, AlbumItem item);

    /** Hands the data to the screen as a sticky message and starts it. */
    protected void open(Class<? extends Activity> screen, int type, Object data) {
        // Posted sticky before the start, so the new screen still receives the data when it
        // registers with EventBus; type fills both int fields of the message.
        EventBus.getDefault().postSticky(new EventMessage(type, type, data));
        startActivity(new Intent(getActivity(), screen));
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused: a view is inflated only when the list has none to recycle.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_online_list, parent, false);
            }
            AlbumItem item = items.get(position);
            ((TextView) convertView.findViewById(R.id.online_list_title)).setText(item.getTitle());
            ((TextView) convertView.findViewById(R.id.online_list_subtitle)).setText(item.getSubtitle());
            ImageView cover = convertView.findViewById(R.id.online_list_cover);
            // The default cover shows until the image is loaded.
            Glide.with(parent.getContext()).load(item.getCoverUrl()).placeholder(R.drawable.music_default_cover).into(cover);
            return convertView;
        }
    }
}
