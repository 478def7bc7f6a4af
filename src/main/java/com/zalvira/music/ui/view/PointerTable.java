/*
 * Draws a two-channel level meter that redraws itself on every frame. The first draw builds two
 * needle arcs at the left and right edges and captures one path from each of two SVG drawables.
 * Each draw then pulls peak-level frames from VUTools, matches them to the player's position,
 * smooths the levels and uses them to set how much of each SVG path is stroked and where each
 * needle points. The held frame, the last seen position and the last native seek time persist
 * between draws, so the matching relies on onDraw running again and again, which the trailing
 * invalidate() ensures. A player listener and the current audio info decide whether levels are
 * read at all, and touches become clicks through a hand-written tap test.
 */
package com.zalvira.music.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalvira.music.R;
import com.zalvira.music.sdk.util.LogPlus;
import com.zalvira.music.sdk.vieweffect.vu.VUData;
import com.zalvira.music.sdk.vieweffect.vu.VUTools;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.meta.AudioItem;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

import androidx.annotation.Nullable;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

public class PointerTable extends View {
    /**
     * Raw left and right levels from the last matched frame, where 240 is full scale; they keep
     * their values between draws, so a draw that matches no frame reuses them.
     */
    private int[] levels = new int[2];
    private int smoothedLeft = 0;
    private int smoothedRight = 0;
    private View.OnClickListener clickListener;
    private Paint linePaint;
    private boolean initialized = false;

    private Paint circlePaint;
    private Paint basePaint;

    /**
     * Frame currently held; it covers pts minus delta up to pts in ms and is recycled before it is
     * replaced or dropped.
     */
    private VUData vuData;
    private static final String TAG = "PointerTable";

    /**
     * Weight of the previous smoothed value; with 8, each new raw level counts for one ninth.
     */
    private int smoothing = 8;
    private Path leftArcPath;
    private Path rightArcPath;
    private float leftArcLength;
    private float rightArcLength;
    /**
     * Radius in pixels of both arcs, and so the length of each needle.
     */
    private int arcRadius = 220;

    private PathMeasure leftArcMeasure;
    private PathMeasure rightArcMeasure;
    private PathMeasure leftItemMeasure;
    private PathMeasure rightItemMeasure;

    private PathItem leftItem;
    private PathItem rightItem;

    /**
     * Scratch output for getPosTan, shared by both needles.
     */
    private float[] tempPos = new float[2];

    private float leftItemLength;
    private float rightItemLength;

    private float[] leftCenter = new float[2];
    private float[] rightCenter = new float[2];

    private boolean vuEnabled = true;

    public PointerTable(Context context, AttributeSet attrs) {
        super(context, attrs);

        linePaint = new Paint();
        linePaint.setColor(0xffeb6100);
        linePaint.setStrokeWidth(2.0f);
        linePaint.setAntiAlias(true);

        circlePaint = new Paint();
        circlePaint.setColor(0xffffffff);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setAntiAlias(true);

        // The observer field is already set here, because Java runs field initializers before the
        // constructor body wherever they appear in the class.
        SmartPlayer.getInstance().addOnPlayerStateListener(playerStateObserver);
    }

    private final PlayerStateObserver playerStateObserver = new PlayerStateObserver();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SmartPlayer.getInstance().addOnPlayerStateListener(playerStateObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed on detach so the player stops calling into this view; onAttachedToWindow adds it
        // back.
        SmartPlayer.getInstance().removeOnPlayerStateListener(playerStateObserver);
        super.onDetachedFromWindow();
    }

    /**
     * Player position recorded by the normal matching branch; the fast branch uses it to detect
     * that the position has not moved.
     */
    private int lastPosition = 0;
    /**
     * Position at which a native resync was last requested; a new one is sent only when the
     * position goes behind it or more than 3000 ms past it.
     */
    private int lastSeekTime = 0;

    /**
     * With intervals of one path length on and one off, a phase of dash plus percent starts in the
     * off part, so the first dash minus percent is hidden and only the last percent is stroked.
     * Example: length 100 and percent 30 hide 70 and draw the last 30; percent 0 draws nothing.
     */
    private PathEffect createForwardDash(float dash, float percent) {
        return new DashPathEffect(new float[]{dash, dash}, dash + percent);
    }

    /**
     * A phase of dash minus percent starts in the on part with percent of it left, so only the
     * first percent of the path is stroked. Example: length 100 and percent 30 draw the first 30.
     */
    private PathEffect createBackwardDash(float dash, float percent) {
        return new DashPathEffect(new float[]{dash, dash}, dash - percent);
    }

