/*
 * Shows a draggable floating bar with the current track's cover, title and a play/pause button.
 * Dragging moves the bar with layout() and saves its bounds as "left,top,right,bottom" under
 * "float_position" in shared preferences. A global layout listener puts the bar back at those
 * saved bounds after layout passes, or sets and saves a default spot near the bottom right when
 * none is saved. show() registers a player-state callback and the layout listener and refreshes,
 * and hide() removes both. Player events call refresh, which redraws the cover, title and button,
 * and a short tap without movement opens the play screen.
 */
package com.zalvira.music.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.zalvira.music.Activity.AudioPlayActivity;
import com.zalvira.music.musicinfofetchermaster.model.MusicInfo;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.model.ItemModel;
import com.zalvira.music.smartplayer.player.PlayerManager;
import com.zalvira.music.smartplayer.utils.ShareprefenceTool;
import com.zalvira.music.smartplayer.utils.Util;
import com.smartinterview.my.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import com.zalvira.music.musicinfofetchermaster.MusicInfoConverter;

public class FloatingPlayBarView extends LinearLayout implements View.OnClickListener
{
  private static final String LOG_TAG = "FloatingPlayBarView";
  
  private Context context;
  private View contentView;
  
  private ImageView coverView;
  private TextView titleView;
  private ImageButton playButton;
  
  /**
   * Touch-down point in this view's own coordinates; every MOVE delta is measured from it.
   */
  private int downX;
  private int downY;
  /**
   * A release 300 ms or more after this time counts as a press, not a tap.
   */
  private long downTime;
  /**
   * Set by any nonzero MOVE delta, even one pixel, so such a gesture never opens the play screen.
   */
  private boolean moved = false;
  /**
   * How many pixels the bar may extend past the left or right screen edge while being dragged.
   */
  private int edgeMargin = 50;
  /**
   * Created once in updateItem and reused; it sets every bitmap it receives as a rounded drawable.
   */
  private BitmapImageViewTarget target;
  private RequestListener<MusicInfo, Bitmap> imageLoadListener;
  /**
   * Non-null only while registered with the view tree observer; the null checks keep it from being
   * added twice.
   */
  private GlobalLayoutListener layoutListener;
  /**
   * Non-null only while registered with SmartPlayer, so show() can register it again after hide().
   */
  private PlayerStateCallback playerStateListener;

  public FloatingPlayBarView(Context context) {
    this(context, null);
  }
  
  public FloatingPlayBarView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  
  public FloatingPlayBarView(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }
  
  public FloatingPlayBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    this.context = context;
    
