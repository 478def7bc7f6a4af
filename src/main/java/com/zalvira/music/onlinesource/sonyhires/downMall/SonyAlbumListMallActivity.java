/*
 * Shows a paged list of downloadable albums for the category named in the launching intent, with
 * subcategory filtering, sorting and a tap to open an album's track list. Each request to
 * SonyManager carries a generation number, and a reload bumps it so that replies to older requests
 * are dropped. Each page that arrives is stored by page number, the activity's list is rebuilt
 * from all stored pages, and the adapter copies that list. More pages load on their own until
 * about three pages are listed, and after that when scrolling stops near the end. Subcategories
 * arrive as a sticky EventBus event.
 */
package com.zalvira.music.onlinesource.sonyhires.downMall;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.R;
import com.zalvira.music.smartplayer.online.sony.SonyManager;
import com.zalvira.music.smartplayer.online.sony.bean.DownloadAlbumLabel;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumCategoryBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumGroupInfoBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumInfoBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumSubInfoBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPagination;
import com.zalvira.music.smartplayer.utils.Util;
import com.zalvira.music.tools.AliJsonUtil;
import com.zalvira.music.tools.NetStatus;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalvira.music.online.sony.ChannelPicker;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.playbar.BottomPlayBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SonyAlbumListMallActivity extends BaseActivity implements View.OnClickListener {

	private static final Logger logger = Logger.getLogger(SonyAlbumListMallActivity.class);

	private ListView listView;

	private ProgressBar progressBar;

	private TextView titleView;

	private ImageButton backButton;

	private TextView sortView;

	private TextView filterView;

	private AlbumAdapter adapter;

	private AlbumClickListener itemClickListener;

	private BottomPlayBar playBar;

	private String categoryId;

	private String sortBy = "";

	private String sortOrder = "";

	private SonyPagination pagination;

	/**
	 * Used both as the request page size and as the unit for the prefetch thresholds in the scroll
	 * listener and in onSuccess.
	 */
	private int pageSize = 30;

	/**
	 * Page number sent with the next request: reset to 1 on reload, otherwise set to the server's
	 * current page plus one.
	 */
	private int currentPage = 1;

	/**
	 * All stored pages joined in insertion order; rebuilt on each accepted reply and read by the
	 * click listener to turn a row position into an album.
	 */
	public List<SonyAlbumInfoBean> albums = new ArrayList<SonyAlbumInfoBean>();

	/**
	 * Keyed by the page number the server reports, so a page that arrives twice replaces its copy
	 * instead of adding duplicate rows.
	 */
	private Map<Integer,List<SonyAlbumInfoBean>> loadedPages = new LinkedHashMap<Integer,List<SonyAlbumInfoBean>>();

	/**
	 * Set by onLoad and cleared after a success or failure of the current generation; while set,
	 * scrolling starts no new request.
	 */
	private boolean loading = false;

	/**
	 * Bumped on every reload; callbacks that captured an older value return without touching any
	 * state.
	 */
	private int requestGeneration = 0;

	/**
	 * Null until the first category event; after it, the list starts with a catch-all entry whose
	 * id is empty.
	 */
	private List<SonyAlbumSubInfoBean> subCategories;

	/**
	 * Null until a subcategory is picked; sent with every request after that.
	 */
	private String groupId;

	public RelativeLayout playBarContainer;

	/**
	 * Called by the sliding-finish gesture; the flag is passed on, but finishActivity only calls
	 * finish().
	 */
	public void closeActivity(boolean  isViewPager) {
		finishActivity(isViewPager);
	}

	private void finishActivity(boolean isViewPager) {
		finish();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Keeps the play bar container visible in portrait and removes it in landscape.
		updatePlayBar(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.activity_artist_back_btn:
				finish();
				break;
			case R.id.activity_artist_category_txt:
				// Picking a subcategory replaces groupId and reloads from page 1, which also
				// discards replies still in flight.
				ChannelPicker.showCategoryPicker(this, subCategories, new ChannelPicker.SubCategoryPickListener() {
					@Override
					public void onPick(SonyAlbumSubInfoBean category) {
						groupId = category.getId();
						filterView.setText(category.getName());
						requestDatasOnline(true);
					}
				});
				break;
			case R.id.activity_artist_sort_txt:
				// The picked key and value become the sort field and order for all later requests
				// until changed again.
				ChannelPicker.show(this, 4, new ChannelPicker.ChannelPickListener() {
					@Override
					public void onPicked(String key, String value, String title) {
						sortBy = key;
						sortOrder = value;
						sortView.setText(title);
						requestDatasOnline(true);
					}
				});
				break;

			default:
				break;
		}
	}

	private void openTrackList(final SonyAlbumInfoBean item) {
		Intent intent = new Intent(this,SonyTrackListForAlbumMallActivity.class);
		intent.putExtra("id", item.getId());
		intent.putExtra("resourceType","album");
		startActivity(intent);
	}

	/**
	 * Holds its own copy of the rows, so changes to the activity's albums list appear only after
	 * replaceAlbums runs.
	 */
	public class AlbumAdapter extends BaseAdapter {

		private List<SonyAlbumInfoBean> albums = new ArrayList<>();

		@Override
		public int getCount() {
			if (albums == null) {
				return 0;
			}
			return albums.size();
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
			ViewHolder vh = null;
			// Inflates a row and caches its child views in a ViewHolder tag only when no recycled
			// view is given.
			if (view == null) {
				view = LayoutInflater.from(SonyAlbumListMallActivity.this.getApplication())
					.inflate(R.layout.activity_album_list_mall_list_item, null);
				vh = new ViewHolder();
				vh.coverView = (ImageView) view.findViewById(R.id.activity_album_list_mall_list_item_cover_iv);
				vh.nameView = (TextView) view.findViewById(R.id.activity_album_list_mall_list_item_name_txt);
				vh.artistView = (TextView) view.findViewById(R.id.activity_album_list_mall_list_item_artist_txt);
				vh.priceView = (TextView) view.findViewById(R.id.activity_album_list_mall_list_item_price_txt);
				vh.labelContainer = (LinearLayout) view.findViewById(R.id.song_rate_layout);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			SonyAlbumInfoBean album = albums.get(position);
			downLoadImage(album.getSmall(), vh.coverView);
			vh.nameView.setText(album.getName());
			vh.artistView.setText(album.getArtist());
			vh.priceView.setText("\u00a5" + album.getDiscountPrice());
			// A recycled row still holds the previous album's label icons, so they must be cleared
			// before new ones are added.
			vh.labelContainer.removeAllViews();
			// The label JSON is parsed again on every bind, and each label gets a new icon view.
			String json = album.getLabelList4Download();
			if (!TextUtils.isEmpty(json)) {
				List<DownloadAlbumLabel> list = AliJsonUtil.getArrayList(json, DownloadAlbumLabel.class);
				if (list != null && list.size() > 0) {
					for (int it = 0; it < list.size(); it++) {
						ImageView iv = downLoadIcon(list.get(it).getIconUrl());
						vh.labelContainer.addView(iv);
					}
				}
			}
			return view;
		}

		private void updateAlbums(List<SonyAlbumInfoBean> mAlbums) {
			replaceAlbums(mAlbums);
		}


		private void replaceAlbums(List<SonyAlbumInfoBean> mAlbums) {
			this.albums.clear();
			this.albums.addAll(mAlbums);
			notifyDataSetChanged();
		}

		public class ViewHolder {
			public TextView artistView;
			public TextView nameView;
			public ImageView coverView;
			public TextView priceView;
			public LinearLayout labelContainer;
		}
	}

	private void downLoadImage(String url, ImageView iv) {
		Glide.with(this)
			.load(url)
			.placeholder(R.drawable.playingscreen_default_cover_xxhdpi)
		  .into(iv);
	}

	/**
	 * Returns an empty ImageView at once; its size and bitmap are set only when Glide delivers the
	 * image.
	 */
	private ImageView downLoadIcon(String url) {
		final ImageView iv = new ImageView(this);
		Glide.with(this)
			.load(url)
			.asBitmap()
			.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
			.into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap>
					transition) {
					// scale the label icon to a fixed height of 13dp, keeping its aspect ratio
					int height = Util.dip2px(SonyAlbumListMallActivity.this,13);
					// Multiplying before dividing keeps integer precision: a 60x20 bitmap with a
					// 39px height gives 39*60/20 = 117px wide.
					int width = height * bitmap.getWidth() / bitmap.getHeight();
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
					params.setMargins(0, 0, Util.dip2px(SonyAlbumListMallActivity.this,5), 0);
					iv.setLayoutParams(params);
					iv.setImageBitmap(bitmap);
				}
			});
		return iv;
	}

	public class AlbumClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// When Util.checkExtraClick returns true, the tap is ignored.
			if (Util.checkExtraClick()) {
				return;
			}
			// Indexes the activity's list, which holds the same rows as the adapter after each
			// accepted reply.
			openTrackList(albums.get(position));
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must come first because initListener uses its views and sends the first
		// request.
		initView();
		initListener(getIntent());
		initBottom();
		NetStatus.networkStatusOK(this);
		sortBy = "";
		sortOrder = "";
		// Registering after the first request means a sticky category event posted earlier is
		// delivered now, filling subCategories.
		registerEventBus();
		setStatusBarHeight(findViewById(R.id.title_bar_layout));
	}

	@Override
	public void onDestroy() {
		if (playBar != null) {
			playBar.release();
		}
		// Unregistering stops sticky or later events from reaching a destroyed activity.
		unregisterEventBus();
		super.onDestroy();
	}


	private void registerEventBus() {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	private void unregisterEventBus() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * This definition is essential that we can receive the SubCategories for the catergories.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onEvent (final SonyAlbumCategoryBean category) {
			applyCategory(category);
	}

	/**
	 * Rebuilds subCategories in place; a null category leaves it empty, without even the catch-all
	 * entry.
	 */
	private void applyCategory(final SonyAlbumCategoryBean category) {
		if (subCategories == null) {
			subCategories = new ArrayList<>();
		} else {
			subCategories.clear();
		}
		if (category == null) {
			return;
		}
		List<SonyAlbumGroupInfoBean> mGroupList = category.getGroupList();
		SonyAlbumSubInfoBean all = new SonyAlbumSubInfoBean();
		// The empty id is what is stored in groupId when the catch-all entry is picked.
		all.setId("");
		all.setName("\u5168\u90e8\u5206\u7c7b");
		subCategories.add(all);
		// Returning here keeps the sticky event, because it is removed only after a category with
		// a group list has been processed.
		if (mGroupList == null) {
			return;
		}
		for (int i = 0; i < mGroupList.size(); i++) {
			List<SonyAlbumSubInfoBean> tmpList = mGroupList.get(i).getSubList();
			subCategories.addAll(tmpList);
		}
		EventBus.getDefault().removeStickyEvent(category);
	}


	private void initView() {
		setContentView(R.layout.activity_album_list_mall);
		((SlidingFinishFrameForLToRLayout) findViewById(R.id.root_view)).setOnSlidingFinish(isViewPager -> closeActivity(isViewPager));
		listView = (ListView) findViewById(R.id.listview);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		ThemeManager.getInstance().applyProgressBarTheme(progressBar);
		titleView = (TextView) findViewById(R.id.activity_artist_title_txt);
		backButton = (ImageButton) findViewById(R.id.activity_artist_back_btn);
		sortView = (TextView) findViewById(R.id.activity_artist_sort_txt);
		filterView = (TextView) findViewById(R.id.activity_artist_category_txt);
		sortView.setOnClickListener(this);
		filterView.setOnClickListener(this);
		adapter = new AlbumAdapter();
		listView.setAdapter(adapter);
	}

	private void initBottom() {
		playBarContainer = (RelativeLayout) findViewById(R.id.band_part_multi_layout);
		playBar = new BottomPlayBar(this);
		playBarContainer.addView(playBar.getView());

		// Unless Util.checkAppIsProductTV or com.zalvira.music.tools.Util.checkIsLanShow returns
		// true, the play bar is added but keeps its default state.
		if (!Util.checkAppIsProductTV() && !com.zalvira.music.tools.Util.checkIsLanShow(SonyAlbumListMallActivity.this)) {
			return;
		}
		playBar.getView().setVisibility(View.VISIBLE);
		updatePlayBar(false);
	}

	private void initListener(final Intent intent) {

		itemClickListener = new AlbumClickListener();
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Loads the next page when scrolling stops and the last visible row passes
					// either threshold; with 120 rows they are 90 and 80, so row 80 is enough.
					if (!loading
						&& pagination != null
						&& pagination.getCurrent() < pagination.getPages()
						&& (absListView.getLastVisiblePosition() >= absListView.getCount()  - pageSize||absListView.getLastVisiblePosition() >= absListView.getCount() * 2 / 3)) {
						currentPage = pagination.getCurrent() + 1;
						requestDatasOnline(false);
					}
					// If a load is already running and the user has reached the last two rows, the
					// spinner is shown.
					if (loading && absListView.getLastVisiblePosition() >= absListView.getCount() - 2) {
						progressBar.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		backButton.setOnClickListener(this);
		// categoryId must be read before updateDatas, since every request sends it.
		categoryId = intent.getStringExtra("categoryId");
		String category = intent.getStringExtra("name");
		titleView.setText(category);
		updateDatas();
	}

	private void updatePlayBar(boolean show) {
		if (playBarContainer != null) {
			playBarContainer.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	private void updateDatas() {
		titleView.setGravity(android.view.Gravity.CENTER);
		requestDatasOnline(true);
	}

	/**
	 * Leaves the rows already listed in place and only clears the spinner and the loading flag.
	 */
	private void onRequestFailed() {
		listView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		loading = false;
	}

	private void onRequestSuccess(List<SonyAlbumInfoBean> data) {
		adapter.updateAlbums(data);
		listView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		loading = false;
	}

	private void requestDatasOnline(final boolean reload) {
		// A reload starts from page 1, clears the stored pages and bumps the generation; a
		// page-append keeps all of them.
		if (reload) {
			currentPage = 1;
			progressBar.setVisibility(View.VISIBLE);
			loadedPages.clear();
			requestGeneration++;
		}
		// Captured by the callbacks so they can tell whether a reload happened after this request
		// was sent.
		final int generation = requestGeneration;
		SonyManager.getInstance().requestAlbumList("D", categoryId, groupId, sortBy, sortOrder,"","","","",currentPage,pageSize,new SonyManager.RequestListListener() {
			@Override
			public void onSuccess(Object datas, SonyPagination pagination, boolean isLastPage) {
				if (generation != requestGeneration) {
					return;
				}
				SonyAlbumListMallActivity.this.pagination = pagination;
				// The reply data is cast unchecked to a list of albums and stored under the page
				// number the server reports.
				loadedPages.put(pagination.getCurrent(),(List<SonyAlbumInfoBean>) datas);
				albums.clear();
				for (List<SonyAlbumInfoBean> page : loadedPages.values()) {
					albums.addAll(page);
				}
				onRequestSuccess(albums);
				// keep loading further pages until at least three pages of items are listed
				if (albums.size() < pageSize * 3 && pagination.getCurrent() < pagination.getPages()) {
					// With 30 rows per page and five server pages, pages 2 and 3 are fetched in
					// turn, and loading stops once 90 rows are listed.
					currentPage = pagination.getCurrent() + 1;
					requestDatasOnline(false);
				}
			}

			@Override
			public void onFail(String msg) {
				if (generation != requestGeneration) {
					return;
				}
				onRequestFailed();
			}

			@Override
			public void onLoad() {
				// Loading is marked true only when SonyManager calls onLoad, not when the request
				// is sent.
				loading = true;
			}
		});
	}
}
