/*
 * Shows a paged list of one artist's albums from the Sony service, with a side drawer of category,
 * genre, format and type filters. onCreate builds the views and filter grids, reads the artist and
 * the stream/download mode from the Intent, and requests page 1 through requestDatasOnline. Later
 * pages are appended when the list is scrolled to its last row, and submitting the filters reloads
 * page 1. The `albums` field holds every loaded row and is shared by the adapter refresh and
 * AlbumClickListener. A sequence counter drops responses that arrive after a newer request has
 * started.
 */
package com.zalvira.music.onlinesource.sonyhires;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyTrackListForAlbumMallActivity;
import com.zalvira.music.smartplayer.online.sony.SonyManager;
import com.zalvira.music.smartplayer.online.sony.bean.AlbumLabel;
import com.zalvira.music.smartplayer.online.sony.bean.DownloadAlbumLabel;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumInfoBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPagination;
import com.zalvira.music.tools.AliJsonUtil;
import com.zalvira.music.tools.NetStatus;
import com.zalvira.music.tools.OnMultiClickListener;
import com.zalvira.music.tools.Util;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;
import com.smartinterview.my.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.playbar.BottomPlayBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class SonyArtistAlbumListActivity extends BaseActivity implements View.OnClickListener {

  private static final Logger LOG = Logger.getLogger(SonyArtistAlbumListActivity.class);
  private Context context;

  private ListView albumList;
  private ProgressBar loadingBar;
  /**
   * Set while a next-page request is in flight so the scroll listener won't start a second one;
   * cleared by both onRequestSuccess and onRequestFailed.
   */
  private boolean loading = false;
  private AlbumAdapter albumAdapter;
  private AlbumClickListener itemClickListener;
  private TextView titleView;
  private ImageButton backButton;
  private BottomPlayBar bottomBar;
  private TextView headerView;
  private TextView filterButton;

  /**
   * 1-based page number of the most recent request. Reload resets it to 1, and paging increments
   * it before the call.
   */
  private int page = 0;
  private String lastQuery = "";
  private String lastFilter = "";
  private int pageSize = 20;
  /**
   * Bumped once per request. Each callback compares its captured value with this, so only the
   * newest request may touch the list or the page counter.
   */
  private int requestSeq = 0;
  private SonyPagination pagination;
  private List<SonyAlbumInfoBean> albums;
  private String artistName;

  /**
   * Selected filter keys sent with every album request. They stay empty until the filter panel is
   * submitted, so the first load is unfiltered.
   */
  private String categoryId = "";
  private String genreId = "";
  private String formatId = "";
  private String typeId = "";
  private DrawerLayout drawerLayout;
  private LinearLayout filterPanel;
  private GridView typeGrid;
  private GridView genreGrid;
  private FilterAdapter typeAdapter;
  private FilterAdapter genreAdapter;
  private List<FilterOption> genreOptions;
  private GridView formatGrid;
  private FilterAdapter formatAdapter;
  private GridView categoryGrid;
  private FilterAdapter categoryAdapter;
  private List<FilterOption> categoryOptions;

  /**
   * True lists streaming albums (access "S"). False lists download albums (access "D"), hides the
   * filter button, and routes download-capable albums to the mall track list.
   */
  private boolean streamMode;

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    context = this;

    // Defaults to stream mode when the launching Intent carries no "isStream" extra.
    streamMode = getIntent().getBooleanExtra("isStream", true);

    initView();
    initListener(getIntent());
    initBottom();

    NetStatus.networkStatusOK(this);

    // Fetches genres from the service and replaces the genre grid's resource-based options once
    // the response arrives.
    loadGenreOptions();
    setStatusBarHeight(findViewById(R.id.decorate_bar));
  }

  private void initView() {
    setContentView(R.layout.sony_album_list_head_filter);

    SlidingFinishFrameForLToRLayout lToRLayout = (SlidingFinishFrameForLToRLayout) findViewById(R.id.sliding_finish_layout);
    lToRLayout.setOnSlidingFinish(this::onBackSlide);

    albumList = (ListView) findViewById(R.id.sony_album_list);
    loadingBar = (ProgressBar) findViewById(R.id.sony_album_loading);
    ThemeManager.getInstance().applyProgressBarTheme(loadingBar);
    titleView = (TextView) findViewById(R.id.artists_title);

    backButton = (ImageButton) findViewById(R.id.back_butt);
    backButton.setContentDescription(getString(R.string.talkback_go_back));

    albumAdapter = new AlbumAdapter();
    albumList.setAdapter(albumAdapter);

    headerView = findViewById(R.id.header_view);
    filterButton = findViewById(R.id.detail_filter);

    initFilters();
  }

  /**
   * Fills the four filter grids. Each grid's click listener only moves its adapter's highlight;
   * nothing is applied until the submit button copies the selected keys into the request fields.
   */
  private void initFilters() {
    drawerLayout = findViewById(R.id.filter_drawerlayout);
    filterPanel = findViewById(R.id.filter_panel);
    Button reset = findViewById(R.id.filter_reset);
    Button submit = findViewById(R.id.filter_submit);
    ThemeManager.getInstance().applyButtonTheme(reset, true);
    ThemeManager.getInstance().applyButtonTheme(submit, true);

    reset.setOnClickListener(this);
    submit.setOnClickListener(this);

    categoryGrid = (GridView) findViewById(R.id.category_grid);
    if (categoryOptions == null) {
      categoryOptions = new ArrayList<>();
    }

    // The resource array must have at least three entries, since indexes 1 and 2 are read
    // directly. Index 0 is replaced by a fixed first option with key "0".
    String[] category= getResources().getStringArray(R.array.sony_filter_categories);
    categoryOptions.add(new FilterOption("0", "全部"));
    categoryOptions.add(new FilterOption("200", category[1]));
    categoryOptions.add(new FilterOption("300", category[2]));

    categoryAdapter = new FilterAdapter();
    categoryAdapter.setOptions(categoryOptions);
    categoryGrid.setAdapter(categoryAdapter);
    categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        categoryAdapter.setSelected(position);
      }
    });

    genreGrid = (GridView) findViewById(R.id.genre_grid);
    genreAdapter = new FilterAdapter();
    genreGrid.setAdapter(genreAdapter);

    // Names and ids are paired by index, so the ids array must be at least as long as the names
    // array.
    List<String> names = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.sony_filter_genre_names)));
    List<String> ids = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.sony_filter_genre_ids)));

    genreOptions = new ArrayList<>();
    for (int i = 0; i < names.size(); i++) {
      genreOptions.add(new FilterOption(ids.get(i), names.get(i)));
    }

    genreAdapter.setOptions(genreOptions);
    genreGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        genreAdapter.setSelected(position);
      }
    });

    typeGrid = (GridView) findViewById(R.id.type_grid);
    typeGrid.setVisibility(View.VISIBLE);
    typeAdapter = new FilterAdapter();
    typeGrid.setAdapter(typeAdapter);

    names = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.sony_filter_type_names)));
    ids = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.sony_filter_type_ids)));

    List<FilterOption> types = new ArrayList<>();
    for (int i = 0; i < names.size(); i++) {
      types.add(new FilterOption(ids.get(i), names.get(i)));
    }

    typeAdapter.setOptions(types);
    typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        typeAdapter.setSelected(position);
      }
    });

    formatGrid = (GridView) findViewById(R.id.format_grid);
    formatGrid.setVisibility(View.VISIBLE);
    formatAdapter = new FilterAdapter();
    formatGrid.setAdapter(formatAdapter);

    List<FilterOption> formats = new ArrayList<>();
    // The empty key on the first format option means no format restriction, matching the initial
    // empty formatId.
    formats.add(new FilterOption("", "全部"));
    formats.add(new FilterOption("FLAC", "FLAC"));
    formatAdapter.setOptions(formats);
    formatGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        formatAdapter.setSelected(position);
      }
    });


  }


  /**
   * Wires list clicks, paging on scroll, the back and filter buttons, reads the artist name, and
   * then triggers the first load. The artist must be read before updateDatas because the request
   * uses artistName.
   */
  private void initListener(Intent intent) {
    itemClickListener = new AlbumClickListener();
    albumList.setOnItemClickListener(itemClickListener);
    albumList.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // load the next page once the list stops at its last item
        if (scrollState == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
          // Pages only when the last response reported more pages than the current one. For
          // example, pages=3 and current=3 stops paging, while current=2 loads page 3.
          if (!loading && pagination != null && pagination.getPages() > pagination.getCurrent()) {
            loadingBar.setVisibility(View.VISIBLE);
            requestDatasOnline(false);
            // Marks the request as in flight so further idle scroll events at the bottom are
            // ignored until a callback clears it.
            loading = true;
          }
        }
      }

      @Override
      public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


      }
    });

    backButton.setOnClickListener(this);

    filterButton.setOnClickListener(new OnMultiClickListener() {
      @Override
      public void onMultiClick(View v) {
        drawerLayout.openDrawer(filterPanel);
      }
    });

    if (!streamMode) {
      filterButton.setVisibility(View.GONE);

    }

    String artist = getIntent().getStringExtra("ARTISTS");
    artistName = artist;

    if (artist != null) {
      titleView.setText(artist);
    }
    // Runs only after artistName is set, since the request sends it even when it is null.
    updateDatas();
  }


  private void updateDatas() {
    titleView.setGravity(Gravity.CENTER);
    requestDatasOnline(true);
  }

  /**
   * Passing true starts over at page 1 and replaces the list. Passing false requests the following
   * page and appends it. The mode picks access "S" or "D".
   */
  private void requestDatasOnline(boolean reload) {
    if (reload) {
      page = 1;
    } else {
      page++;
    }

    // Captured by both callbacks. A filter submit during paging makes the older page's response
    // stale, so it is discarded.
    final int seq = ++requestSeq;
    SonyManager.getInstance().getAlbumByArtist(artistName, streamMode ? "S" : "D", genreId, categoryId, formatId, typeId, page, new SonyManager.RequestListListener() {
      @Override
      public void onFail(String message) {
        if (seq != requestSeq) {
          return;
        }
        // Undoes the increment so the next scroll retries the same page instead of skipping it.
        // For example, with page 3 failing, page goes back to 2 and the next attempt asks for 3
        // again.
        if (!reload) {
          page--;
        }
        onRequestFailed();
      }

      @Override
      public void onLoad() {
        loadingBar.setVisibility(View.VISIBLE);
      }

      @Override
      public void onSuccess(Object objects, SonyPagination sonyPagination, boolean isEnd) {
        if (seq != requestSeq) {
          return;
        }

        // Stored so the scroll listener can compare total pages with the current page.
        pagination = sonyPagination;
        // This field holds every page loaded since page 1. AlbumClickListener indexes into it, so it
        // must stay in step with what AlbumAdapter displays.
        if (page > 1) {
          // Appends into the list object kept from the page-1 response. The adapter copies it
          // afterwards, so the adapter and this field hold the same rows in the same order.
          albums.addAll((List<SonyAlbumInfoBean>) objects);
        } else {
          albums = (List<SonyAlbumInfoBean>) objects;
        }
        onRequestSuccess(albums);
      }
    });

  }

  /**
   * Hands the whole accumulated list to the adapter rather than just the new page, because
   * replaceAlbums clears before copying.
   */
  private void onRequestSuccess(List<SonyAlbumInfoBean> lists) {
    // The adapter shows every page loaded so far.
    albumAdapter.replaceAlbums(lists);
    albumList.setVisibility(View.VISIBLE);
    loadingBar.setVisibility(View.GONE);
    loading = false;
  }

  private void onRequestFailed() {
    albumList.setVisibility(View.VISIBLE);
    loadingBar.setVisibility(View.GONE);
    loading = false;
  }

  @Override
  public void onClick(View view) {
    // Returns early when the shared click guard reports a repeated click, so a double tap can't
    // finish twice or submit twice.
    if (com.zalvira.music.smartplayer.utils.Util.checkExtraClick()) {
      return;
    }
    switch (view.getId()) {
      case R.id.back_butt:
        finish();
        break;
      // Only moves every grid's highlight back to its first option. The request fields keep their
      // old keys until the filters are submitted.
      case R.id.filter_reset:

        categoryAdapter.setSelected(0);
        genreAdapter.setSelected(0);
        formatAdapter.setSelected(0);
        typeAdapter.setSelected(0);

        break;
      case R.id.filter_submit:
        // Copies each grid's highlighted key into the fields sent with every request, then reloads
        // from page 1 so paging restarts under the new filters.
        categoryId = categoryAdapter.getSelectedKey();
        genreId = genreAdapter.getSelectedKey();
        formatId = formatAdapter.getSelectedKey();
        typeId = typeAdapter.getSelectedKey();

        requestDatasOnline(true);

        drawerLayout.closeDrawers();
      default:
    }
  }

  /**
   * Called by the sliding layout when the user swipes the screen away; both branches of
   * finishActivity end the activity.
   */
  public void onBackSlide(boolean isViewPager) {
    finishActivity(isViewPager);
  }

  private void finishActivity(boolean isViewPager) {
    if (isViewPager) {
      finish();
    } else {
      finish();
    }
  }

  /**
   * Adds the shared bottom play bar, then hides its holder when either environment check returns
   * true. The bar is still created and is released in onDestroy.
   */
  private void initBottom() {
    RelativeLayout main = (RelativeLayout) findViewById(R.id.bottom_holder);

    bottomBar = new BottomPlayBar(this);
    View view = bottomBar.getView();
    main.addView(view);

    if (com.zalvira.music.smartplayer.utils.Util.checkAppIsProductTV() || Util.checkIsLanShow(SonyArtistAlbumListActivity.this)) {
      main.setVisibility(View.GONE);
    }
  }

  @Override
  public void onDestroy() {
    if (bottomBar != null) {
      bottomBar.release();
    }
    super.onDestroy();
  }


  /**
   * Requests genres from the "top" category list. On success it rebuilds genreOptions as a first
   * option with an empty key followed by each returned id/name pair.
   */
  private void loadGenreOptions() {
    SonyManager.getInstance().requestAlbumCategoryList("top", new SonyManager.RequestListListener() {
      @Override
      public void onFail(String message) {
        // Reuses the album failure handler, which hides the progress bar and clears the paging
        // flag.
        onRequestFailed();
      }

      @Override
      public void onLoad() {

      }

      @Override
      public void onSuccess(Object objects, SonyPagination page, boolean isEnd) {
        // The response object is expected to be a JSON array string whose elements carry "id" and
        // "name".
        JSONArray jsonArray = JSON.parseArray((String) objects);

        if (genreOptions == null) {
          genreOptions = new ArrayList<>();
        }
        genreOptions.clear();
        genreOptions.add(new FilterOption("", "全部"));

        for (int i = 0; i < jsonArray.size(); i++) {
          JSONObject jsonObject = jsonArray.getJSONObject(i);
          FilterOption filterOption = new FilterOption(jsonObject.getString("id"), jsonObject.getString("name"));
          genreOptions.add(filterOption);
        }

        genreAdapter.setOptions(genreOptions);
      }
    });
  }

  /**
   * Keeps its own copy of the rows, refreshed as a whole through replaceAlbums. Positions match
   * the activity's `albums` list, which the click listener relies on.
   */
  public class AlbumAdapter extends BaseAdapter {

    private List<SonyAlbumInfoBean> albums;

    AlbumAdapter() {
      this.albums = new ArrayList<SonyAlbumInfoBean>();
    }

    private void replaceAlbums(List<SonyAlbumInfoBean> lists) {
      albums.clear();
      albums.addAll(lists);
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      // The list is created in the constructor, so this returns the row count; the null check only
      // covers an unset list.
      return albums == null ? 0 : albums.size();
    }

    @Override
    public Object getItem(int position) {
      return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
      AlbumViewHolder albumViewHolder;
      if (view == null) {
        view = LayoutInflater.from(SonyArtistAlbumListActivity.this.getApplication()).inflate(R.layout.streaming_artist_album_item, null);
        albumViewHolder = new AlbumViewHolder();
        albumViewHolder.cover = (ImageView) view.findViewById(R.id.sony_album_image);
        albumViewHolder.title = (TextView) view.findViewById(R.id.sony_album_name);
        albumViewHolder.artist = (TextView) view.findViewById(R.id.sony_album_artist);
        albumViewHolder.badge = (ImageView) view.findViewById(R.id.search_item_badge);
        albumViewHolder.labelContainer = (LinearLayout) view.findViewById(R.id.album_labels);
        view.setTag(albumViewHolder);
      } else {
        albumViewHolder = (AlbumViewHolder) view.getTag();
      }

      SonyAlbumInfoBean album = albums.get(position);

      downLoadImage(album.getSmall(), albumViewHolder.cover);

      // In download mode, albums whose access type contains "D" get a title prefix.
      // openAlbumDetail uses the same test to open the mall track list.
      if (!streamMode && album.getAccessType().contains("D")) {
        albumViewHolder.title.setText("[下载商城]" + album.getName());
      } else {
        albumViewHolder.title.setText(album.getName());
      }

      albumViewHolder.artist.setText(album.getArtist());

      // Recycled rows still hold the previous album's label icons, so they are cleared before this
      // album's labels are added.
      albumViewHolder.labelContainer.removeAllViews();

      // Stream and download albums store their labels in different JSON fields and bean types,
      // whose icon URLs come from getUrl and getIconUrl respectively.
      if (streamMode) {
        List<AlbumLabel> labels = AliJsonUtil.getArrayList(album.getLabelList(), AlbumLabel.class);
        if (labels != null && labels.size() > 0) {
          for (int j = 0; j < labels.size(); j++) {
            ImageView icon = downLoadIcon(labels.get(j).getUrl());
            albumViewHolder.labelContainer.addView(icon);
          }
        }
      } else {

        List<DownloadAlbumLabel> labels = AliJsonUtil.getArrayList(album.getLabelList4Download(), DownloadAlbumLabel.class);

        if (labels != null && labels.size() > 0) {
          for (int j = 0; j < labels.size(); j++) {
            ImageView icon = downLoadIcon(labels.get(j).getIconUrl());
            albumViewHolder.labelContainer.addView(icon);
          }
        }
      }
      return view;
    }

    public class AlbumViewHolder {
      public ImageView cover;

      public TextView title;

      public TextView artist;

      public ImageView badge;

      public LinearLayout labelContainer;

    }
  }

  /**
   * Returns the ImageView at once, with no image and default layout. Glide fills in the bitmap and
   * sets the size later, so each label appears when its download finishes.
   */
  private ImageView downLoadIcon(String url) {

    final ImageView imageView = new ImageView(context);

    Glide.with(this).load(url).asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT).into(new SimpleTarget<Bitmap>() {
      @Override
      public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {


        // scale the label icon to a fixed height, keeping its aspect ratio
        int height = Util.dip2px(context, 13);
        // Keeps the aspect ratio through integer math. For example, if 13dp yields 39 pixels, a
        // 200x100 bitmap becomes 78x39 pixels.
        int width = height * resource.getWidth() / resource.getHeight();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(0, 0, Util.dip2px(context, 5), 0);
        imageView.setLayoutParams(params);

        imageView.setImageBitmap(resource);
      }
    });

    return imageView;

  }


  /**
   * The placeholder is shown while the cover loads and stays there when loading fails.
   */
  private void downLoadImage(String coverUrl, ImageView view) {
    Glide.with(this).load(coverUrl).placeholder(R.drawable.default_song_bg).into(view);

  }


  public class AlbumClickListener implements AdapterView.OnItemClickListener {

    AlbumClickListener() {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
      if (com.zalvira.music.smartplayer.utils.Util.checkExtraClick()) {
        return;
      }
      // Indexes the activity's accumulated list rather than the adapter's copy. The two are kept
      // in the same order by onSuccess and replaceAlbums.
      SonyAlbumInfoBean album = albums.get(position);
      openAlbumDetail(album);
    }
  }


  /**
   * The target activity receives only the album id under "id". Stream albums, and download-mode
   * albums without "D" access, use the regular track list.
   */
  private void openAlbumDetail(SonyAlbumInfoBean data) {

    Intent intent;

    if (!streamMode && data.getAccessType().contains("D")) {

      intent = new Intent(SonyArtistAlbumListActivity.this, SonyTrackListForAlbumMallActivity.class);

    } else {

      intent = new Intent(SonyArtistAlbumListActivity.this, SonyTrackListForAlbumActivity.class);
    }

    intent.putExtra("id", data.getId());
    startActivity(intent);
  }

  /**
   * Backs one filter grid. It keeps a copy of the options and the index of the highlighted one,
   * starting at 0.
   */
  public class FilterAdapter extends BaseAdapter {

    private List<FilterOption> options;
    private int selected;

    public FilterAdapter() {
      options = new ArrayList<>();
      selected = 0;
    }

    /**
     * Copies the given list, so later changes to the caller's list don't show in the grid until
     * this is called again. The selection index is left as it is, so it then points at whatever
     * option sits at that position in the new list.
     */
    public void setOptions(List<FilterOption> _options) {

      options.clear();
      options.addAll(_options);
      notifyDataSetChanged();
    }

    public int getSelected() {
      return selected;
    }

    /**
     * Reads the key of the highlighted option, which requires at least one option to be loaded.
     */
    public String getSelectedKey() {

      return options.get(selected).key;
    }

    public void setSelected(int position) {
      selected = position;
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return options.size();
    }

    @Override
    public Object getItem(int position) {
      return options.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

      FilterViewHolder holder;
      if (view == null) {
        holder = new FilterViewHolder();
        view = LayoutInflater.from(SonyArtistAlbumListActivity.this.getApplication()).inflate(R.layout.streaming_filter_item, null);
        holder.label = (TextView) view.findViewById(R.id.fitler_item_label);
        holder.container = (RelativeLayout) view.findViewById(R.id.filter_item_holder);
        view.setTag(holder);
      } else {
        holder = (FilterViewHolder) view.getTag();
      }
      holder.label.setText(options.get(position).label);

      // Redrawing every visible cell after setSelected is what moves the highlight, since the
      // background and text color are chosen here from the index.
      if (position == selected) {
        ThemeManager.getInstance().setViewBackground(holder.container, R.drawable.icon_radius_able_opration_st_holder);
        ThemeManager.getInstance().setTextColor(holder.label, R.color.filter_text_selected);
      } else {
        ThemeManager.getInstance().setViewBackground(holder.container, R.drawable.icon_radius_able_opration_holder);
        ThemeManager.getInstance().setTextColor(holder.label, R.color.text_normal);
      }
      return view;
    }

    public class FilterViewHolder {

      public TextView label;
      public RelativeLayout container;
    }
  }

  /**
   * Pairs the key sent to the service with the text shown in the grid. The outer class reads both
   * private fields directly.
   */
  public class FilterOption {

    private String label;
    private String key;

    public FilterOption(String key, String label) {
      this.key = key;
      this.label = label;
    }
  }
}
