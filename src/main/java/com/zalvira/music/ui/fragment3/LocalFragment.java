/*
 * Shows the local music library as a strip of tabs above a swipeable pager of list pages, and
 * keeps the highlighted tab, a sliding indicator bar and the shown page in step. The presenter is
 * created or reused in onCreateView and handed this view. updateFragmentDatas fills the pages and
 * setMenuItems builds the tabs, so both need the views and adapter that onCreateView sets up. Tabs
 * are found everywhere by their displayed label through the menuItems map, which the presenter
 * also uses to move selection and focus. On TV builds, extra focus and key listeners link tabs,
 * pages and the popup opened by the "more" button.
 */
package com.zalvira.music.ui.fragment3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalvira.music.Presenter.LocalFragmentPresenter;
import com.zalvira.music.horizontalscrollview.CenterLockHorizontalScrollview;
import com.zalvira.music.smartplayer.utils.GetSize;
import com.zalvira.music.smartplayer.utils.Util;
import com.zalvira.music.tools.MenuListTool;
import com.zalvira.music.tools.NotchScreenUtils;
import com.zalvira.music.ui.widgets.ChildViewPager;
import com.zalvira.music.ui.widgets.MenuItemView;
import com.smartinterview.my.R;

import com.zalvira.music.Presenter.LocalFragmentContract;
import com.zalvira.music.Presenter.MainActivityInterface;
import com.zalvira.music.event.AppEvent;
import com.zalvira.music.ui.adapter.ContentPagerAdapter;
import com.zalvira.music.ui.fragment.AlbumGridPlaylistFragment;
import com.zalvira.music.ui.fragment.AllSongPlaylistFragment;
import com.zalvira.music.ui.fragment.ArtworkPlaylistFragment;
import com.zalvira.music.ui.fragment.StylePlaylistFragment;
import com.zalvira.music.ui.fragment.ArtistPlaylistFragment;
import com.zalvira.music.ui.fragment.NoSongFragment;
import com.zalvira.music.ui.fragment.AlbumPlaylistFragment;
import com.zalvira.music.ui.base.LazyBaseFragment;
import com.zalvira.music.ui.fragment.FileFragment;
import com.zalvira.music.ui.popup.LocalMenuPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@SuppressLint({"NewApi"})
public class LocalFragment extends LazyBaseFragment implements LocalFragmentContract.LocalView {
    private ChildViewPager viewPager;

    private String tag = "LocalFragment";
    // Keyed by the resolved label text, not the resource id, so two ids with the same text leave
    // only the later view in the map while both stay in the strip.
    private HashMap<String, MenuItemView> menuItems = new HashMap<>();
    // Resource ids in tab order; a tab's index here is both its indicator slot and its page
    // position.
    private List<Integer> stringIds = new ArrayList<>();
    // Horizontal pixel offset where the indicator currently rests, used as the start point of the
    // next slide.
    private float scrollOffset = 0.0f;
    private View rootView;
    private Activity activity;
    private TextView titleText;
    private ImageView sortIcon;
    private ImageView menuButton;

    private LocalFragmentPresenter presenter;
    private LocalMenuPopup localPopWindow;
    private ImageView popupCloseButton;
    public MainActivityInterface changeListener;
    private RelativeLayout contentLayout;
    private BitmapDrawable backgroundDrawable;
    // Set when the popup closes; onResume reloads data while it is set and then clears it.
    public boolean needRefresh = false;
    // Static, so all instances share it; bindViews recomputes it, and it is both each tab's width
    // and the indicator's step per slot.
    public static int tabWidth;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    // Index into fragments of the shown page; updateBackground and onResume read fragments at this
    // index whenever the list is non-empty.
    private int currentIndex = 0;
    private MenuItemView selectedItem;
    public CenterLockHorizontalScrollview scrollView;
    public View indicator;
    private LinearLayout menuContainer;
    // Starts at -1 so the first configuration change always counts as an orientation change.
    private int lastOrientation = -1;
    // Only "song", "style", "album" and "songer" pick a tab in updateCurrentView; the empty
    // default picks none.
    private String category = "";
    private RelativeLayout anchorLayout;
    private ContentPagerAdapter pagerAdapter;

