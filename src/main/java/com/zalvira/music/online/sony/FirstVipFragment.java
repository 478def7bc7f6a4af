package com.zalvira.music.online.sony;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** The page of one membership tier: its name (the first tier; SecondVipFragment shows the second). */
public class FirstVipFragment extends Fragment {
    private SonyVipTypeInfo vipTypeInfo;
    private TextView nameView;

    public FirstVipFragment() {
    }

    public FirstVipFragment(SonyVipTypeInfo vipTypeInfo) {
        this.vipTypeInfo = vipTypeInfo;
        setArguments(new Bundle());
        getArguments().putString("name", vipTypeInfo.getName());
    }

    public void setVipTypeInfo(SonyVipTypeInfo vipTypeInfo) {
        this.vipTypeInfo = vipTypeInfo;
        if (getArguments() != null) {
            getArguments().putString("name", vipTypeInfo.getName());
        }
        if (nameView != null) {
            nameView.setText(vipTypeInfo.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        nameView = new TextView(inflater.getContext());
        nameView.setTextSize(20);
        if (vipTypeInfo != null) {
            nameView.setText(vipTypeInfo.getName());
        } else if (getArguments() != null) {
            nameView.setText(getArguments().getString("name"));
        }
        return nameView;
    }
}