    // Renders the SVG resource onto a canvas that only collects its paths
    private void drawSvg(int width, int height, int id, PathDrawer pathDrawer) {
        SVG svg = null;
        try {
            svg = SVG.getFromResource(getContext(), id);
        } catch (SVGParseException e) {
            e.printStackTrace();
        }

        // On a parse failure the trace is only printed and svg stays null, so pathDrawer is never
        // called and its item stays unset.
        if (svg == null) {
            LogPlus.e(TAG, "load svg failed.");
            return;
        }

        // Reports the view's size and sends every drawPath call to pathDrawer instead of drawing,
        // so the SVG's paths can be captured.
        Canvas fakeCanvas = new Canvas() {
            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public void drawPath(Path path, Paint paint) {
                pathDrawer.draw(path, paint);
            }
        };
        RectF svgRect = svg.getDocumentViewBox();
        // Fits the view box inside the view, keeping its aspect ratio, and centers the leftover
        // space. Example: a 400 by 300 view and a 200 by 100 view box give scale min(2, 3) = 2 and
        // a translation of (0, 50).
        float scale = Math.min(width / svgRect.width(), height / svgRect.height());

        fakeCanvas.translate((width - svgRect.width() * scale) / 2, (height - svgRect.height() * scale) / 2);
        fakeCanvas.scale(scale, scale);

        svg.renderToCanvas(fakeCanvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // Geometry is built once, from the size seen at the first draw; later size changes do not
        // rebuild it.
        if (!initialized) {
            leftCenter[0] = 0;
            leftCenter[1] = height / 2;
            RectF leftArcRect = new RectF(leftCenter[0] - arcRadius, leftCenter[1] - arcRadius, leftCenter[0] + arcRadius, leftCenter[1] + arcRadius);
            leftArcPath = new Path();
            // Android angles run clockwise from the positive x axis, so starting at 51 degrees and
            // sweeping -102 goes from below the pivot to above it; distance 0 on the arc is the
            // needle's lowest position.
            leftArcPath.addArc(leftArcRect, 51, -102);
            leftArcMeasure = new PathMeasure(leftArcPath, false);
            leftArcLength = leftArcMeasure.getLength();

            rightCenter[0] = width;
            rightCenter[1] = leftCenter[1];
            RectF rightArcRect = new RectF(rightCenter[0] - arcRadius, rightCenter[1] - arcRadius, rightCenter[0] + arcRadius, rightCenter[1] + arcRadius);
            rightArcPath = new Path();
            // -231 degrees equals 129 degrees, below and left of the right-edge pivot; sweeping
            // +102 ends above and left, so here too distance 0 is the lowest position.
            rightArcPath.addArc(rightArcRect, -231, 102);
            rightArcMeasure = new PathMeasure(rightArcPath, false);
            rightArcLength = rightArcMeasure.getLength();

            drawSvg(width, height, R.drawable.play_left, new PathDrawer() {
                @Override
                public void draw(Path p, Paint paint) {
                    // Only the first path the SVG draws is kept; the rest are ignored.
                    if (leftItem != null) {
                        return;
                    }
                    // The paint is copied because its path effect is replaced on every draw.
                    leftItem = new PathItem(p, new Paint(paint));
                    leftItemMeasure = new PathMeasure(leftItem.path, false);
                    leftItemLength = leftItemMeasure.getLength();
                }
            });

            drawSvg(width, height, R.drawable.play_right, new PathDrawer() {
                @Override
                public void draw(Path p, Paint paint) {
                    if (rightItem != null) {
                        return;
                    }
                    rightItem = new PathItem(p, new Paint(paint));
                    rightItemMeasure = new PathMeasure(rightItem.path, false);
                    rightItemLength = rightItemMeasure.getLength();
                }
            });

            initialized = true;
        }

        if (basePaint == null) {
            basePaint = new Paint();
        }

        System.currentTimeMillis();
        int position = SmartPlayer.getInstance().position();
        boolean skipped = false;

        // Refills after the previous draw recycled a matched frame, or on the first draw.
        if (vuData == null) vuData = (VUData) VUTools.nativeGetNextData();

        if (vuEnabled && VUTools.checkValidState() && SmartPlayer.getInstance().isPlaying()) {
            // Fast path: the position has not moved since the last normal match, and the held
            // frame starts less than 300 ms after it. One frame is taken per draw, so the meter
            // keeps moving between coarse position updates and stops advancing once the held frame
            // starts 300 ms or more ahead.
            if (vuData != null && lastPosition == position && vuData.pts - vuData.delta - position < 300) {
                VUData nextVuData = (VUData) VUTools.nativeGetNextData();
                if (nextVuData != null) {
                    vuData.recycle();
                    vuData = null;
                    vuData = nextVuData;
                    levels[0] = vuData.ldata;
                    levels[1] = vuData.rdata;
                } else { //刚好获取vudata为空
                    levels[0] = vuData.ldata;
                    levels[1] = vuData.rdata;
                }

            } else { // normal.

                // Only this branch updates lastPosition, so the fast path fires while the position
                // stays at the value stored here.
                lastPosition = position;
                if (vuData != null) {

                    long pts = -1;
                    long delta = -1;
                    long begin = -1;
                    long end = -1;
                    boolean exhausted = false;

                    // Each pass tests the held frame against the position; the loop repeats only
                    // after skipping forward to a frame that ends at or after the position.
                    do {

                        pts = vuData.pts; // ms
                        delta = vuData.delta;// ms

                        begin = pts - delta;
                        end = pts;

                        // Position lies inside the frame: its levels are used and it is recycled
                        // after drawing, so the next draw fetches a fresh frame.
                        if (begin <= position && end >= position) {
                            levels[0] = vuData.ldata;
                            levels[1] = vuData.rdata;
                            skipped = true;
                            break;
                        }

                        // Frame is behind playback: frames are dropped until one ends at or after
                        // the position, which the outer loop then tests again. Example: at
                        // position 5000, frames ending at 4800, 4900 and 5020 leave the 5020 frame
                        // held.
                        if (position > end) {
                            do {
                                vuData.recycle();
                                vuData = (VUData) VUTools.nativeGetNextData();
                                if (vuData != null) {
                                    // 计算时间差
                                    if (vuData.pts >= position) {
                                        break;
                                    }
                                } else {
                                    // Native data ran out: a resync 200 ms ahead is requested,
                                    // rate-limited. Example: with the last seek at 10000, position
                                    // 12000 sends nothing, while 13500 or 9000 sends a seek to
                                    // 13700 or 9200.
                                    if (position < lastSeekTime || position-lastSeekTime > 3000) {
                                        lastSeekTime = position;
                                        int seek = position + 200;
                                        VUTools.nativeModifypts(seek);
                                        LogPlus.e(TAG, " continue  failed!!! peaksData is null seek = " + seek);
                                    }
                                    vuData = (VUData) VUTools.nativeGetNextData();
                                    // not data
                                    if (vuData == null) {
                                        levels[0] = 0;
                                        levels[1] = 0;
                                    }
                                    // Ends the outer loop whether or not the retry returned a
                                    // frame; a returned frame is only tested on the next draw.
                                    exhausted = true;
                                    break;
                                }
                            } while (true);
                        } else {
                            // Frame is ahead of playback. Within 700 ms it is kept for a later
                            // draw and the previous levels stay on screen; beyond that a
                            // rate-limited resync is requested and the frame is swapped for the
                            // next one without testing it.
                            if (end - position > 700) {
                                if (position < lastSeekTime || position-lastSeekTime > 3000) {
                                    lastSeekTime = position;

                                    VUTools.nativeModifypts(position +200);
                                    LogPlus.w(TAG, "too slow !  pts " + position + ", begin " + begin + ", end " + end);
                                }

                                vuData.recycle();
                                vuData = null;
                                vuData = (VUData) VUTools.nativeGetNextData();
                                // not data
                                if (vuData == null) {
                                    levels[0] = 0;
                                    levels[1] = 0;
                                }
                            }

                            break;
                        }

                    } while (!exhausted);
                } else {
                    // No frame held: a rate-limited resync is requested, then a fetch is tried,
                    // and the levels are zeroed if nothing comes back.
                    if (position < lastSeekTime || position-lastSeekTime > 3000) {
                        lastSeekTime = position;
                        int seek = position + 200;
                        VUTools.nativeModifypts(seek);
                        LogPlus.e(TAG, "failed!!! peaksData is null seek = " + seek);
                    }
                    vuData = (VUData) VUTools.nativeGetNextData();

                    // not data
                    if (vuData == null) {
                        levels[0] = 0;
                        levels[1] = 0;
                    }
                }

            }
        } else {
            // Disabled, not in a valid state, or not playing: the meter falls toward zero, and the
            // held frame is released so matching restarts from a newly fetched frame.
            levels[0] = 0;
            levels[1] = 0;
            if (vuData != null) {
                vuData.recycle();
                vuData = null;
            }
        }

        // Integer exponential smoothing. Example: from 0 with a steady level of 90 the values are
        // 10, 18, 26; falling from 90 to level 0 gives 80. Starting from 0, raw levels below 9
        // stay at 0 because of integer division.
        smoothedLeft = (smoothing * smoothedLeft + levels[0]) / (smoothing + 1);
        smoothedRight = (smoothing * smoothedRight + levels[1]) / (smoothing + 1);

        float length = leftItemLength;
        // Level 240 maps to the whole path length and 0 to none of it.
        float percent = smoothedLeft / 240f * length;
        PathEffect pathEffect = createForwardDash(length, percent);
        leftItem.paint.setPathEffect(pathEffect);

        canvas.drawPath(leftItem.path, leftItem.paint);

        length = rightItemLength;
        percent = smoothedRight / 240f * length;
        // The right item uses the opposite dash, so its path fills from its start rather than from
        // its end.
        pathEffect = createBackwardDash(length, percent);
        rightItem.paint.setPathEffect(pathEffect);

        canvas.drawPath(rightItem.path, rightItem.paint);

        length = leftArcLength;
        percent = smoothedLeft / 240f * length;
        // getPosTan pins the distance to the arc's length, so levels above 240 hold the needle at
        // the arc's end.
        leftArcMeasure.getPosTan(percent, tempPos, null);

        canvas.drawLine(leftCenter[0], leftCenter[1], tempPos[0], tempPos[1], linePaint);

        length = rightArcLength;
        percent = smoothedRight / 240f * length;
        rightArcMeasure.getPosTan(percent, tempPos, null);

        canvas.drawLine(rightCenter[0], rightCenter[1], tempPos[0], tempPos[1], linePaint);

        if (skipped && vuData != null) { // free the frame that was just rendered
            vuData.recycle();
            vuData = null;
        }

        AudioInfo info = SmartPlayer.getInstance().getCurrentPlayingAudioInfo();

        // Checked on every draw against the current audio; with no audio info the meter is
        // disabled and falls to zero.
        vuEnabled = info != null && info.sampleSize() != 1;

        // Requests the next frame at once, so onDraw keeps running.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = (int) event.getX();
                downY = (int) event.getY();
                downTime = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A tap needs less than 10 px of travel on each axis and less than 300 ms between
                // DOWN and UP.
                if (clickListener != null && Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10 && System.currentTimeMillis() - downTime < 300) {
                    clickListener.onClick(this);
                }
                break;

            }
        }