    initViews();
  }

  private void initViews() {
    // With a parent given, inflate attaches the layout to this view and returns this view, so
    // contentView's bounds are the bar's own bounds.
    contentView = LayoutInflater.from(getContext()).inflate(R.layout.floating_play_bar_view, this);
    coverView = (ImageView) contentView.findViewById(R.id.iv_cover);
    titleView = (TextView) contentView.findViewById(R.id.tv_title);
    playButton = (ImageButton) contentView.findViewById(R.id.play_btn);
    
    playButton.setOnClickListener(this);
    
    // 设置布局监听
    if ( null == layoutListener ) {
      layoutListener = new GlobalLayoutListener();
      contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
  }

  /**
   * With no current audio the bar shows the empty cover and the no-song text; otherwise the audio
   * is wrapped in an ItemModel for updateItem.
   */
  public void refresh() {
    AudioInfo playing = PlayerManager.getInstance().currentPlayer().currentPlayingAudio();
    if ( playing == null )
      updateItem(null);
    else {
      ItemModel item = new ItemModel(playing, true);
      updateItem(item);
    }
  }
  
  /**
   * Animates the bar's left edge from newLeft to newRight, keeping its top and bottom and using
   * view only for its width. slideTo(v, 0, 200, 300) moves the bar from x 0 to 200 over 300 ms,
   * and a negative time is clamped to 0.
   */
  public void slideTo(final View view, int newLeft, int newRight, final int time) {
    ValueAnimator valueAnimator = ValueAnimator.ofInt(newLeft, newRight);
    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          int value = (Integer) animation.getAnimatedValue();
          layout(value, FloatingPlayBarView.this.getTop(), value + view.getWidth(), FloatingPlayBarView.this.getBottom());
        }
    });
    
    valueAnimator.setDuration(time < 0 ? 0 : time);
    valueAnimator.start();
  }
  
  public void hide() {
    // Unregistering keeps player events from refreshing a hidden bar, and removing the layout
    // listener stops the saved bounds being reapplied.
    unregisterPlayerListener();
    
    setVisibility(View.GONE);
    if ( null != layoutListener ) {
      contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
      layoutListener = null;
    }
  }
  
  public void show() {
    // Reverses hide(): it adds the player callback and the layout listener again, each only if
    // absent, then refreshes so the bar shows the current track at once.
    registerPlayerListener();
    
    setVisibility(View.VISIBLE);
    if ( null == layoutListener ) {
      layoutListener = new GlobalLayoutListener();
      contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
    
    // 刷新数据和状态
    refresh();
  }
  
  /**
   * Returns -1 for a null context; otherwise divides by density, so 100 px at density 2.0 gives 50
   * dp.
   */
  public float pxToDp(Context context, float pxValue) {
    if ( context == null )
    return -1;
    
    final float scale = getContext().getResources().getDisplayMetrics().density;
    return pxValue / scale;
  }

  /**
   * Returns -1 for a null context; otherwise multiplies by density, so 10 dp at density 3.0 gives
   * 30 px.
   */
  public float dpToPx(Context context, float dpValue) {
    if ( context == null )
    return -1;
    
    final float scale = context.getResources().getDisplayMetrics().density;
    return dpValue * scale;
  }
  
  /**
   * Event coordinates are relative to this view. Moving the view by each MOVE delta puts the
   * finger back at the down point in view terms, so each delta is only the motion since the last
   * MOVE.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int eventX = (int) event.getX();
    int eventY = (int) event.getY();
    int action = event.getAction();
    switch (action) {
    case MotionEvent.ACTION_DOWN:
        downX = eventX;
        downY = eventY;
        downTime = System.currentTimeMillis();

        moved = false;
        break;
    case MotionEvent.ACTION_MOVE:
        int moveX = eventX - downX;
        int moveY = eventY - downY;
        if ( moveX != 0 || moveY != 0 )
            moved = true;
        
        int left = getLeft();
        int right = getRight();
        int top = getTop();
        int bottom = getBottom();
        
        // Before the delta is applied, the current bounds are pulled back so top is at least 0,
        // bottom is at most the screen height, and each side is no more than edgeMargin past its
        // screen edge. With edgeMargin 50, a left of -70 becomes -50 and right becomes width minus
        // 50.
        if ( top < 0 ) {
            top = 0;
            bottom = getHeight();
        }
        
        if ( bottom > getScreenHeight() ) {
            top = getScreenHeight() - getHeight();
            bottom = getScreenHeight();
        }
        
        if ( left < -edgeMargin ) {
            left = -edgeMargin;
            right = getWidth() - edgeMargin;
        }
        
        if ( right > getScreenWidth() + edgeMargin ) {
            left = getScreenWidth() - getWidth() + edgeMargin;
            right = getScreenWidth() + edgeMargin;
        }

        layout(left + moveX, top + moveY, right + moveX, bottom + moveY);
        // Saving only on moves above 2 px on either axis skips preference writes for jitter.
        if ( Math.abs(moveX) > 2 || Math.abs(moveY) > 2 )
            writePosition();
        break;
    case MotionEvent.ACTION_UP:
        // A release after any movement, or 300 ms or more after touch-down, saves the position;
        // only a short, still tap reaches startPlayActivity.
        if ( moved || System.currentTimeMillis() - downTime >= 300 ) {
            writePosition();
            break;
        }
        // 没有移动位置，而且轻击，打开播放界面
        startPlayActivity();
        break;
    }
    
    // Consuming every event, including DOWN, makes the system send this view the MOVE and UP
    // events of the same gesture.
    return true;
}
  
  private void writePosition() {
    // Reads the bounds from contentView, which is this view, and joins them with commas in the
    // order GlobalLayoutListener parses them.
    ShareprefenceTool.getInstance().setStringSharedPreference("float_position", contentView.getLeft() + "," + contentView.getTop() + "," + contentView.getRight() + "," + contentView.getBottom(), context);
  }
  
  // Moves the bar to the default spot near the bottom right corner of the screen
  private void restorePosition() {
    int left = contentView.getLeft();
    int top = contentView.getTop();
    int right = contentView.getRight();
    int bottom = contentView.getBottom();
    
    // Shifts the bar so its right edge sits 50 dp from the screen's right and its bottom 30 dp
    // from the screen's bottom. At density 3 on a 1080 px wide screen, the right edge ends at 1080
    // - 150 = 930.
    int moveX = getScreenWidth() - (int)dpToPx(context, 50) - right;
    int moveY = getScreenHeight() - (int)dpToPx(context, 30) - bottom;
    
    left = left + moveX;
    top = top + moveY;
    right = right + moveX;
    bottom = bottom + moveY;
    
    layout(left, top, right, bottom);
  }
  
  private String readPosition() {
    return ShareprefenceTool.getInstance().getStringShareprefence("float_position", context, "");
  }

  private void startPlayActivity() {
    // With no current playlist a tap does nothing.
    if ( PlayerManager.getInstance().currentPlaylist() == null )
        return;
    
    Intent intent = new Intent(context, AudioPlayActivity.class);
    context.startActivity(intent);
  }
  
  public int getScreenWidth() {
    return getContext().getResources().getDisplayMetrics().widthPixels;
  }
  
  public int getScreenHeight() {
    return getContext().getResources().getDisplayMetrics().heightPixels;
  }
  
  
  @Override
  public void onClick(View v) {
    // The button acts only when a playlist exists: it pauses when playing and otherwise starts
    // playback.
    if ( v.getId() == R.id.play_btn && PlayerManager.getInstance().currentPlaylist() != null ) {
      if ( PlayerManager.getInstance().isPlaying() ) {
          PlayerManager.getInstance().playOrPause(false);
      } else {
          PlayerManager.getInstance().play();
      }
    }
  }
  
  private void registerPlayerListener() {
    if ( null == playerStateListener ) {
      playerStateListener = new PlayerStateCallback();
      SmartPlayer.getInstance().addOnPlayerStateListener(playerStateListener);
    }
  }
  
  private void unregisterPlayerListener() {
    if ( null != playerStateListener ) {
      SmartPlayer.getInstance().removeOnPlayerStateListener(playerStateListener);
      playerStateListener = null;
    }
  }
  
  /**
   * Does nothing without a context. The work is wrapped in an Observable subscribed on the main
   * thread, so the view and Glide calls run there.
   */
  private void updateItem(final ItemModel item) {
    if ( null == context )
    return;
    
    Observable.create(new ObservableOnSubscribe<Object>() {
            @Override public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
              boolean isPlaying = PlayerManager.getInstance().isPlaying();
              // The icon reflects isPlaying at the time of the call; the player callback calls
              // refresh again when the state changes.
              playButton.setImageResource(isPlaying ? R.drawable.floating_bar_pause : R.drawable.floating_bar_play);
                    if ( null == target ) {
                      target = new BitmapImageViewTarget(coverView) {
                        @Override
                        public void setResource(Bitmap resource) {
                            applyRoundedBitmap(coverView, resource);
                        }
                    };
                    }

                   // Without an item, the empty-cover image goes through target, so it is rounded
                   // like any cover, and the title shows the no-song text.
                   if ( null == item ) {
                    Glide.with(context)
                            .load(R.drawable.floating_bar_cover_empty)
                            .asBitmap()
                            .override(150, 150)
                            .into(target);
                        titleView.setText(R.string.no_song_play);
                        return;
                   }
                   
                   String itemTitle = item.mName;
                   if (!itemTitle.equals(titleView.getText().toString())) {
                        titleView.setText(itemTitle);
                   }

                   // Util.isLoadOnlineImage chooses between loading mImageUrl directly and loading
                   // through a MusicInfo built from the item. Both paths decode at 150 by 150 px
                   // and load the default cover into target on failure.
                   if ( Util.isLoadOnlineImage(item) ) {
                        Glide.with(context)
                                .load(item.mImageUrl)
                                .asBitmap()
                                .override(150, 150)
                                .listener(new RequestListener<String, Bitmap>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                        Glide.with(context)
                                                .load(R.drawable.default_cover_like_app)
                                                .asBitmap()
                                                .override(150, 150)
                                                .into(FloatingPlayBarView.this.target);

                                        // Returning false lets Glide go on with its own failure
                                        // handling after the default cover is queued; the local
                                        // branch below returns true instead.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        applyRoundedBitmap(coverView, resource);

                                        // Returning true tells Glide the result is handled, so
                                        // Glide does not place the raw bitmap in coverView over
                                        // the rounded one.
                                        return true;
                                    }
                                })
                                .into(coverView);
                   } else {
                        // The local path loads through a MusicInfo model converted from the item
                        // and keeps the source data in Glide's disk cache.
                        MusicInfo musicInfo = MusicInfoConverter.toMusicInfo(item);
                        Glide.with(context)
                                .from(MusicInfo.class)
                                .asBitmap()
                                .override(150, 150)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .load(musicInfo)
                                .listener(new RequestListener<MusicInfo, Bitmap>() {
                                    @Override
                                    public boolean onException(Exception e, MusicInfo model, Target<Bitmap> target, boolean isFirstResource) {
                                        Glide.with(context)
                                                .load(R.drawable.default_cover_like_app)
                                                .asBitmap()
                                                .override(150, 150)
                                                .into(FloatingPlayBarView.this.target);

                                        return true;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, MusicInfo model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        applyRoundedBitmap(coverView, resource);

                                        return true;
                                    }
                                })
                                .into(coverView);
                   }
            }
        })
         .subscribeOn(AndroidSchedulers.mainThread())
         .subscribe();
}


  
  /**
   * Wraps the bitmap in a drawable with 10 dp corners; at density 2.0 that is a 20 px radius.
   */
  private void applyRoundedBitmap(ImageView view, Bitmap bitmap) {
    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
    roundedBitmapDrawable.setCornerRadius(dpToPx(context, 10));
    view.setImageDrawable(roundedBitmapDrawable);
  }

  /**
   * Each start, pause, resume or stop runs the base handler and then refresh, so the bar follows
   * player state while registered.
   */
  public class PlayerStateCallback extends SmartPlayer.SimplePlayerStateListener {
    public PlayerStateCallback() {
    }

    @Override
    public void onAudioStarted(String path) {
        super.onAudioStarted(path);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        refresh();
    }
  }

  /**
   * Runs after each layout pass of the tree. With a saved four-part position, it lays the bar out
   * at those bounds only when left or top differ, so a pass that left the bar in place causes no
   * new layout. A value with another part count is ignored, and a non-integer part makes parseInt
   * throw.
   */
  public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    @Override
    public void onGlobalLayout() {
        String savedPosition = readPosition();
        if ( !TextUtils.isEmpty(savedPosition) ) {
            String[] locationArray = savedPosition.split(",");
            if ( locationArray.length == 4 ) {
                int left = Integer.parseInt(locationArray[0]);
                int top = Integer.parseInt(locationArray[1]);
                if ( contentView.getLeft() != left || contentView.getTop() != top )
                    layout(Integer.parseInt(locationArray[0]), Integer.parseInt(locationArray[1])
                        , Integer.parseInt(locationArray[2]), Integer.parseInt(locationArray[3]));
            }
        } else {
            // With nothing saved, the default spot is applied and written, so later passes take
            // the saved branch.
            restorePosition();
            writePosition();
        }
    }
}

  /**
   * Glide transformation that clips a bitmap to a rectangle with 15 dp rounded corners; it returns
   * null when the bitmap or the context is null.
   */
  public class RoundedCornerTransformation extends BitmapTransformation {

    private Context context;

  public RoundedCornerTransformation(Context context) {
    super(context);
    this.context = context;
  }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if ( null != toTransform && null != context )
        return roundCorners(pool, toTransform);
        else 
        return null;
    }

    @Override public String getId() {
        return getClass().getName();
    }

    /**
     * The result keeps the source's size and ignores the requested outWidth and outHeight. It
     * reuses a pooled ARGB_8888 bitmap of that size when the pool has one.
     */
    private Bitmap roundCorners(BitmapPool mBitmapPool,  Bitmap source) {
        int outWidth = source.getWidth();
        int outHeight = source.getHeight();

        Bitmap.Config config = Bitmap.Config.ARGB_8888;

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Bitmap result = mBitmapPool.get(outWidth, outHeight, config);
        if (result == null) {
            result = Bitmap.createBitmap(outWidth, outHeight, config);
        }
        Canvas canvas = new Canvas(result);
        canvas.drawRoundRect(new RectF(0, 0, outWidth, outHeight), dpToPx(context, 15), dpToPx(context, 15), paint);
        // SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the corners
        // stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        
        return result;
    }
}
}
