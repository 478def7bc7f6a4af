package com.zalvira.music.online.sony;

/** The page of the second membership tier. */
public class SecondVipFragment extends FirstVipFragment {
    public SecondVipFragment() {
    }

    public SecondVipFragment(SonyVipTypeInfo vipTypeInfo) {
        super(vipTypeInfo);
    }
}
