/*
 * Wraps a native DSP plugin chain behind one lazily created instance: getInstance builds it once
 * and calls the native init, after which the native methods load plugins, add, move, remove, save
 * and load chain entries, and set or read per-entry values by key. Three public string lists on
 * the instance are filled through static append methods, which reach the instance through the
 * static field, so getInstance must have run before they are called. The Java helpers build the
 * chain file path under the app's files directory and turn the current locale into a small integer
 * code.
 */
package com.zalvira.music.sdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DspUtil {

    /**
     * 加载dsp算法插件
     *
     * @param PluginPath 插件路径
     */
    public native void onLoadPlugin(String PluginPath);

    /**
     * Run once by getInstance, right after the singleton is constructed.
     */
    public native void init();

    /**
     * 移除dsp算法插件
     *
     * @param PluginPath 插件路径
     */
    public native int onUnloadPlugin(String PluginPath);

    /**
     * 往链表上添加dsp实例
     *
     * @param path
     * @return 返回dsp实例的链表序号
     */
    public native int OnDspAdd(String path);

    /**
     * 删除dsp实例（自动完成资源释放）
     *
     * @param DspIndex dsp实例的链表序号
     */
    public native void OnDspRemove(int DspIndex);

    /**
     * 移动dsp实例在链表中到位置
     *
     * @param ItemIndexCur 需要移动的dsp序列号
     * @param ItemIndexNew 移动到第几项
     */
    public native void OnDspMove(int ItemIndexCur, int ItemIndexNew);

    /**
     * 输出链表上所有的dsp实例信息到存储介质中
     *
     * @param data 路径
     */
    public native void OnDspChainSave(String data);

    /**
     * 从存储介质中读入dsp实例信息。并在链表中完成加载
     * @param data 路径
     */
    public native void OnDspChainLoad(String data);

    /**
     * 升级旧版本
     */
    public native void OnDspChainUpgrade(String old, String upgraded);

    /**
     * 清空链表上所有的dsp实例
     */
    public native void OnDspChainClear();

    /**
     * 重新加载所有的信息
     */
    public native void OnDspReload();

    /**
     * 设置dsp信息
     */
    public native void SetDspInfo(int dsp_id, String _key, String _value, int _para);

    /**
     * 设置dsp信息
     */
    public native void SetDspInfoInt(int dsp_id, String _key, int _value);

    /**
     * 设置dsp信息
     */
    public native void SetDspInfoFloat(int dsp_id, String _key, float _value);

    /**
     * 设置dsp信息
     */
    public native void SetDspInfoDouble(int dsp_id, String _key, double _value);

    /**
     * 获取dsp
     */
    public native HashMap<String, String> GetDsplayTableString(int dsp_id, String key, int mlanguage);


    public native String GetDspInfo(int dsp_id, String _key);


    public native String GetDspDislayName(int dsp_id, String _key, int mlanguage);

    public native int GetDspInfoInt(int dsp_id, String _key);


    public native float GetDspInfoFloat(int dsp_id, String _key);


    public native double GetDspInfoDouble(int dsp_id, String _key);

    /**
     * Private, so the only instance comes from getInstance, which also runs init.
     */
    private DspUtil() {

    }

    public static String getSavePath(Context ctx) {

        // Fixed chain file path, e.g. <filesDir>/Plugins/dspManager.dm; the Plugins directory
        // itself is not created here.
        return ctx.getFilesDir().getAbsolutePath() + "/Plugins/dspManager.dm";

    }

    public String getAPPLanguageCurrent(Context ctx) {
        Resources resources = ctx.getResources();
        Configuration configuration = resources.getConfiguration();
        // Joins language and country with an underscore, e.g. Chinese as used in Taiwan gives
        // zh_TW, which is lowercased below to zh_tw so getLangusgecode can match its lowercase
        // keys.
        String mLanguageName = configuration.locale.getLanguage() + "_" + configuration.locale.getCountry();
        Log.i("DspUtil", "Get app Language : " + mLanguageName);
        return mLanguageName.toLowerCase();
    }

    public static String getAPPLanguage(Context ctx) {
        Resources resources = ctx.getResources();
        Configuration configuration = resources.getConfiguration();
        // Returns only the language part, e.g. zh for both zh_CN and zh_TW.
        String mLanguageName = configuration.locale.getLanguage();
        return mLanguageName;
    }

    public int getLangusgecode(Context ctx) {
        int mcode;
        // Maps the lowercased language_country string to a code: zh_cn gives 1, the three other
        // Chinese regions give 2, en_us gives 0 and ja_jp gives 3; every other pair, e.g. en_gb,
        // or a locale with an empty country such as bare en (giving en_), falls to 4.
        switch (getAPPLanguageCurrent(ctx)) {
            case "zh_cn":
                mcode = 1;
                break;
            case "zh_tw":
            case "zh_hk":
            case "zh_mo":
                mcode = 2;
                break;

            case "en_us":
                mcode = 0;
                break;

            case "ja_jp":
                mcode = 3;
                break;

            default:
                mcode = 4;
                break;
        }
        return mcode;
    }

    /**
     * Shared singleton, set once by getInstance; the static append methods below dereference it
     * directly.
     */
    private static DspUtil mDspUtil;
    /**
     * Filled only by addList; nothing here clears it, so entries accumulate across calls,
     * duplicates included.
     */
    public List<String> list = new ArrayList<>();
    /**
     * Filled by getActivatedDsp and emptied by cleanActivatedDspList, so a refresh means clear,
     * then append again.
     */
    public List<String> activatedDsp = new ArrayList<>();
    public List<String> showNameList = new ArrayList<>();

    public static void addList(String name){

        // Throws NullPointerException if getInstance has not yet run, because mDspUtil is still
        // null.
        mDspUtil.list.add(name);
        System.out.println(" tag -n addList name : " + name);
    }

    public static void addShowNameList(String name){
        mDspUtil.showNameList.add(name);
        System.out.println(" tag -n addShowNameList name : " + name);

    }


    /**
     * Appends one name to activatedDsp and returns nothing.
     */
    public static void getActivatedDsp(String name){

        mDspUtil.activatedDsp.add(name);
        System.out.println("tag -n getActivatedDsp : " + name);
    }

    public static void cleanActivatedDspList(){

        mDspUtil.activatedDsp.clear();
    }

    public static DspUtil getInstance() {

        // The first call creates the instance and runs the native init; later calls return the
        // same object.
        if (mDspUtil == null) {
            mDspUtil = new DspUtil();
            mDspUtil.init();
        }

        return mDspUtil;
    }

}
