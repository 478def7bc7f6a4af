/*
 * Shows a checkout page for one album or a list of tracks, lets the user pick coupons and starts
 * payment. The order arrives as a sticky SonyMallEvent whose type sets payType. The handler
 * renders the order, shows a loading dialog and asks UserManager for coupons that fit the goods,
 * keeping the answer in the coupons field. The coupon row opens SonyOrderCouponMallActivity with
 * that array. On each resume the coupon list held by HibyPayTool is read back and discounted
 * prices are written onto the same album or track beans that the pay button later hands to
 * HibyPayTool. A sticky PayResultEvent reporting success ends the page with a dialog.
 */
package com.zalvira.music.onlinesource.sonyhires.downMall;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.R;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.smartplayer.event.PayResultEvent;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumListBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAudioInfoBean;
import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.smartplayer.user.HibyUser;
import com.zalvira.music.smartplayer.user.UserManager;
import com.zalvira.music.smartplayer.utils.GetSize;
import com.zalvira.music.smartplayer.utils.NameString;
import com.zalvira.music.smartplayer.utils.Util;
import com.zalvira.music.tools.HibyPayTool;
import com.zalvira.music.tools.NetStatus;
import com.zalvira.music.ui.dialog.LoadingDialogUtil;
import com.zalvira.music.ui.dialog.MessageDialog;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;
import com.zalvira.music.ui.widgets.UserInfoItem3;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SonyOrderDetailsMallActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "SonyOrderDetailsMallAct";
	private static final Logger LOG = Logger.getLogger(SonyOrderDetailsMallActivity.class);

	private ImageButton backButton;
	private TextView titleView;

	private ListView listView;
	private TextView countView;
	private TextView payView;

	private TextView typeView;
	private LinearLayout albumLayout;
	private ImageView coverView;
	private TextView nameView;
	private TextView artistView;
	private TextView priceView;

	private UserInfoItem3 couponItem;
	private Button payButton;

	private TrackAdapter adapter;

	private Context context;
	private HibyUser user;

	/**
	 * Last accepted order event; applyCoupons and requestCoupons fall back to its data when album
	 * or tracks is still null.
	 */
	private SonyMallEvent event;

	/**
	 * Only one of album and tracks is set by onEvent, matching payType; the beans carry the
	 * discount price and coupon id that payOrder submits.
	 */
	private SonyAlbumListBean album;
	private List<SonyAudioInfoBean> tracks;

	/**
	 * Non-null only between showLoading and dismissLoadingDialog, which resets it so the next
	 * showLoading builds a new dialog.
	 */
	public Dialog loadingDialog;

	/**
	 * Stays -1 until an album or track event arrives; while it is -1, payOrder and the
	 * empty-coupon path of applyCoupons do nothing.
	 */
	private int payType=-1;

	/**
	 * Coupons the server offers for this order; null before the request answers. refreshCoupons
	 * uses it only to tell whether any exist at all.
	 */
	private JSONArray coupons;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context=this;

		initView();
		initListener();

		NetStatus.networkStatusOK(this);
		// Sets the shared coupon list to null before this page's first refreshCoupons, so a list
		// set by an earlier order is not applied here.
		HibyPayTool.getInstance().setSonyDownloadCoupon(null);
		// Registration can deliver a pending sticky order or pay event straight away, so it comes
		// after initView has created every view the handlers touch.
		registerEventBus();

		super.setStatusBarHeight(findViewById(R.id.ll_sony_order_details_mall));
	}

	private void initView() {
		setContentView(R.layout.activity_sony_order_details_mall);

		SlidingFinishFrameForLToRLayout slidingFinishFrameForLToRLayout = (SlidingFinishFrameForLToRLayout) findViewById(R.id.rl_sony_order_details_mall);
		slidingFinishFrameForLToRLayout.setOnSlidingFinish(this::closePage);

		listView=(ListView)findViewById(R.id.lv_sony_order_details_mall);

		countView=(TextView)findViewById(R.id.tv_sony_order_details_mall_num);
		payView=(TextView)findViewById(R.id.tv_sony_order_details_mall_pay);

		typeView=(TextView)findViewById(R.id.tv_sony_order_details_mall_type);
		titleView=(TextView)findViewById(R.id.common_text_title_name_midle);
		titleView.setText(R.string.sony_pay_order);


		backButton=(ImageButton)findViewById(R.id.common_image_button_back);

		adapter=new TrackAdapter();
		listView.setAdapter(adapter);

		couponItem=(UserInfoItem3)findViewById(R.id.item_sony_order_details_mall_coupon);

		albumLayout=(LinearLayout)findViewById(R.id.item_sony_order_details_mall_album);
		nameView=(TextView)findViewById(R.id.item_sony_order_details_mall_name);
		artistView=(TextView)findViewById(R.id.item_sony_order_details_mall_artist);
		priceView=(TextView)findViewById(R.id.item_sony_order_details_mall_price);

		// couponItem is looked up again here; both lookups use the same id, and the listener is
		// set on this second result.
		couponItem=(UserInfoItem3)findViewById(R.id.item_sony_order_details_mall_coupon);
		couponItem.setOnClickListener(this);

		coverView=(ImageView)findViewById(R.id.item_sony_order_details_mall_cover);
		payButton=(Button)findViewById(R.id.btn_sony_details_mall_pay);
		payButton.setOnClickListener(this);
		ThemeManager.getInstance().applyButtonTheme(payButton, true);

	}

	private void finishPage(boolean isViewPager) {
		this.finish();
	}
	private void initListener() {
		backButton.setOnClickListener(this);

		updateDatas();
	}

	private void updateDatas() {
		titleView.setGravity(Gravity.CENTER);
	}

	/**
	 * Shown when the server returns no coupons or the request fails; disabling the row keeps the
	 * coupon page from being opened with nothing to pick.
	 */
	private void showNoCouponState()
	{
		couponItem.setinfo("无可用优惠劵");
		couponItem.arrowView.setVisibility(View.INVISIBLE);
		couponItem.setEnabled(false);
		dismissLoadingDialog();
	}

	/**
	 * Shown when at least one coupon exists; both state methods also close the loading dialog
	 * opened by the order event.
	 */
	private void showUnusedCouponState()
	{
		couponItem.setinfo("未使用");
		couponItem.arrowView.setVisibility(View.VISIBLE);
		couponItem.setEnabled(true);
		dismissLoadingDialog();
	}


	private void showLoading(Context context) {
		// Returns early so repeated calls never stack a second dialog; the dialog cannot be
		// cancelled by the user, so every path must reach dismissLoadingDialog.
		if (loadingDialog != null && loadingDialog.isShowing()) return;
		loadingDialog = LoadingDialogUtil.createLoadingDialog(context, "加载中...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}
	public void closePage(boolean isViewPager)
	{
		finishPage(isViewPager);
	}

	private void dismissLoadingDialog()
	{
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		loadingDialog = null;
	}

	/**
	 * Fills the single-album header and hides the track list; the shown price is the full price
	 * until applyCoupons rewrites it.
	 */
	private void showAlbum(SonyAlbumListBean album)
	{
		albumLayout.setVisibility(View.VISIBLE);
		countView.setText("1个专辑");
		payView.setText("实付:¥" + album.getPrice());
		nameView.setText(album.getName());
		artistView.setText(album.getArtist());
		priceView.setText("¥"+album.getPrice());
		typeView.setText("专辑");
		downLoadImage(album.getNormal(),coverView);
		listView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sums full prices, not discount prices, so calling this resets the paid total; e.g. tracks at
	 * 10 and 20 show 30.
	 */
	private void showTracks(List<SonyAudioInfoBean> tracks)
	{
		albumLayout.setVisibility(View.GONE);
		countView.setText(tracks.size()+"首单曲");
		double total=0;
		for(int i=0;i<tracks.size();i++)
			total+=tracks.get(i).getPrice();
		payView.setText("实付:¥" + total);
		typeView.setText("单曲");
		listView.setVisibility(View.VISIBLE);
		// The adapter keeps its own list but the same bean objects, so later discount changes on
		// tracks show after notifyDataSetChanged.
		adapter.setItems(tracks);
	}

	private void downLoadImage(String imageUrl, ImageView coverView)
	{
		Glide.with(this).load(imageUrl).placeholder(R.drawable.default_artist_picture).into(coverView);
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
	 * Runs on every resume. The label depends first on whether the server offered any coupons,
	 * then on how many HibyPayTool holds as chosen; with two chosen it reports two used.
	 */
	private void refreshCoupons() {
		List<HibyPayTool.CheckCoupon> coupons = HibyPayTool.getInstance().getSonyDownloadCoupon();
		if(this.coupons==null||this.coupons.length()==0) {
			couponItem.setinfo("无可用优惠劵");
			couponItem.arrowView.setVisibility(View.INVISIBLE);

		} else if (coupons == null || coupons.size() == 0)
		{
			couponItem.setinfo("未使用");
			couponItem.arrowView.setVisibility(View.VISIBLE);
		} else
		{
			couponItem.setinfo("已使用" + coupons.size() + "个优惠劵");
			couponItem.arrowView.setVisibility(View.VISIBLE);
		}
		// Always called; when nothing is selected it restores the full prices.
		applyCoupons(coupons);
	}

	/** An album coupon discounts the whole album; a track coupon discounts the track it names. **/
	private void applyCoupons(List<HibyPayTool.CheckCoupon> coupons)
	{
		// With nothing chosen, the discount price of the album or of every track goes back to the
		// full price, so a coupon removed on the coupon page stops applying.
		if (coupons == null || coupons.size() == 0) {
			if (payType == SonyMallEvent.TYPE_ALBUM && album != null) {
				album.setDiscountPrice(album.getPrice());
				payView.setText("实付:¥" + album.getPrice());
				priceView.setText("¥" + album.getPrice());
			} else if (payType == SonyMallEvent.TYPE_TRACKS && tracks != null) {
				for (int i = 0; i < tracks.size(); i++)
					tracks.get(i).setDiscountprice(tracks.get(i).getPrice());
				showTracks(tracks);
			}
			return;
		}

		// Only the first coupon decides whether the album rule or the track rule is used; a coupon
		// matching neither leaves prices as they are.
		HibyPayTool.CheckCoupon coupon=coupons.get(0);

		if (coupon.getCouponBean().getType().equals("A")
			||coupon.getCouponBean().getAlbumId()!=0)
		{
			if(album==null)
				album=(SonyAlbumListBean)event.getData();
			album.setDiscount(coupon.getCouponBean().getDiscount());
			// Discount is a percentage of the price: a price of 200 with discount 80 gives
			// 200*80/100 = 160.
			album.setDiscountPrice(album.getPrice()*coupon.getCouponBean().getDiscount()/100.0F);
			album.setCouponId(coupon.getCouponBean().getId());

			payView.setText("实付:¥" + album.getPrice()*coupon.getCouponBean().getDiscount()/100.0F);
			priceView.setText("¥" + album.getPrice()*coupon.getCouponBean().getDiscount()/100.0F);
		}
		else if (coupon.getCouponBean().getType().equals("T")
				||coupon.getCouponBean().getMusicId()!=0)
		{
			/** 如果list为空，则初始歌曲列表价格 **/
			if(tracks==null)
			{
				tracks=new ArrayList<SonyAudioInfoBean>();
				tracks.addAll((List<SonyAudioInfoBean>)event.getData());
			}

			// Every track first goes back to full price so that a track whose coupon was removed
			// does not keep an old discount.
			for(int i=0;i<tracks.size();i++)
			{
				SonyAudioInfoBean track=tracks.get(i);
				track.setDiscountprice(track.getPrice());
			}

			float total=0;
			// Each track is checked against every chosen coupon, then its current discount price
			// is added. E.g. tracks at 10 and 20 with one 50 coupon for the first give 5 + 20 =
			// 25.
			for(int i=0;i<tracks.size();i++)
			{
				SonyAudioInfoBean track=tracks.get(i);
				for(int j=0;j<coupons.size();j++)
				{
					HibyPayTool.CheckCoupon checkCoupon=coupons.get(j);
					// If two coupons name the same track, the later one in the list sets the price.
					if(checkCoupon.getCouponBean().isForTrack(track.getId()))
					{
						track.setCouponId(checkCoupon.getCouponBean().getId());
						track.setDiscountprice(track.getPrice()*checkCoupon.getCouponBean().getDiscount()/100.0F);
						tracks.set(i,track);
					}
				}
				total+=track.getDiscountprice();
			}

			payView.setText("实付:¥" + total);

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds one {id, type} entry per track with type "T", or one entry for the album with type
	 * "A", and sends the array to getGoodsCoupon. A JSONException skips only that entry.
	 */
	private void requestCoupons(SonyMallEvent event)
	{
		JSONArray arrayCoupons=new JSONArray();
		if (event.getType() == SonyMallEvent.TYPE_TRACKS) {
			if(tracks==null)
			{
				tracks=new ArrayList<SonyAudioInfoBean>();
				tracks.addAll((List<SonyAudioInfoBean>)event.getData());
			}
			for(int i=0;i<tracks.size();i++)
			{
				JSONObject object=new JSONObject();
				try {
					object.put("id",tracks.get(i).getId());
					object.put("type","T");

					arrayCoupons.put(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		else if(event.getType()==SonyMallEvent.TYPE_ALBUM)
		{
			if(album==null)
				album=(SonyAlbumListBean)event.getData();
			JSONObject object=new JSONObject();
			try {
				object.put("id",album.getId());
				object.put("type","A");

				arrayCoupons.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		UserManager.getInstance().getGoodsCoupon(arrayCoupons)
				.call(new Callback<JSONArray>() {
					@Override
					public void onSuccess(JSONArray jsonArray) {
						// Stored before the state change, so the coupon row and refreshCoupons see
						// the same array.
						SonyOrderDetailsMallActivity.this.coupons = jsonArray;
						if(jsonArray.length()>0)
						{
							showUnusedCouponState();
						}
						else
						{
							showNoCouponState();
						}
					}

					// A failed request is treated as having no coupons, which also closes the
					// loading dialog.
					public void onError(Throwable throwable) {
						showNoCouponState();
					}
				});
	}

	/**
	 * Hands over the beans as applyCoupons left them, including any discount price and coupon id.
	 */
	private void payOrder()
	{
		if(payType==SonyMallEvent.TYPE_TRACKS)
			HibyPayTool.getInstance().requestSonyHiresDownMallTrackListPay(this,tracks);
		else if(payType==SonyMallEvent.TYPE_ALBUM)
			HibyPayTool.getInstance().requestSonyHiresDownMallAlbumPay(this,album);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterEventBus();
	}

	@Override
	public void onClick(View v) {
		// When Util.checkExtraClick returns true the click is dropped.
		if(Util.checkExtraClick())
			return;

		switch (v.getId())
		{
			case R.id.common_image_button_back:
				finish();
				break;
			case R.id.btn_sony_details_mall_pay:
				payOrder();
				break;
			case R.id.item_sony_order_details_mall_coupon:
			{
				Intent intent=new Intent(this,SonyOrderCouponMallActivity.class);
				startActivity(intent);
				// Posted sticky so the coupon page can receive the array even though it is posted
				// after startActivity.
				EventBus.getDefault().postSticky(new SonyMallEvent(coupons,SonyMallEvent.TYPE_COUPONS));
			}
			default:break;
		}
	}

	/**
	 * Only track and album events are handled; any other type returns before payType changes and
	 * stays sticky. Handled events are removed so a later registration does not replay them.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onEvent(SonyMallEvent event) {
		if (event.getType() == SonyMallEvent.TYPE_TRACKS) {
			this.event=event;
			tracks=(List<SonyAudioInfoBean>)event.getData();
			showTracks(tracks);
		} else if (event.getType() == SonyMallEvent.TYPE_ALBUM) {
			this.event=event;
			album=(SonyAlbumListBean)event.getData();
			showAlbum(album);
		} else {
			return;
		}
		payType=event.getType();
		// The loading dialog stays open until the coupon request answers through
		// showUnusedCouponState or showNoCouponState.
		showLoading(this);
		requestCoupons(event);
		EventBus.getDefault().removeStickyEvent(event);
	}

	/**
	 * Only a successful purchase of this kind triggers the dialog, but every PayResultEvent is
	 * removed from the sticky store.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onEvent(PayResultEvent pay) {
		if (pay.isSonyPlus() && pay.paySuccess())
		{
			showLoading(this);
			// Keeps the loading dialog up for one second before the success dialog replaces it.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

					dismissLoadingDialog();
					MessageDialog messageDialog = new MessageDialog(SonyOrderDetailsMallActivity.this, R.style.MyDialogStyle, 96);
					messageDialog.setCanceledOnTouchOutside(false);

					messageDialog.titleView.setText(NameString.getResoucesString(SonyOrderDetailsMallActivity.this, R.string.buy_success));
					TextView messageTextView = new TextView(SonyOrderDetailsMallActivity.this);
					messageTextView.setText(R.string.share_see);
					int padding = GetSize.dip2px(SonyOrderDetailsMallActivity.this, 10);
					messageTextView.setPadding(padding, padding, padding, padding);
					messageTextView.setSingleLine(false);
					messageTextView.setTextSize(15);
					messageTextView.setTextColor(Color.GRAY);
					messageDialog.setCustomView(messageTextView);
					messageDialog.show();

					messageDialog.okButton.setText(R.string.enter);
					messageDialog.cancelButton.setText(R.string.cancel);
					messageDialog.okButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The "update" extra is set to true for the purchased-list page; this
							// page finishes either way.
							Intent intent=new Intent(SonyOrderDetailsMallActivity.this, SonyPurchasedMallActivity.class);
							intent.putExtra("update",true);
							finish();
							startActivity(intent);
						}
					});
					messageDialog.cancelButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							finish();
						}
					});

				}
			}, 1000);
		}
		EventBus.getDefault().removeStickyEvent(pay);

	}

	/**
	 * Also runs when returning from the coupon page, which is how chosen coupons reach the prices.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshCoupons();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Redraws rows so price changes made on the shared beans while the page was hidden are
		// shown.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Rows show each track's discount price, not its full price.
	 */
	public class TrackAdapter extends BaseAdapter
	{
		private List<SonyAudioInfoBean> items=new ArrayList<SonyAudioInfoBean>();

		/**
		 * Copies the given list into the adapter's own list so clearing or refilling never alters
		 * the caller's list.
		 */
		private void setItems(List<SonyAudioInfoBean> items)
		{
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			if(items==null)
				return 0;
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; nothing here uses row ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder holder=null;
			// Rows are reused: a new view is inflated only when no recycled one is offered, and
			// its ViewHolder is kept as the tag so later binds skip findViewById.
			if(convertView==null)
			{
				convertView=LayoutInflater.from(getApplication()).inflate(R.layout.item_sony_order_details_mall,null);
				holder=new ViewHolder();
				holder.nameView=(TextView)convertView.findViewById(R.id.item_sony_order_details_mall_track_name);
				holder.albumView=(TextView)convertView.findViewById(R.id.item_sony_order_details_mall_track_album);
				holder.priceView=(TextView)convertView.findViewById(R.id.item_sony_order_details_mall_track_price);

				convertView.setTag(holder);
			}
			else
			{
				holder=(ViewHolder)convertView.getTag();
			}

			SonyAudioInfoBean audioInfoBean=items.get(position);
			holder.nameView.setText(audioInfoBean.getName());
			holder.albumView.setText("所属专辑："+audioInfoBean.getAlbum());
			holder.priceView.setText("¥"+audioInfoBean.getDiscountprice());

			return convertView;
		}

		public class ViewHolder
		{
			public TextView nameView;
			public TextView albumView;
			public TextView priceView;
		}
	}

}
