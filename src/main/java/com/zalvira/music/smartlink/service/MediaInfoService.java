/*
 * Gathers the current track and player state for the link side. It turns cooked track metadata
 * into BriefMetaInfo, maps the player's play state and play mode to integer codes, and reports
 * volume, position and the playlist as a link name. Cover art comes back as JPEG bytes in one of
 * two ways: synchronously from a cache file or the image loader, or asynchronously through a Glide
 * request built once and kept in a static field. Both cover paths scale and crop images larger
 * than 720 px on both sides through zoomBitmap before compressing at quality 100.
 */
package com.zalvira.music.smartlink.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.zalvira.music.musicinfofetchermaster.model.MusicInfo;
import com.zalvira.music.sdk.HibyMusicSdk;
import com.zalvira.music.smartlink.server.JNIManager;
import com.zalvira.music.smartlink.source.BriefMetaInfo;
import com.zalvira.music.smartlink.tools.AudioTools;
import com.zalvira.music.smartplayer.InitUtil;
import com.zalvira.music.smartplayer.meta.playlist.IPlaylist;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioDetail;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfoBase;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfoCooker;
import com.zalvira.music.smartplayer.meta.playlist.v2.CookedAudioInfo;
import com.zalvira.music.smartplayer.meta.playlist.v2.HibyCookCallback;
import com.zalvira.music.smartplayer.model.ItemModel;
import com.zalvira.music.smartplayer.player.PlayerManager;
import com.zalvira.music.smartplayer.utils.Util;

