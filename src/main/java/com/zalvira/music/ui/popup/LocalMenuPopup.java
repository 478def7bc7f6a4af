package com.zalvira.music.ui.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.zalvira.music.Presenter.LocalFragmentPresenter;
import com.zalvira.music.R;
import com.zalvira.music.smartplayer.utils.ShareprefenceTool;
import com.zalvira.music.tools.MenuListTool;

/**
 * The local library's menu: the songs' order (by name or newest first) and the albums as a grid.
 * A choice is saved, asks the library to reload, and closes the menu.
 */
public class LocalMenuPopup {
    public PopupWindow popupWindow;
    private final Activity activity;

    /** @param type the menu's kind; 1 is the library's */
    public LocalMenuPopup(Activity activity, int type) {
        this.activity = activity;
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_local_menu, null);
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        content.findViewById(R.id.local_sort_name).setOnClickListener(v -> choose(LocalFragmentPresenter.KEY_SORT, LocalFragmentPresenter.SORT_BY_NAME));
        content.findViewById(R.id.local_sort_date).setOnClickListener(v -> choose(LocalFragmentPresenter.KEY_SORT, LocalFragmentPresenter.SORT_BY_DATE));
        CheckBox albumGrid = content.findViewById(R.id.local_album_grid);
        albumGrid.setChecked(ShareprefenceTool.getInstance().getIntShareprefence(LocalFragmentPresenter.KEY_ALBUM_GRID, activity, 0) == 1);
        albumGrid.setOnClickListener(v -> choose(LocalFragmentPresenter.KEY_ALBUM_GRID, albumGrid.isChecked() ? 1 : 0));
    }

    private void choose(String key, int value) {
        ShareprefenceTool.getInstance().setIntSharedPreference(key, value, activity);
        MenuListTool.getInstance().setLocalNeedRefresh(true);
        popupWindow.dismiss();
    }
}
