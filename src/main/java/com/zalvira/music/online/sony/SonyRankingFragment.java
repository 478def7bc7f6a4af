/*
 * Shows one ranking as a tappable name. setRankingInfo stores the ranking in the arguments, and
 * onCreateView reads it back, builds the text view and registers for ranking-list events. A tap
 * opens SonyRankingTrackListActivity with the ranking's id, category id and name. onDestroyView
 * unregisters. An event carrying a ranking with the same id replaces the stored one, so later taps
 * and the label use the newer data.
 */
package com.zalvira.music.online.sony;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalvira.music.onlinesource.sonyhires.SonyRankingCategoryActivity;
import com.zalvira.music.onlinesource.sonyhires.SonyRankingTrackListActivity;
import com.zalvira.music.smartplayer.online.sony.bean.SonyRankingInfoBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** One ranking's page: its name; a tap opens its track list. Later ranking lists update it. */
public class SonyRankingFragment extends Fragment {
    private SonyRankingInfoBean rankingInfo;
    private TextView nameView;

    /** The ranking is kept in the arguments, so a page the system re-creates shows it too. */
    public void setRankingInfo(SonyRankingInfoBean rankingInfo) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("rankingInfo", rankingInfo);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rankingInfo = (SonyRankingInfoBean) getArguments().getSerializable("rankingInfo");
        nameView = new TextView(inflater.getContext());
        nameView.setTextSize(20);
        nameView.setText(rankingInfo.getName());
        // The lambda reads the rankingInfo field when tapped, not when built, so a replacement
        // made by onEvent applies.
        nameView.setOnClickListener(v -> startActivity(new Intent(getActivity(), SonyRankingTrackListActivity.class)
                .putExtra("rankingTypeId", rankingInfo.getId()).putExtra("categoryId", rankingInfo.getCategoryId())
                .putExtra("name", rankingInfo.getName())));
        // Registration comes after nameView exists, because the subscription is sticky: the last
        // posted event is delivered right on registering and onEvent writes to nameView.
        EventBus.getDefault().register(this);
        return nameView;
    }

    @Override
    public void onDestroyView() {
        // Unregistering with every destroyed view pairs with the registration made on every
        // created view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(SonyRankingCategoryActivity.RankingListEvent event) {
        for (SonyRankingInfoBean ranking : event.getRankings()) {
            // Rankings are matched by id; non-matching entries are ignored, and if several match,
            // the last one wins.
            if (ranking.getId().equals(rankingInfo.getId())) {
                rankingInfo = ranking;
                nameView.setText(ranking.getName());
            }
        }
    }
}
