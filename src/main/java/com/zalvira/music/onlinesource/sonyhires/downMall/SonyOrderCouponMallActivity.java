/*
 * Shows the coupons usable on an order as an expandable list, with one group per coupon and the
 * goods it applies to as that group's children, and lets the user pick which coupons to apply. The
 * coupon data arrives as a sticky SonyMallEvent after the activity registers with EventBus in
 * onCreate. Each entry is parsed into a CouponGroup and passed to the inner CouponAdapter, which
 * expands every group. Selections live in a list read from HibyPayTool.getInstance() at startup.
 * Child taps add or remove CheckCoupon entries, group taps clear a checked group, and row
 * rendering reads the same list to set check boxes and prices. The confirm button writes the list
 * back to the singleton and closes the screen.
 */
package com.zalvira.music.onlinesource.sonyhires.downMall;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.online.sony.CouponBean;
import com.zalvira.music.smartplayer.utils.Util;
import com.zalvira.music.tools.HibyPayTool;
import com.zalvira.music.tools.NetStatus;
import com.zalvira.music.tools.ToastTool;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;
import com.smartinterview.my.R;

import com.bumptech.glide.Glide;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyMallEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SonyOrderCouponMallActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SonyOrderCouponMall";
    private static final Logger LOGGER = Logger.getLogger(SonyOrderCouponMallActivity.class);

    private Context context;
    private ImageButton backButton;
    private ExpandableListView listView;
    private CouponAdapter adapter;
    /**
     * Each entry records a coupon with the child and group position it was picked from. The click
     * listeners change this list in place, and both adapter view methods read it on every redraw.
     */
    private List<HibyPayTool.CheckCoupon> selectedCoupons;
    private TextView titleView;
    /**
     * Stays null until a TYPE_COUPONS event arrives. The child click listener indexes it by group
     * position, which lines up with the adapter rows because setGroups copies it in the same
     * order.
     */
    private List<CouponGroup> couponGroups;
    private SonyMallEvent event;
    private Button confirmButton;

    /**
     * Pairs a parsed coupon with the raw JSON array of goods it covers; the array's length is the
     * group's child count.
     */
    public static class CouponGroup {
        private CouponBean coupon;
        private JSONArray goods;

        public CouponGroup(CouponBean coupon, JSONArray goods) {
            this.coupon = coupon;
            this.goods = goods;
        }

        public CouponBean getCoupon() {
            return coupon;
        }

        public JSONArray getGoods() {
            return goods;
        }

        public void setCoupon(CouponBean coupon) {
            this.coupon = coupon;
        }

        public void setGoods(JSONArray goods) {
            this.goods = goods;
        }
    }

    /**
     * The isViewPager flag is passed along but never used; closing always just finishes the
     * activity.
     */
    public void close(boolean isViewPager) {
        closeActivity(isViewPager);
    }

    private void closeActivity(boolean isViewPager) {
        this.finish();
    }

    /**
     * Glide shows the placeholder drawable in the view while the image at the url loads.
     */
    private void downLoadImage(String url, ImageView imageView) {
        Glide.with(this).load(url).placeholder(R.drawable.online_default_icon2).into(imageView);
    }

    @Override
    public void onClick(View v) {
        if (Util.checkExtraClick()) return;
        switch (v.getId()) {
            case R.id.btnSettingBack:
                finish();
                break;
            case R.id.confirmButton:
                // Only this path hands the selection back through setSonyDownloadCoupon; the back
                // button and the slide gesture just finish.
                HibyPayTool.getInstance().setSonyDownloadCoupon(selectedCoupons);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // initView has to run first: initListener uses backButton and titleView, and a sticky
        // event may be delivered during registerEventBus, where onEvent needs the adapter to
        // exist.
        initView();
        initListener();

        NetStatus.networkStatusOK(this);
        registerEventBus();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to a destroyed activity.
        unregisterEventBus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(SonyMallEvent event) {
        this.event = event;
        if (event.getType() == SonyMallEvent.TYPE_COUPONS) {
            JSONArray array = (JSONArray) event.getData();
            // A new list replaces any earlier groups, while entries already in selectedCoupons
            // keep the group positions they were stored with.
            couponGroups = new ArrayList<>();
            for (int index = 0; index < array.length(); index++) {
                try {
                    JSONObject object = array.getJSONObject(index);
                    CouponBean coupon = JSON.parseObject(object.getString("coupon"), CouponBean.class);
                    JSONArray goods = object.getJSONArray("goodList");
                    CouponGroup group = new CouponGroup(coupon, goods);
                    couponGroups.add(group);
                    adapter.setGroups(couponGroups);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The sticky copy is removed whatever the event type, so it is not replayed on a later
        // registration.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws the rows whenever the activity becomes visible again, so check marks and prices
        // follow the current selection list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns "" when the key is missing or cannot be read as a string, so a missing display field
     * shows up as empty text.
     */
    private String getJsonString(JSONObject object, String name) {
        String string;
        try {
            string = object.getString(name);
        } catch (JSONException e) {
            string = "";
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Parses the string as a JSON object and reads one key. For example, an icons value of
     * {"normal":"u"} with key "normal" gives "u". It returns "" when the text is not an object or
     * lacks the key.
     */
    private String getNestedString(String json, String keyString) {
        String result;
        try {
            result = new JSONObject(json).getString(keyString);
        } catch (JSONException e) {
            result = "";
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns 0 on failure, so a good without a numeric price gets a discounted price of 0.
     */
    private double getJsonDouble(JSONObject object, String name) {
        double value;
        try {
            value = object.getDouble(name);
        } catch (JSONException e) {
            value = 0;
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns null when the index is out of range or the element is not an object.
     */
    private JSONObject getJsonObjectAt(JSONArray array, int index) {
        JSONObject object;
        try {
            object = array.getJSONObject(index);
        } catch (JSONException e) {
            object = null;
            e.printStackTrace();
        }
        return object;
    }

    private void initView() {
        setContentView(R.layout.activity_sony_order);
        SlidingFinishFrameForLToRLayout rootView = findViewById(R.id.close_container);
        // The sliding gesture on the root layout closes the screen through close.
        rootView.setOnSlidingFinish(this::close);
        listView = (ExpandableListView) findViewById(R.id.expandableListView);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("可用优惠劵");
        backButton = (ImageButton) findViewById(R.id.btnSettingBack);
        adapter = new CouponAdapter();
        listView.setAdapter(adapter);
        confirmButton = findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(this);
        // Removes the default expand arrow; a group's state is shown by its check box instead.
        listView.setGroupIndicator(null);
        // The selection is read from the singleton once, here.
        selectedCoupons = HibyPayTool.getInstance().getSonyDownloadCoupon();
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Rules: a good (the track or album a coupon names) holds at most one coupon,
                // whatever the group, and a coupon sits on at most one child.
                int selectedCount = 0;
                // Matching uses the tapped group's coupon, not the child. For example, with A from
                // group 0 selected, tapping a group 1 child whose coupon covers the same good
                // shows the toast, while tapping group 0 again removes A.
                CouponBean cb = couponGroups.get(groupPosition).getCoupon();
                boolean isSingleOrAlbum = true;
                // The flag stays true only if no selection already holds this good; a match makes
                // this tap a deselect or a refusal.
                while (selectedCount < selectedCoupons.size() && isSingleOrAlbum) {
                    HibyPayTool.CheckCoupon checkCoupon = selectedCoupons.get(selectedCount);
                    if (checkCoupon.getCouponBean().isForSameGood(cb)) {
                        if (cb.getId() == checkCoupon.getCouponBean().getId()) {
                            // 再次点击同一优惠劵, 取消选择
                            selectedCoupons.remove(selectedCount);
                        } else {
                            // 该商品已使用其他优惠劵, 不操作
                            ToastTool.showToast(SonyOrderCouponMallActivity.this, "已使用其他优惠劵");
                        }
                        isSingleOrAlbum = false;
                        break;
                    } else {
                        selectedCount++;
                    }
                }
                if (isSingleOrAlbum) {
                    // 该商品未被选择, 使用此优惠劵
                    selectedCoupons.add(new HibyPayTool.CheckCoupon(couponGroups.get(groupPosition).getCoupon(), childPosition, groupPosition));
                }
                adapter.notifyDataSetChanged();
                // Returning true tells the list the child click was handled.
                return true;
            }
        });
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The check box as last drawn is checked only when some selection has this group
                // position, as set by getGroupView. An unchecked group tap selects nothing.
                CheckBox checkBox = v.findViewById(R.id.checkBox);
                boolean checked = checkBox.isChecked();
                if (checked) {
                    int size = selectedCoupons.size();
                    for (int i = 0; i < size; i++) {
                        // Decrementing i and size keeps the scan on the element that shifted into
                        // the removed slot. For example, positions [1,1,2] with group 1 tapped:
                        // i=0 removes one to give [1,2], i returns to 0, removes again to give
                        // [2], and the loop stops.
                        if (selectedCoupons.get(i).getGroupPost() == groupPosition) {
                            selectedCoupons.remove(i);
                            size--;
                            i--;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // Consuming the click keeps the group from collapsing when tapped.
                return true;
            }
        });
    }

    private void initListener() {
        backButton.setOnClickListener(this);
        updateDatas();
    }

    private void updateDatas() {
        // updateDatas only centres the title text.
        titleView.setGravity(Gravity.CENTER);
    }

    private void registerEventBus() {
        // EventBus throws if the same subscriber registers twice, so the check makes the call
        // harmless on a repeat.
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
     * These static accessors let the inner adapter reach private members through the activity
     * passed in. Several return a raw List, so callers cast the elements.
     */
    public static void loadImage(SonyOrderCouponMallActivity sonyOrderActivity, String url, ImageView imageView) {
        sonyOrderActivity.downLoadImage(url, imageView);
    }

    public static List getCouponGroups(SonyOrderCouponMallActivity sonyOrderActivity) {
        return sonyOrderActivity.couponGroups;
    }

    public static JSONObject getGoodAt(SonyOrderCouponMallActivity sonyOrderActivity, JSONArray goods, int index) {
        return sonyOrderActivity.getJsonObjectAt(goods, index);
    }

    public static String getJsonStringOf(SonyOrderCouponMallActivity sonyOrderActivity, JSONObject good, String name) {
        return sonyOrderActivity.getJsonString(good, name);
    }

    public static double getJsonDoubleOf(SonyOrderCouponMallActivity sonyOrderActivity, JSONObject good, String name) {
        return sonyOrderActivity.getJsonDouble(good, name);
    }

    public static String getNestedStringOf(SonyOrderCouponMallActivity sonyOrderActivity, String json, String keyString) {
        return sonyOrderActivity.getNestedString(json, keyString);
    }

    public static Context getContext(SonyOrderCouponMallActivity sonyOrderActivity) {
        return sonyOrderActivity.context;
    }

    public static CouponAdapter getAdapter(SonyOrderCouponMallActivity sonyOrderActivity) {
        return sonyOrderActivity.adapter;
    }

    public static List getSelectedCoupons(SonyOrderCouponMallActivity sonyOrderActivity) {
        return sonyOrderActivity.selectedCoupons;
    }

    public static ExpandableListView getListView(SonyOrderCouponMallActivity sonyOrderActivity) {
        return sonyOrderActivity.listView;
    }

    /**
     * Keeps its own copy of the groups. Group and child ids are their positions, reported as
     * stable.
     */
    public class CouponAdapter extends BaseExpandableListAdapter {
        private List<CouponGroup> groups = new ArrayList<>();

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).getGoods().length();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // May return null when getJsonObjectAt fails for that index.
            return getGoodAt(SonyOrderCouponMallActivity.this, groups.get(groupPosition).getGoods(), childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Group rows use no holder, so their views are looked up on every bind.
                convertView = View.inflate(getContext(SonyOrderCouponMallActivity.this), R.layout.layout_order_item_group, null);
            }
            CouponBean coupon = groups.get(groupPosition).getCoupon();
            ((TextView) convertView.findViewById(R.id.groupTitle)).setText(coupon.getTitle());
            CheckBox checkBox = convertView.findViewById(R.id.checkBox);
            boolean isSelected = false;
            // A group counts as selected when any entry carries its position, whichever child was
            // tapped.
            for (int i = 0; i < getSelectedCoupons(SonyOrderCouponMallActivity.this).size(); i++) {
                HibyPayTool.CheckCoupon cc = (HibyPayTool.CheckCoupon) getSelectedCoupons(SonyOrderCouponMallActivity.this).get(i);
                if (cc.getGroupPost() == groupPosition) {
                    isSelected = true;
                    break;
                }
            }
            checkBox.setChecked(isSelected);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getContext(SonyOrderCouponMallActivity.this), R.layout.layout_order_item_child, null);
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.imageView);
                holder.nameView = convertView.findViewById(R.id.nameView);
                holder.artistView = convertView.findViewById(R.id.artistView);
                holder.originalPriceView = convertView.findViewById(R.id.originalPriceView);
                holder.priceView = convertView.findViewById(R.id.priceView);
                holder.checkBox = convertView.findViewById(R.id.childCheckBox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CouponGroup couponGroup = groups.get(groupPosition);
            JSONObject jsonObject = getGoodAt(SonyOrderCouponMallActivity.this, couponGroup.getGoods(), childPosition);
            CouponBean couponBean = couponGroup.getCoupon();
            boolean isSelected = false;
            boolean isValid = true;
            // A child whose good is held by a coupon from another group is shown as unavailable;
            // one held by this group's coupon is shown as selected.
            for (int i = 0; i < getSelectedCoupons(SonyOrderCouponMallActivity.this).size(); i++) {
                HibyPayTool.CheckCoupon cc = (HibyPayTool.CheckCoupon) getSelectedCoupons(SonyOrderCouponMallActivity.this).get(i);
                // The test uses the group's coupon and not the child's good, so every child in one
                // group gets the same check and availability state.
                if (cc.getCouponBean().isForSameGood(couponBean)) {
                    if (cc.getGroupPost() == groupPosition) {
                        isSelected = true;
                    } else {
                        isValid = false;
                    }
                }
            }
            // INVISIBLE hides an unavailable child's box while keeping its space in the row
            // layout.
            holder.checkBox.setVisibility(isValid ? View.VISIBLE : View.INVISIBLE);
            holder.checkBox.setChecked(isSelected);
            String iconUrl = "";
            // The icon source follows the coupon. A nonzero music id or type "T" reads the good's
            // "icon" string. A nonzero album id or type "A" reads "icons", a JSON string whose
            // "normal" key holds the url. Any other case leaves the url empty.
            if (couponBean.getMusicId() != 0) {
                iconUrl = getJsonStringOf(SonyOrderCouponMallActivity.this, jsonObject, "icon");
            } else if (couponBean.getAlbumId() != 0) {
                String icons = getJsonStringOf(SonyOrderCouponMallActivity.this, jsonObject, "icons");
                iconUrl = getNestedStringOf(SonyOrderCouponMallActivity.this, icons, "normal");
            } else {
                if (couponBean.getType().equals("T")) {
                    iconUrl = getJsonStringOf(SonyOrderCouponMallActivity.this,jsonObject, "icon");
                } else if (couponBean.getType().equals("A")) {
                    String icons = getJsonStringOf(SonyOrderCouponMallActivity.this,jsonObject, "icons");
                    iconUrl = getNestedStringOf(SonyOrderCouponMallActivity.this,icons, "normal");
                }
            }
            loadImage(SonyOrderCouponMallActivity.this, iconUrl, holder.icon);
            // Name, artist and current price use one colour for available rows and another for
            // rows whose good is held by another group's coupon.
            holder.nameView.setTextColor(isValid ? getResources().getColor(R.color.coupon_text_valid) : getResources().getColor(R.color.coupon_text_invalid));
            holder.artistView.setTextColor(isValid ? getResources().getColor(R.color.coupon_text_valid) : getResources().getColor(R.color.coupon_text_invalid));
            holder.priceView.setTextColor(isValid ? getResources().getColor(R.color.coupon_text_valid) : getResources().getColor(R.color.coupon_text_invalid));
            holder.nameView.setText(getJsonStringOf(SonyOrderCouponMallActivity.this, jsonObject, "name"));
            holder.artistView.setText(getJsonStringOf(SonyOrderCouponMallActivity.this, jsonObject, "artist"));
            if (isSelected) {
                holder.originalPriceView.setVisibility(View.VISIBLE);
                // The strike-through marks the undiscounted price shown beside the new one.
                holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.originalPriceView.setText("¥" + getJsonStringOf(SonyOrderCouponMallActivity.this, jsonObject, "price"));
                // Multiplication binds before string concatenation, so the price is computed first
                // as price × discount / 100. For example, price 20 with discount 80 gives "¥16.0".
                holder.priceView.setText("¥" + getJsonDoubleOf(SonyOrderCouponMallActivity.this, jsonObject, "price") * couponBean.getDiscount() / 100.0);
            } else {
                holder.originalPriceView.setVisibility(View.INVISIBLE);
                // An unselected row shows the raw price string and hides the struck-through old
                // price.
                holder.priceView.setText("¥" + getJsonStringOf(SonyOrderCouponMallActivity.this, jsonObject, "price"));
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Caches the row's views so a recycled child row skips its findViewById lookups.
         */
        public class ViewHolder {
            public ImageView icon;
            public TextView nameView;
            public TextView artistView;
            public TextView originalPriceView;
            public TextView priceView;
            public CheckBox checkBox;
        }

        public void setGroups(List<CouponGroup> groups) {
            // Copies the caller's list into the adapter's own list, so later changes to the
            // caller's list don't alter the rows until setGroups runs again.
            this.groups.clear();
            this.groups.addAll(groups);
            this.notifyDataSetChanged();
            // Every group is opened so all goods are visible without tapping, and group taps are
            // consumed, so the groups stay open.
            for (int index = 0; index < groups.size(); index++) {
                getListView(SonyOrderCouponMallActivity.this).expandGroup(index);
            }
        }
    }
}
