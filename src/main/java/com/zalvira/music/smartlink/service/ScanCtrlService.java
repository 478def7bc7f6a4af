/*
 * Drives the content provider's music scanner: reading scan state, checking whether scanning is
 * allowed, and starting or cancelling a scan. Each method passes a listener that writes into a
 * one-slot array and returns that slot right after the call, so the result is whatever a callback
 * wrote before the call returned, or the initial value (0, or null in setScanMusic) if none did.
 */
package com.zalvira.music.smartlink.service;

import com.zalvira.music.smartplayer.contentprovider.ContentProvider;
import com.zalvira.music.smartplayer.contentprovider.IContentProviderRealize;
import com.zalvira.music.smartplayer.contentprovider.filescan.IScanFile;
import com.zalvira.music.smartplayer.event.ScanEvent;
import com.zalvira.music.smartplayer.medialist.MediaList;

import org.greenrobot.eventbus.EventBus;

public class ScanCtrlService {
    public static int getScanState(){
        final int[] state = {0};
        ((IContentProviderRealize) ContentProvider.getInstance()).getScanFile().get_scan_state(new IScanFile.ScanStateListener() {
            @Override
            public void onScanState(String fileName, int state_, boolean error, boolean queued, int count, int total) {

                // An error or a timeout reports -1. A state of 0 reports the number of items in
                // the song list "1#1@[01]", or 0 if that list is null; any other state is passed
                // through unchanged.
                if(error){
                    state[0] = -1;
                }else {
                    if(state_==0){

                        MediaList playlistList= BaseService.checkHibyLinkSonglist("1#1@[01]");
                        if(playlistList!=null){
                            state[0] =playlistList.size();
                        }
                    }
                    else {
                        state[0] = state_;
                    }
                }
            }

            @Override
            public void TimeOut() {

                state[0] = -1;
            }
        });

        return state[0];
    }

    public static String setScanMusic(boolean all ){
        final  String[] path = new String[1];
        ((IContentProviderRealize) ContentProvider.getInstance()).getScanFile().checkScanEnable(all,new IScanFile.ScanEnableListener() {
            @Override
            public void onDisable() {
                path[0] = "";
            }

            @Override
            public void onEnable() {
                path[0] = "\\";
            }

            @Override
            public void onTimeOut() {
                path[0] = "";
            }
        },true);
        return path[0];
    }


    public static int startScanMusic(String scanPath ){
       final int[] [] status = new int[1][1];
         // The cached song list is dropped and a sticky ScanEvent(0, 0) is posted before the scan
         // starts, so later reads load the list again instead of reusing the old one.
         BaseService.removeCache("1#1@[01]");
        EventBus.getDefault().postSticky(new ScanEvent(0, 0));
        ((IContentProviderRealize) ContentProvider.getInstance()).getScanFile().scan_start(new IScanFile.ScanStartListener() {
            @Override
            public void onStartReady() {
                status[0][0] = 0;
            }

            @Override
            public void onStartFail() {
                status[0][0] = 1;
            }

            @Override
            public void onTimeOut() {
                status[0][0] = 1;
            }
        });
        return status[0][0];
    }

    public static int stopScanMusic(String scanPath ){
        final int[] status = {0};
        ((IContentProviderRealize) ContentProvider.getInstance()).getScanFile().scan_cancel(new IScanFile.ScanCancelListener() {
            @Override
            public void onCancelComplete() {

                status[0] = 0 ;
            }

            @Override
            public void onCancelFail() {
                status[0] = 1 ;
            }

            @Override
            public void onTimeout() {
                status[0] = 1 ;
            }
        });

        return status[0];
    }

}