import androidx.annotation.NonNull;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class MediaInfoService {

    /**
     * Receives the JPEG bytes when a cover is ready, or a failure call with no data, from the
     * asynchronous getCover.
     */
    public interface ICoverPrepareLisenter {
        public void CoverProPareSuccess(byte[] mbCover);
        public void CoverProPareFailed();
    }

    /**
     * Created on the first asynchronous cover request and reused after that. Its listener reports
     * load errors to CoverFetchManager.
     */
    private static BitmapRequestBuilder<MusicInfo, Bitmap> requestBuilder;

    /**
     * Copies the detail fields one by one. When the player's light value is 1 or 2 and
     * Util.checkIsOpenMmqFunction passes, the format becomes a fixed constant and the sample rate
     * becomes the player's MMQ rate. Otherwise both come from the detail.
     */
    @NonNull public static BriefMetaInfo audioDetail2MetaInfo( AudioDetail audioDetail ) {
        BriefMetaInfo nodeInfo = new BriefMetaInfo();

        int currnetPlayingMusicLightValue = PlayerManager.getInstance().getCurrnetPlayingMusicLightValue();
        int currnetMmqSampleRate = PlayerManager.getInstance().getCurrnetMmqSampleRate();
        nodeInfo.setSongName  ( audioDetail.name                      );
        nodeInfo.setArtist    ( audioDetail.artist                    );
        nodeInfo.setAlbum     ( audioDetail.album                     );
        nodeInfo.setYear      ( audioDetail.year                      );
        nodeInfo.setStyle     ( audioDetail.style                     );
        nodeInfo.setDuration  ( audioDetail.length                    );
        nodeInfo.setFileSize  ( audioDetail.size                      );

        nodeInfo.setBitRate   ( audioDetail.bitRate                   );
        nodeInfo.setSampleBits( audioDetail.sampleSize                );

        nodeInfo.setChannels  ( audioDetail.channel                   );
        nodeInfo.setFilePath  ( audioDetail.path                      );
        nodeInfo.setNote      ( ""                                    );
        if(currnetPlayingMusicLightValue == 1 && Util.checkIsOpenMmqFunction()) {//判断mmq
            nodeInfo.setSongformat( 64192 );//修改mmq格式
            nodeInfo.setSampleRate(currnetMmqSampleRate );//修改mmq采样率
        } else if ( currnetPlayingMusicLightValue == 2 && Util.checkIsOpenMmqFunction()) {//判断mmq
            nodeInfo.setSongformat( 64193 );//修改mmq格式
            nodeInfo.setSampleRate(currnetMmqSampleRate );//修改mmq采样率
        }else {
            nodeInfo.setSongformat( audioDetail.saformat                  );
        nodeInfo.setSampleRate( audioDetail.sampleRate                );
        }
        nodeInfo.setQuality ( audioDetail.quality  );

        return nodeInfo;
    }

    /**
     * Tries a synchronous cook first. If that gives null, it starts an asynchronous cook whose
     * callback writes into the one-slot array, because an anonymous class cannot assign a local.
     * The slot is read straight after cook is called, so it is non-null only if the callback has
     * already run by then.
     */
    private static BriefMetaInfo cookAudioInfo(AudioInfo baseInfo) {

        final BriefMetaInfo[] metaInfos = new BriefMetaInfo[1];
        CookedAudioInfo audioInfo = AudioInfoCooker.cookSync(baseInfo);

        if(audioInfo!=null) {
            AudioDetail detail =audioInfo.detail();
            metaInfos[0] =audioDetail2MetaInfo(detail);
        }else {
            AudioInfoCooker.cook(baseInfo, new HibyCookCallback() {
                @Override
                public void onResult(int opId, AudioInfo merge, CookedAudioInfo cookedResult) {
                    // A negative opId leaves the slot null, and getAudioInfo then falls back to a
                    // reset BriefMetaInfo.
                    if (opId >= 0) {
                        AudioDetail detail = cookedResult.detail();
                        metaInfos[0] =audioDetail2MetaInfo(detail);
                    }
                }
            });
        }
        return metaInfos[0];
    }

    /**
     * Uses the track's cooked info when it already has one and cooks it otherwise. A null track or
     * a failed cook gives a new BriefMetaInfo after reset(), so the result is never null.
     */
    public static BriefMetaInfo getAudioInfo(AudioInfo baseInfo){

        BriefMetaInfo metaInfo = null;
        if (baseInfo != null ) {
            CookedAudioInfo cookedInfo = baseInfo.getCookedAudioInfo();
            if(cookedInfo!=null) {
                metaInfo = audioDetail2MetaInfo(cookedInfo.detail());
            }else {
                metaInfo = cookAudioInfo(baseInfo);
            }
        }

        if(null == metaInfo) {
                metaInfo = new BriefMetaInfo();
            metaInfo.reset();
            }
        return metaInfo;
    }

    public static  BriefMetaInfo getCurMetaInfo() {
      return getAudioInfo(PlayerManager.getInstance().currentPlayingAudio());
    }

    public static  String getCurPlayUuid() {
        AudioInfo audioItem = PlayerManager.getInstance().currentPlayingAudio();
        // Returns the literal "unkown" when nothing is playing.
        return audioItem!=null ?audioItem.uuid():"unkown";
    }

    /**
     * A named playlist gets the "2#1@[02]" prefix, which BaseService.checkHibyLinkPlaylistName
     * strips off again. A null or empty name becomes the literal "|.JiShiHouBo.|".
     */
    public static  String getCurPlaylistName() {
        String playListName = PlayerManager.getInstance().currentPlaylistName();
        if(TextUtils.isEmpty(playListName)) {
            playListName = "|.JiShiHouBo.|";
        }else {
            playListName = "2#1@[02]"+playListName;
        }
        return playListName;
    }

    public static  int        getCurVolume     () {
        return AudioTools.getCurMusicVolume(InitUtil.getApplicationContext());
    }
    public static  int        getPlayState     () {
        int state = 0;
        // STOP maps to 3, PLAYING to 1, PREPARING to 4 and Error to 5. Any other state maps to 2.
        switch ( PlayerManager.getInstance().currentPlayState() ) {
            case STOP    : state = 3; break;
            case PLAYING : state = 1; break;

            case PREPARING : state = 4; break;

            case Error   : state = 5; break;

            default:
                state = 2;
                break;
        }

        return state;
    }
    public static  int        getPlayMode      () {
        int mode = 0;
        // SINGLE maps to 3, RANDOM to 4 and LIST_LOOP to 2. Any other mode maps to 1.
        switch ( PlayerManager.getInstance().currentPlayMode() ) {
            case SINGLE    : mode = 3; break;
            case RANDOM    : mode = 4; break;
            case LIST_LOOP : mode = 2; break;

            default:
                mode = 1;
                break;
        }

        return mode;
    }
    public static  int        getProgress      () {
        return PlayerManager.getInstance().currentPosition();
    }

    // 按目标宽高比例缩放，并按偏移量裁去多余的部分
    private static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scale;
        float offsetX = 0;
        float offsetY = 0;
        // For a 1000×800 image and a 720×720 target: scale = 720/800 = 0.9 and offsetX = (1000 −
        // 720*800/720)/2 = 100. The crop is x = 100 with an 800×800 region, which is scaled to
        // 720×720. The offset uses integer division.
        if (width > height) {
            scale = h / (float) height;
            offsetX = (width - w * height / h) / 2;
        } else if (width < height) {
            scale = w / (float) width;
            offsetY = (height - h * width / w) / 2;
        } else {
            scale = w / (float) width;
        }
        matrix.postScale(scale,scale);
        int x = (int)offsetX;
        int y = (int)offsetY;
        try {
            // If createBitmap throws, the exception is printed and the original bitmap is returned
            // without cropping.
            Bitmap newbmp = Bitmap.createBitmap(bitmap,x,y,(int)(width-2*offsetX),(int)(height-2*offsetY),matrix,true);
            return newbmp;
        }catch (Exception e){
            e.printStackTrace();
        }

        return bitmap;
    }

    public static byte[] getCover() {
        AudioInfo audioInfo = PlayerManager.getInstance().currentPlayingAudio();
        Bitmap bitmap = null;
        if ( audioInfo != null ) {
            String path  = getCacheDir() + audioInfo.displayName() + "-" + audioInfo.artist() + ".0";
            File file = new File(path);
            Log.i("MMMM","get cover path = "+path);

            if ( file.exists()) {
                bitmap = BitmapFactory.decodeFile(path);
            }else {
                String audioPath = (String)((AudioInfoBase)audioInfo).getMeta(IPlaylist.PlaylistItemInfo.MetaKey.AUDIO_PATH);
                 String url =  "audio-meta-file://" + audioPath;
                 bitmap = ImageLoader.getInstance().loadImageSync(url);
            }

            if ( bitmap != null) {
                // Resizes only when both sides exceed 720, so a 1000×600 image is sent at full
                // size.
                if(bitmap.getHeight()>720 && bitmap.getWidth()>720)
                    bitmap = zoomBitmap(bitmap,720 ,720);
            }

            if ( bitmap != null ) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                bitmap.compress( Bitmap.CompressFormat.JPEG, 100, output);
                byte[] mbCover = output.toByteArray();
                return mbCover;
            }
        }

       return null;
    }

    /**
     * Does the same resize and JPEG step as the synchronous getCover, then delivers the bytes to
     * the listener. A null bitmap becomes a failure call.
     */
    private static void sortingBitmap(Bitmap bitmap,ICoverPrepareLisenter liscener){
        if ( bitmap != null) {
            if(bitmap.getHeight()>720 && bitmap.getWidth()>720)
                bitmap = zoomBitmap(bitmap,720 ,720);
        }

        if ( bitmap != null ) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            bitmap.compress( Bitmap.CompressFormat.JPEG, 100, output);
            byte[] mbCover = output.toByteArray();
            liscener.CoverProPareSuccess(mbCover);
            return;
        }else {
            liscener.CoverProPareFailed();
        }
    }

    /**
     * Converts the current track to MusicInfo and posts the Glide load to the handler's thread,
     * because Glide needs into() to be called on the main thread. Success or failure reaches the
     * listener through sortingBitmap.
     */
    public static void getCover(final ICoverPrepareLisenter liscener,Handler handler) {
        if(requestBuilder == null) {
            requestBuilder = Glide.with(HibyMusicSdk.context()).from(MusicInfo.class)
                .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener< MusicInfo, Bitmap>() {
                        @Override
                        public boolean onException( Exception e, MusicInfo model, Target< Bitmap> target, boolean isFirstResource) {
                            // Returning false lets Glide go on to the target's onLoadFailed, which
                            // reports the failure to the listener.
                            if(e==null){
                                return false;
                            }
                            e.printStackTrace();
                            com.zalvira.music.musicinfofetchermaster.CoverFetchManager.getInstance().onCoverLoadFailed(model);
                            return false;
                        }
                        @Override
                        public boolean onResourceReady( Bitmap bitmap, MusicInfo model, Target< Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    });
        }

        AudioInfo curItem = PlayerManager.getInstance().currentPlayingAudio();
        if ( curItem != null) {
            ItemModel model2 = new ItemModel(curItem, true);
            final MusicInfo musicInfo = com.zalvira.music.musicinfofetchermaster.MusicInfoConverter.toMusicInfo(model2);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    requestBuilder.load(musicInfo).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            sortingBitmap(null,liscener);
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                            sortingBitmap(resource,liscener);
                        }
                    });
                }
            });
        }else {
            // With nothing playing, the failure is reported at once on the caller's thread and no
            // request is made.
            liscener.CoverProPareFailed();
        }

}

    /**
     * Prefers the JNIManager context and falls back to the SDK context. The path ends with a
     * separator, for example ".../cache/Tmp/", so getCover can append a file name directly.
     */
    public static String getCacheDir(){
        String tempPath = null;
        if(JNIManager.getContext()==null){
            tempPath = HibyMusicSdk.context().getCacheDir().getPath() + File.separator + "Tmp" + File.separator;
        }else {
            tempPath = JNIManager.getContext().getCacheDir().getPath() + File.separator + "Tmp" + File.separator;
        }

        return tempPath ;
    }

}