    // Turns the category into that tab's label and lets the presenter select the tab with that key
    // in menuItems; called at the end of onResume.
    private void updateCurrentView() {
        if ("song".equals(category)) {
            presenter.setCurrentView(menuItems,activity.getResources().getString(R.string.all_songs));
        } else if ("style".equals(category)) {
            presenter.setCurrentView(menuItems,activity.getResources().getString(R.string.style));
        } else if ("album".equals(category)) {
            presenter.setCurrentView(menuItems,activity.getResources().getString(R.string.album));
        } else if ("songer".equals(category)) {
            presenter.setCurrentView(menuItems,activity.getResources().getString(R.string.singer));
        }
    }

    // If menuItem is null, the old highlight is cleared but selectedItem still points at the old
    // view.
    private void selectItem(MenuItemView menuItem, boolean c) {
        if (selectedItem != null) {
            selectedItem.setSelect(false);
        }

        if (menuItem != null) {
            menuItem.setSelect(true);
            selectedItem = menuItem;
            scrollView.setCenter(menuItem);

            // The indicator is sized to exactly one slot before it slides.
            ViewGroup.LayoutParams params = indicator.getLayoutParams();
            params.width = tabWidth;
            indicator.setLayoutParams(params);
            animateIndicatorTo(menuItem);
        }
    }
    // On focus gain, the presenter switches to the tab named by the view's tag, which setMenuItems
    // sets to the label. The key listener is installed again on each focus change, replacing the
    // earlier one.
    private void setupFocusListener(View menuItem) {
        if(menuItem != null) {
            menuItem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        String tag = (String) v.getTag();
                        presenter.setCurrentView(menuItems,tag);
                        v.setBackgroundResource(R.drawable.tab_focused_bg);
                    } else {
                        v.setBackgroundResource(R.drawable.tab_normal_bg);

                    }
                    v.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            String tag = (String) view.getTag();
                            // Acting only on key-down makes one press act once instead of on both
                            // down and up.
                            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                                return false;
                            }
                            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                                EventBus.getDefault().post(new AppEvent(AppEvent.REQUEST_FOCUS, 33));
                            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                EventBus.getDefault().post(new AppEvent(AppEvent.REQUEST_FOCUS, 33));
                                presenter.setRightViewGetFocus(menuItems,tag);
                            } else if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                                presenter.setLeftViewGetFocus(menuItems,tag);
                            }
                            // Returning false leaves the key unconsumed, so normal focus search
                            // still runs after the event or presenter call.
                            return false;
                        }
                    });

                }
            });
        }
    }

    private void initUI(View view) {
        // bindViews must run first: it computes tabWidth and finds the indicator and scroll view
        // that later selection code uses.
        bindViews(view);
        anchorLayout = view.findViewById(R.id.mask_view);
        viewPager = (ChildViewPager) view.findViewById(R.id.viewpager);

        // The adapter is built over this fragment's own list, which updateFragmentDatas later
        // fills in place.
        pagerAdapter = new ContentPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        contentLayout = (RelativeLayout) view.findViewById(R.id.localframe);


        titleText = (TextView) view.findViewById(R.id.lvTitle);
        sortIcon = (ImageView) view.findViewById(R.id.image_sort);
        menuButton = (ImageView) view.findViewById(R.id.more_button);
            // On TV, showPopupMenu must run first because it assigns the close button that the
            // focus and key setup use.
            menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(view);
                if (Util.checkAppIsProductTV()) {
                    LocalFragment.this.setFoucsMove(popupCloseButton,0);
                    popupCloseButton.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                                popupCloseButton.requestFocus(View.FOCUS_DOWN);
                            }
                            return false;
                        }
                    });
                }
            }
        });
    }

    // The slot is the item's position in stringIds, or 0 if absent. With tabWidth 200, moving from
    // slot 1 to slot 3 slides from 200 to 600 px over 300 ms. It returns early, without moving, if
    // the stored offset or the item's x is negative.
    private void animateIndicatorTo(MenuItemView menuItem) {
        if (scrollOffset < 0 || menuItem.getX() < 0) {
            return;
        }

        int offset = 0;
        if (stringIds != null && stringIds.contains(menuItem.getStringID())) {
            offset = stringIds.indexOf(menuItem.getStringID());
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(scrollOffset, offset * tabWidth, 0, 0);
        // Fill-after keeps the bar drawn at the end point; its layout position never moves, which
        // is why scrollOffset tracks where it looks.
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(300);
        indicator.startAnimation(translateAnimation);
        // The next animation starts from the slot computed above.
        scrollOffset = offset * tabWidth;
    }

    private void resetIndicator() {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(300);
        indicator.startAnimation(translateAnimation);
        scrollOffset = 0;
    }

    // Landscape shows 40% of the screen width minus 33dp, split into 3 slots. At 1920 px with 33dp
    // as 66 px, that is (768 - 66) / 3 = 234. Portrait uses the full width over 5 slots on TV and
    // 4 elsewhere, so 1080 px gives (1080 - 66) / 4 = 253 after integer division.
    private void bindViews(View view) {
        indicator= (View) view.findViewById(R.id.indicator);
        menuContainer = (LinearLayout) view.findViewById(R.id.tabar_menu);
        scrollView = view.findViewById(com.zalvira.music.sdk.R.id.scrollView);
        if (com.zalvira.music.tools.Util.checkIsLanShow(activity)) {
            if (com.zalvira.music.tools.Util.checkIsUserLandScreenSmallLayout(activity)) {
                tabWidth =(int) ((GetSize.getscreenWidth(activity)*0.4-GetSize.dip2px(activity,33))/3);
            } else {
                tabWidth =(int) ((GetSize.getscreenWidth(activity)*0.4-GetSize.dip2px(activity,33))/3);
            }
        } else {
            if (Util.checkAppIsProductTV()) {
                tabWidth = (GetSize.getscreenWidth(activity) - GetSize.dip2px(activity,33))/5;
            } else {
                tabWidth = (GetSize.getscreenWidth(activity) - GetSize.dip2px(activity,33))/4;
            }
        }
    }

    // On TV, each page change maps the current page's class to a tab key and asks the presenter to
    // focus that tab. Album list and grid share one key, an empty page supplies its key through
    // the "NoSongTag" argument, and any other class sends null.
    private void setupTvFocus() {
        setFoucsMove(scrollView,0);
        setFoucsMove(titleText,0);
        setFoucsMove(sortIcon,0);
        setFoucsMove(viewPager,0);
        setFoucsMove(anchorLayout,0);
        pagerAdapter.setFragmentChangeListener(new ContentPagerAdapter.FragmentChangeListener() {
            @Override
            public void FragmentHasChange() {
                Fragment fragment = pagerAdapter.getCurrentFragment();
                String tag = null;
                if (fragment instanceof AllSongPlaylistFragment) {
                    tag = "AllSongPlaylistFragment";
                } else if (fragment instanceof ArtistPlaylistFragment) {
                    tag = "ArtistPlaylistFragment";
                } else if (fragment instanceof StylePlaylistFragment) {
                    tag = "StylePlaylistFragment";
                } else if (fragment instanceof AlbumPlaylistFragment || fragment instanceof AlbumGridPlaylistFragment) {
                    tag = "AlbumPlaylistFragment";
                } else if (fragment instanceof FileFragment){
                    tag = "FileFragment";
                } else if (fragment instanceof NoSongFragment) {
                    Bundle bundle = fragment.getArguments();
                    if (bundle != null) {
                        tag = (String) bundle.get("NoSongTag");
                    }
                }
                presenter.setViewGetFocus(menuItems,tag);
            }
        });
    }

    private void showPopupMenu(View view) {
        // A new popup is built on every click, and the close button is looked up again in
        // the popup's view.
        localPopWindow = new LocalMenuPopup(activity, 1);
        popupCloseButton = localPopWindow.popupWindow.getContentView().findViewById(R.id.menu_clear_title);

        popupCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                localPopWindow.popupWindow.dismiss();
            }
        });
        // Dismissing marks needRefresh. If the menu tool reports a refresh is due, onResume is
        // called directly, which reloads and clears the flag; otherwise the reload waits for the
        // next real resume. Outside landscape, the mask shown while the popup is open is hidden
        // again.
        localPopWindow.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                needRefresh = true;
                if(MenuListTool.getInstance().isLocalNeedRefresh()) {
                    onResume();
                }
                if (!com.zalvira.music.tools.Util.checkIsLanShow(activity)) {
                    anchorLayout.setVisibility(View.INVISIBLE);
                }
                HorizontalScrollView tab = (HorizontalScrollView)scrollView;
                tab.setVisibility(View.VISIBLE);
            }
        });
        // On one manufacturer's devices above API 27, the popup drops by the status bar height.
        // Landscape then lifts it by 40dp, so an 80 px bar and 40dp as 120 px give -40.
        int offset = 0;
        if ("OnePlus".equals(Build.MANUFACTURER) && Build.VERSION.SDK_INT > 27) {
            offset = NotchScreenUtils.getStatusBarHeight(activity);
        }
        if (com.zalvira.music.tools.Util.checkIsLanShow(activity)) {
            offset = offset - com.zalvira.music.tools.Util.dip2px(activity,40);
                localPopWindow.popupWindow.showAsDropDown(anchorLayout, 0, offset);
        } else {
            // Outside landscape, the mask anchor is made visible before the popup drops from it.
            anchorLayout.setVisibility(View.VISIBLE);
            localPopWindow.popupWindow.showAsDropDown(anchorLayout, 0, offset);
        }

    }

    // Nothing happens when no listener has been set.
    private void notifyLocalFragmentChange(boolean c) {
        if (changeListener != null) {
            changeListener.LocalFragmentChange(c);
        }

    }



    public void setCategory(String category) {
        this.category = category;
    }

    public void setChangeListener(MainActivityInterface changeListener) {
        this.changeListener = changeListener;
    }

    // Only the current page gets the bitmap, and only if it is one of the four background-aware
    // types; other pages ignore it.
    public void updateBackground(Bitmap b,boolean isHdTrack) {
        if (fragments.size() > 0) {
            Fragment frag = fragments.get(currentIndex);
            if (fragments.get(currentIndex) instanceof AlbumPlaylistFragment) {
                ((AlbumPlaylistFragment)frag).updateBackground(b,isHdTrack);
            } else if(fragments.get(currentIndex) instanceof AlbumGridPlaylistFragment) {
                ((AlbumGridPlaylistFragment)frag).updateBackground(b,isHdTrack);
            } else if(fragments.get(currentIndex) instanceof AllSongPlaylistFragment) {
                ((AllSongPlaylistFragment)frag).updateBackground(b,isHdTrack);
            } else if(fragments.get(currentIndex) instanceof ArtworkPlaylistFragment) {
                ((ArtworkPlaylistFragment)frag).updateBackground(b,isHdTrack);
            }
        }
    }

    public void clearMenu() {
        // Only the views are removed; menuItems and stringIds keep their entries until
        // setMenuItems overwrites them.
        menuContainer.removeAllViews();
    }

    public void setCurrentPage(int position) {
        // The index is stored before paging so readers of currentIndex see the new page.
        currentIndex = position;
        viewPager.setCurrentItem(position);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    // The old id list is emptied and then replaced by the caller's list itself, not a copy. Each
    // tab gets a 38dp first margin, and the last also gets a 38dp second margin. A stateList
    // shorter than ids leaves the remaining tabs at the view's default. Finally the tab for the
    // pager's current page is selected and the presenter attaches its listeners to the map.
    public void setMenuItems(List<Integer> ids, List<Boolean> stateList) {
        stringIds.clear();
        stringIds = ids;
        int margin = GetSize.dip2px(activity, 38.0f);
        for (int i = 0; i < ids.size(); i++) {
            int id = ids.get(i);
            String name = activity.getResources().getString(id);
            MenuItemView menuItem = new MenuItemView(activity);
            menuItem.setMargins(margin, i == ids.size() - 1?margin:0);
            menuItem.setText(name);
            menuItem.setStringID(id);
            if (Util.checkIsProHomeApp()) {
                menuItem.setTextSize(20);
            }
            if (i < stateList.size()) {
                menuItem.setIsNoSong(stateList.get(i));
            }
            menuContainer.addView(menuItem);
            menuItems.put(name, menuItem);
            if (Util.checkAppIsProductTV()) {
                menuItem.setTag(name);
                setupFocusListener(menuItem);
            }
        }
        updateSelectPosition(viewPager.getCurrentItem());
        presenter.initMenuListener(menuItems);
    }

    @Override
    public void lazyFetchData() {
        super.lazyFetchData();
        // The first lazy load asks the presenter to rebuild the pages.
        presenter.updateDatas();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here so onCreateView's layout check and bindViews can measure the screen before
        // getActivity is read again.
        this.activity = activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        int newOrientation = newConfig.orientation;
        // An open popup is dismissed only when the orientation really changes, and that dismissal
        // runs the same refresh path as a manual close.
        if (newOrientation != lastOrientation) {
            if ((localPopWindow != null) && (localPopWindow.popupWindow.isShowing())) {
                localPopWindow.popupWindow.dismiss();
            }
            lastOrientation = newOrientation;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The small-layout variant applies only when the user's landscape small-screen check
        // passes.
        if (com.zalvira.music.tools.Util.checkIsUserLandScreenSmallLayout(activity)) {
            rootView = inflater.inflate(R.layout.fragment_local2_small,null,false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_local2, null, false);
        }
        activity = getActivity();
        initUI(rootView);
        if (activity != null) {
            com.zalvira.music.tools.Util.scanRuquest(activity);
        }
        // One presenter survives view recreation and is pointed at this view and the current
        // listener each time a view is created.
        if (presenter == null) {
            presenter = new LocalFragmentPresenter();
        }
        presenter.getView(this, getActivity());
        presenter.setMainActivityInterfance(changeListener);
        if (Util.checkAppIsProductTV()) {
            setupTvFocus();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.onFragmentDestroyView();
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        if (presenter != null) {
            presenter.onHiddenChanged( hidden );
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (com.zalvira.music.tools.Util.checkIsLanShow(activity)) {
            notifyLocalFragmentChange(false);
        }
    }

    @Override
    public void onResume() {
        // In landscape, the listener hears true only when the shown page is the all-songs list or
        // the album list, and false otherwise, including when there are no pages.
        if (needRefresh) {
            presenter.updateDatas();
            needRefresh = false;
        }
        if (com.zalvira.music.tools.Util.checkIsLanShow(activity)) {
            notifyLocalFragmentChange((fragments.size()!=0 && (fragments.get(currentIndex) instanceof AllSongPlaylistFragment)) || (fragments.size()!=0 && (fragments.get(currentIndex) instanceof AlbumPlaylistFragment)));
        }
        super.onResume();
        // Runs after super so the tab named by category is chosen once the fragment has resumed.
        updateCurrentView();
    }

    public LocalFragmentPresenter getPresenter() {
        return presenter;
    }

    public void updateFragmentDatas(List<Fragment> fragmentList) {
        // Page views are dropped and the shared list is refilled in place, so the adapter built in
        // initUI still holds this same list object.
        viewPager.removeAllViews();
        fragments.clear();
        fragments.addAll(fragmentList);
        // The adapter is only handed the new list when no scan-confirm dialog is showing.
        if (!com.zalvira.music.tools.Util.isShowScanEnsureDialog()) {
            pagerAdapter.setFragments(fragments);
        }
    }

    public void updateSelectPosition(int pos) {
        if (selectedItem != null) {
            selectedItem.setSelect(false);
        }

        // A position beyond the tabs clears the highlight but leaves currentIndex and selectedItem
        // unchanged.
        if (pos >= stringIds.size()) {
            return;
        }

        currentIndex = pos;
        int id = stringIds.get(pos);
        // The tab is found by turning the id back into its label, matching how setMenuItems keyed
        // the map.
        MenuItemView menuItem = menuItems.get(activity.getResources().getString(id));
        if (menuItem != null) {
            selectItem(menuItem, true);
        }
    }

}
