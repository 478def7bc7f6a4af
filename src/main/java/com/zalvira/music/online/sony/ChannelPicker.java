/*
 * Builds two list dialogs whose first row stands for "all": the genre picker fetches the top
 * category list from the Sony service and reports the picked genre's id, the sub-category picker
 * lists the given beans and reports one. Row i+1 of either dialog maps to entry i of its list.
 */
package com.zalvira.music.online.sony;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.smartinterview.my.R;
import com.zalvira.music.smartplayer.online.sony.SonyManager;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumSubInfoBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPagination;
import com.zalvira.music.tools.ToastTool;

import java.util.List;

/** The Sony catalogue's picker dialogs: genre (kind 4) and sub-category. */
public class ChannelPicker {

    public interface ChannelPickListener {
        /** code and subCode are the picked genre's ids ("" for all), title its name. */
        void onPicked(String code, String subCode, String title);
    }

    public interface SubCategoryPickListener {
        void onPick(SonyAlbumSubInfoBean subInfo);
    }

    /** Lists "all" and the server's genres; a pick goes to the listener. */
    public static void show(Context context, int kind, ChannelPickListener listener) {
        // The dialog appears only after the category list arrives; a failure shows its message as
        // a toast instead.
        SonyManager.getInstance().requestAlbumCategoryList("top", new SonyManager.RequestListListener() {
            @Override
            public void onLoad() {
            }

            @Override
            public void onSuccess(Object data, SonyPagination pagination, boolean isLastPage) {
                // The data arrives as a JSON array string of objects with id and name.
                JSONArray genres = JSON.parseArray((String) data);
                String[] names = new String[genres.size() + 1];
                names[0] = context.getString(R.string.sony_picker_all);
                for (int i = 0; i < genres.size(); i++) {
                    names[i + 1] = genres.getJSONObject(i).getString("name");
                }
                // Row 0 reports code ""; row which reports the id of genre which-1, e.g. with
                // genres [g1, g2] row 2 gives g2's id. subCode is always "", and the title is the
                // row's text.
                new AlertDialog.Builder(context).setItems(names, (dialog, which) -> listener.onPicked(
                        which == 0 ? "" : genres.getJSONObject(which - 1).getString("id"), "", names[which])).show();
            }

            @Override
            public void onFail(String message) {
                ToastTool.showToast(context, message);
            }
        });
    }

    /** Lists "all categories" (id "") and the given sub-categories. */
    public static void showCategoryPicker(Activity activity, List<SonyAlbumSubInfoBean> subList, SubCategoryPickListener listener) {
        String[] names = new String[subList.size() + 1];
        names[0] = activity.getString(R.string.sony_picker_all_categories);
        for (int i = 0; i < subList.size(); i++) {
            names[i + 1] = subList.get(i).getName();
        }
        new AlertDialog.Builder(activity).setItems(names, (dialog, which) -> {
            // Built on each tap: a bean with id "" and the "all categories" label stands for no
            // sub-category.
            SonyAlbumSubInfoBean all = new SonyAlbumSubInfoBean();
            all.setId("");
            all.setName(names[0]);
            // Same offset as the genre picker: row which maps to subList entry which-1.
            listener.onPick(which == 0 ? all : subList.get(which - 1));
        }).show();
    }
}
