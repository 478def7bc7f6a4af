/*
 * Shows the signed-in user's download-store coupons and lets them redeem a new coupon code.
 * onCreate builds the views and starts the first coupon load, and onResume and a successful
 * redemption load the list again. Redemption sends a 14-character code through UserManager under a
 * loading dialog, and the result is shown as a toast. The activity's `coupons` list and the
 * adapter's own copy are both filled from the same load result, so a tapped list position indexes
 * either of them. Tapping a coupon opens an album track list, either straight away or after
 * looking up which album the coupon's track belongs to.
 */
package com.zalvira.music.onlinesource.sonyhires.downMall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.R;
import com.zalvira.music.online.sony.CouponBean;
import com.zalvira.music.smartplayer.online.sony.SonyManager;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAudioInfoBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPagination;
import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.smartplayer.user.UserManager;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.tools.ToastTool;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;

import java.util.ArrayList;
import java.util.List;

public class SonyDownloadRedeemActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private EditText codeInput;
    private ProgressBar progressBar;
    private TextView emptyView;
    private TextView redeemButton;
    private CouponAdapter adapter;
    /**
     * Null until the first loadCoupons call creates it. After that the same instance is cleared
     * and refilled, so the item click listener always reads the latest successful load.
     */
    private List<CouponBean> coupons;

    @SuppressLint("SetJavaScriptEnabled")
    private void initUI() {
        SlidingFinishFrameForLToRLayout mSlidingFinishFrameLayout = findViewById(R.id.sliding_finish_layout);
        // A sliding gesture closes the screen; closeActivity ignores its boolean argument.
        mSlidingFinishFrameLayout.setOnSlidingFinish(this::closeActivity);

        ((TextView) findViewById(R.id.title)).setText("下载商城优惠劵兑换");

        codeInput = findViewById(R.id.edit_code);
        progressBar = findViewById(R.id.progress_bar);
        ThemeManager.getInstance().applyProgressBarTheme(progressBar);
        emptyView = findViewById(R.id.tv_list_empty);

        redeemButton = findViewById(R.id.btn_redeem);
        redeemButton.setOnClickListener(this);
        ThemeManager.getInstance().applyButtonTheme(redeemButton, true);

        ImageButton backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SonyDownloadRedeemActivity.this.finish();
            }
        });

        listView = findViewById(R.id.list_coupons);
        adapter = new CouponAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches this list because the adapter is filled from the same
                // result in the same callback.
                CouponBean coupon = coupons.get(position);
                // The album id is checked first, so a coupon that has both ids opens its album
                // directly.
                if (coupon.getAlbumId() != 0) {
                    Intent intent = new Intent(SonyDownloadRedeemActivity.this, SonyTrackListForAlbumMallActivity.class);
                    intent.putExtra("id", "" + coupon.getAlbumId());
                    startActivity(intent);
                } else if (coupon.getMusicId() != 0) {
                    // For a single-track coupon, the track info is fetched to find its album.
                    // Failure and loading callbacks do nothing, so a failed lookup, or a track
                    // whose album id is 0, leaves the tap without any visible effect.
                    SonyManager.getInstance().requestTrackInfo(coupon.getMusicId() + "", new SonyManager.RequestListListener() {
                        @Override
                        public void onSuccess(Object object, SonyPagination pagination, boolean isLastPage) {
                            SonyAudioInfoBean info = (SonyAudioInfoBean) object;
                            if (info.getAlbumId() != 0) {
                                Intent intent = new Intent(SonyDownloadRedeemActivity.this, SonyTrackListForAlbumMallActivity.class);
                                intent.putExtra("id", "" + info.getAlbumId());
                                // Sends the track id under "tracks" along with the album id.
                                intent.putExtra("tracks", info.getId());
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onFail(String errorMsg) {

                        }

                        @Override
                        public void onLoad() {

                        }
                    });
                }
            }
        });
    }

    private void submitRedeemCode() {
        String code = codeInput.getText().toString();
        // Empty input returns silently. Any other length besides 14 shows a toast, so a
        // 13-character code is rejected before any request is made.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (code.length() != 14) {
            ToastTool.showToast(this, "请输入正确的兑换码");
            return;
        }
        // Both the success and failure paths dismiss this dialog.
        showLoaddingDialog("兑换中", false);
        UserManager.getInstance().updateDownloadCouponRedeem(code).call(new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // A false result is handled the same way as a request error.
                if (result) {
                    showRedeemSuccess();
                } else {
                    showRedeemFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                showRedeemFailure();
            }
        });
    }

    private void closeActivity(boolean isViewPager) {
        finish();
    }

    private void showRedeemFailure() {
        ToastTool.showToast(this, R.string.code_redeem_fail);
        dismissLoaddingDialog();
    }

    private void showRedeemSuccess() {
        ToastTool.showToast(this, R.string.code_redeem_success);
        // The reload is asynchronous. The empty view is hidden right away, but the load callback
        // may show it again if the list comes back empty.
        loadCoupons();
        dismissLoaddingDialog();
        emptyView.setVisibility(View.GONE);
    }

    private void loadCoupons() {
        // Only the first call shows the progress bar. Later calls from onResume or after a
        // redemption refresh silently. At startup, onCreate and onResume each call this method, so
        // two requests are made.
        if (coupons == null) {
            coupons = new ArrayList<>();
            progressBar.setVisibility(View.VISIBLE);
        }
        UserManager.getInstance().findUserCoupons().call(new Callback<List<CouponBean>>() {
            @Override
            public void onSuccess(List<CouponBean> result) {
                // The list is cleared and refilled in place rather than replaced, so the click
                // listener's reference stays valid.
                coupons.clear();
                coupons.addAll(result);
                adapter.updateCoupons(coupons);
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(result.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                // On error, the previously loaded items stay in the adapter while the empty view
                // is shown.
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the redeem button is registered with this listener.
        switch (v.getId()) {
            case R.id.btn_redeem:
                submitRedeemCode();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sony_download_redeem);
        initUI();
        loadCoupons();
        // Called after setContentView, so the view with this id already exists.
        setStatusBarHeight(findViewById(R.id.rel_my_coupon));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCoupons();
    }

    public class CouponAdapter extends BaseAdapter {
        /**
         * Created in the constructor, so it is never null in practice. getCount's null check never
         * triggers here.
         */
        private List<CouponBean> coupons;

        public CouponAdapter() {
            coupons = new ArrayList<>();
        }

        /**
         * Copies the data instead of keeping the caller's list, so the activity's clear-and-refill
         * does not change what the adapter holds until this method is called again.
         */
        private void updateCoupons(List<CouponBean> data) {
            this.coupons.clear();
            this.coupons.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (coupons == null) {
                return 0;
            }
            return coupons.size();
        }

        @Override
        public Object getItem(int position) {
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the id passed to item clicks carries no information.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is given. Recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getApplication());
                convertView = inflater.inflate(R.layout.item_coupon, null);
                holder = new ViewHolder();
                holder.typeLabel = (TextView) convertView.findViewById(R.id.tv_type_label);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_coupon_title);
                holder.descriptionView = (TextView) convertView.findViewById(R.id.tv_coupon_descrip);
                holder.expireDateView = (TextView) convertView.findViewById(R.id.tv_expire_date);
                holder.discountView = (TextView) convertView.findViewById(R.id.tv_coupon_discount);
                holder.scopeView = (TextView) convertView.findViewById(R.id.tv_coupon_scope);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CouponBean coupon = coupons.get(position);
            // Unlike the click handler, the music id wins here. A coupon with both ids is labelled
            // as a single-track coupon, but tapping it opens its album.
            if (coupon.getMusicId() != 0) {
                holder.typeLabel.setText("限定");
                holder.scopeView.setText("单曲劵");
            } else if (coupon.getAlbumId() != 0) {
                holder.typeLabel.setText("限定");
                holder.scopeView.setText("专辑劵");
            } else {
                // Coupons with neither id are general coupons, and their scope comes from the type
                // code.
                holder.typeLabel.setText("通用");
                // Any other type clears the scope text.
                if (coupon.getType().equals("A")) {
                    holder.scopeView.setText("专辑劵");
                } else if (coupon.getType().equals("T")) {
                    holder.scopeView.setText("单曲劵");
                } else {
                    holder.scopeView.setText("");
                }
            }
            holder.titleView.setText(coupon.getTitle());
            holder.descriptionView.setText(coupon.getDescription());
            // A discount of 0 shows as free. Otherwise integer division by 10 gives the figure
            // shown: 85 gives 8, and 5 gives 0.
            if (coupon.getDiscount() == 0) {
                holder.discountView.setText("免费");
            } else {
                int discount = coupon.getDiscount() / 10;
                holder.discountView.setText(discount + "折");
            }
            // The expiry date is shown exactly as the coupon provides it.
            holder.expireDateView.setText("有效期：" + coupon.getExpireDate());
            return convertView;
        }

        /**
         * Caches the row's six text views so recycled rows skip findViewById.
         */
        public class ViewHolder {
            public TextView typeLabel;
            public TextView titleView;
            public TextView descriptionView;
            public TextView expireDateView;
            public TextView discountView;
            public TextView scopeView;
        }
    }
}
