package com.zalvira.music.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalvira.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemedViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void equalizerBandsMapProgressToHalfDecibelSteps() {
        MyEgualizerBar3 band = new MyEgualizerBar3(activity);
        activity.setContentView(band);
        band.layout(0, 0, 60, 400);
        band.setMax(48);
        band.setprogress(30);
        assertEquals("+3.0", band.getValueStr());
        band.increaseProgress();
        assertEquals("+3.5", band.getValueStr());
        assertTrue(band.valueVisible);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(band.valueVisible);
        List<Integer> reported = new ArrayList<>();
        band.setOnChangetListener((bar, progress, manually) -> reported.add(progress));
        float thumbY = 200 - (31 - 24) / 48f * 364;
        assertTrue(band.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 30, thumbY)));
        band.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, -500));
        band.onTouchEvent(touch(MotionEvent.ACTION_UP, 30, -500));
        assertEquals(48, (int) reported.get(reported.size() - 1));
        assertEquals("+12.0", band.getValueStr());
        band.setprogress(0);
        assertEquals("-12.0", band.getValueStr());

        MyEgualizerBar oldBand = new MyEgualizerBar(activity);
        oldBand.layout(0, 0, 60, 400);
        oldBand.setprogress(24);
        List<Integer> oldReported = new ArrayList<>();
        oldBand.setOnChangetListener((bar, progress) -> oldReported.add(progress));
        oldBand.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 30, 200));
        oldBand.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 600));
        oldBand.onTouchEvent(touch(MotionEvent.ACTION_UP, 30, 600));
        assertEquals(0, (int) oldReported.get(oldReported.size() - 1));
        oldBand.setEnabled(false);
        assertFalse(oldBand.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 30, 200)));
    }

    @Test
    public void rowsShowTheirPartsFromXmlAttributes() {
        SettingItem setting = new SettingItem(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.item_title, "Sleep timer").addAttribute(R.attr.item_hint, "30 min")
                .addAttribute(R.attr.item_icon, "@drawable/code_cursor").build());
        assertEquals("Sleep timer", setting.getSetting_item_text().getText().toString());
        assertEquals("30 min", setting.getSetting_item_sleeptime().getText().toString());
        assertTrue(setting.getSetting_item_icon().getDrawable() != null);
        setting.getCheckBox().setChecked(true);
        assertTrue(setting.getCheckBox().isChecked());

        UserInfoItem3 info = new UserInfoItem3(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.info, "Name").addAttribute(R.attr.value, "Ann")
                .addAttribute(R.attr.isArrowShow, "false").addAttribute(R.attr.isTopLineShow, "true").build());
        assertEquals("Name", ((TextView) info.findViewById(R.id.userinfo_item_info)).getText().toString());
        assertEquals("Ann", ((TextView) info.findViewById(R.id.userinfo_item_value)).getText().toString());
        assertEquals(View.INVISIBLE, info.findViewById(R.id.arrow).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.top_divider).getVisibility());

        AdavabcedItem3 toggle = new AdavabcedItem3(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.value, "Gapless").addAttribute(R.attr.isShowLine, "false").build());
        assertEquals("Gapless", ((TextView) toggle.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.INVISIBLE, toggle.findViewById(R.id.divider).getVisibility());
        toggle.getCheckBox().setChecked(true);
        assertTrue(toggle.getCheckBox().isChecked());
    }

    @Test
    public void infoIconOpensADialogTitledByTheRowThatOkCloses() {
        AdavabcedItem3 toggle = new AdavabcedItem3(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.value, "Gapless").build());
        toggle.setIcon(activity, R.drawable.code_cursor, R.string.Repeat);
        toggle.findViewById(R.id.iv_item_icon).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Gapless", ((TextView) dialog.findViewById(R.id.message_dialog_title)).getText().toString());
        assertEquals("Repeat", ((TextView) dialog.findViewById(R.id.mm_row_text2)).getText().toString());
        dialog.findViewById(R.id.message_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarIsCroppedToACircle() {
        UserIcon icon = new UserIcon(activity);
        Bitmap red = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        icon.setImageBitmap(red);
        icon.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        icon.layout(0, 0, 100, 100);
        Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        icon.draw(new Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(50, 50));
        assertEquals(Color.RED, drawn.getPixel(50, 2));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(3, 3));
    }

    @Test
    public void volumeRingGrowsWithAnUpwardDrag() {
        VolumeHalfZoomImageView ring = new VolumeHalfZoomImageView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.baseWidth, "100px").build());
        ring.layout(0, 0, 600, 300);
        ring.draw(new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)));
        List<Integer> volumes = new ArrayList<>();
        ring.setOnVolumeChangedListener((drag, volume) -> volumes.add(volume));
        // Base 100 px, 540 px at most: each volume step widens the ring by 4 px, 2 px per side.
        ring.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 250));
        ring.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 190));
        ring.onTouchEvent(touch(MotionEvent.ACTION_UP, 300, 190));
        assertEquals("[30]", volumes.toString());
    }

    @Test
    public void verticalSwipesCloseTheScreen() {
        SlidingFinishFrameLayout down = new SlidingFinishFrameLayout(activity);
        SlidingFinishFrameForBToTLayout up = new SlidingFinishFrameForBToTLayout(activity);
        List<String> finishes = new ArrayList<>();
        down.setOnSlidingFinish(isViewPager -> finishes.add("down"));
        up.setOnSlidingFinish(isViewPager -> finishes.add("up"));
        down.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 100));
        down.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 55, 300));
        down.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 55, 300));
        up.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 300));
        up.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 55, 100));
        up.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 55, 100));
        assertEquals("[down, up]", finishes.toString());
    }
}