        // Every event is consumed so that the UP matching a DOWN arrives here.
        return true;
    }

    private int downX;
    private int downY;
    private long downTime;

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The listener is kept here and called from onTouchEvent, not handed to View's own click
        // handling.
        if (!isClickable()) {
            setClickable(true);
        }
        this.clickListener = l;
    }

    /**
     * Holds a captured path with its paint, its length and its integer bounds.
     */
    public static class PathItem {
        public final Path path;
        public final Paint paint;
        public final float length;
        public final Rect bounds;

        public PathItem(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
            PathMeasure measure = new PathMeasure(path, false);
            length = measure.getLength();
            // get the path bounds
            emptyRegion.setPath(path, clipRegion);
            // Setting the region from the path, clipped to the whole int range, gives a region
            // whose bounds are the path's bounds in whole pixels; getBounds returns a new Rect, so
            // later reuse of the region leaves this value alone.
            bounds = emptyRegion.getBounds();
        }

        /**
         * Shared by every instance and overwritten by each constructor call, so items must not be
         * built on several threads at once.
         */
        private static final Region emptyRegion = new Region();
        private static final Region clipRegion = new Region(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Receives each path the SVG renderer draws onto the capturing canvas in drawSvg.
     */
    public interface PathDrawer {

        void draw(Path path, Paint paint);
    }

    /**
     * Only metadata changes act here: they set vuEnabled, the same flag onDraw sets again from the
     * current audio info on each frame.
     */
    public class PlayerStateObserver extends SmartPlayer.SimplePlayerStateListener {

        @Override
        public void onAudioStarted(String path) {

        }

        public void onAudioComplete() {

        }

        @Override
        public void onError(int errCode) {

        }

        public void onMetaAvailable(AudioItem audioItem) {
            vuEnabled = audioItem.sampleSize != 1;
        }
    }
}
