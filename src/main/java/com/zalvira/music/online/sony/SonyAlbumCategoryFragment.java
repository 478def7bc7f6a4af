/*
 * Lists one album category: an "all" row, then every sub-category of every group, flattened in
 * group order. Names and sub-ids are built as two parallel lists, so a tapped row's index selects
 * both. The tapped row opens SonyAlbumListActivity with the category id, the sub-id and a
 * "category/row" title. setCategory must run before the view is created, because onCreateView
 * reads the category only from the arguments.
 */
package com.zalvira.music.online.sony;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.smartinterview.my.R;
import com.zalvira.music.onlinesource.sonyhires.SonyAlbumListActivity;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumCategoryBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumGroupInfoBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumSubInfoBean;

import java.util.ArrayList;
import java.util.List;

/** One album category: "all" and its sub-categories; a row opens the album list of that choice. */
public class SonyAlbumCategoryFragment extends Fragment {
    private SonyAlbumCategoryBean category;

    /** The category is kept in the arguments, so a page the system re-creates shows it too. */
    public void setCategory(SonyAlbumCategoryBean category) {
        // A fresh Bundle replaces any earlier arguments, so only the last category set is kept.
        Bundle arguments = new Bundle();
        arguments.putSerializable("category", category);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If setCategory was never called, the arguments are null and this line fails.
        category = (SonyAlbumCategoryBean) getArguments().getSerializable("category");
        List<String> names = new ArrayList<>();
        List<String> subIds = new ArrayList<>();
        // Index 0 is the "all" row; its sub-id is the empty string, added next, so both lists stay
        // the same length.
        names.add(getString(R.string.sony_picker_all));
        subIds.add("");
        // A null group list yields only the "all" row; each group's sub-list is read without a
        // null check.
        if (category.getGroupList() != null) {
            for (SonyAlbumGroupInfoBean group : category.getGroupList()) {
                for (SonyAlbumSubInfoBean sub : group.getSubList()) {
                    names.add(sub.getName());
                    subIds.add(sub.getId());
                }
            }
        }
        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        // The position indexes both lists. For example, row 0 of a category named "Jazz" sends
        // albumSubId "" and the name "Jazz/" followed by the "all" label.
        listView.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(getActivity(), SonyAlbumListActivity.class).putExtra("categoryId", category.getId())
                        .putExtra("albumSubId", subIds.get(position))
                        .putExtra("name", category.getName() + "/" + names.get(position))));
        return listView;
    }
}
