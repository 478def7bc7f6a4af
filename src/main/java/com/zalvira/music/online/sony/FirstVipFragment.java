package com.zalvira.music.online.sony;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** The page of one membership tier: its name (the first tier; SecondVipFragment shows the second). */
public class FirstVipFragment extends Fragment {
    private TextView nameView;

    public FirstVipFragment() {
    }

    public FirstVipFragment(SonyVipTypeInfo vipTypeInfo) {
        setArguments(new Bundle());
        setVipTypeInfo(vipTypeInfo);
    }

    /** The name is kept in the arguments, so a page the system re-creates shows it too. */
    public void setVipTypeInfo(SonyVipTypeInfo vipTypeInfo) {
        getArguments().putString("name", vipTypeInfo.getName());
        if (nameView != null) {
            nameView.setText(vipTypeInfo.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        nameView = new TextView(inflater.getContext());
        nameView.setTextSize(20);
        nameView.setText(getArguments().getString("name"));
        return nameView;
    }
}
