package com.zalvira.music.soundeffect;

import com.google.gson.Gson;

import java.util.List;

/** The sound-effect plug-ins' presets (EQ, PEQ, MSEB) and their JSON form. */
public class PluginDataManager {

    private static final PluginDataManager instance = new PluginDataManager();
    private final Gson gson = new Gson();

    public static PluginDataManager getInstance() {
        return instance;
    }

    /** Throws JsonSyntaxException for text that isn't a T. */
    public <T> T jsonToData(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /** A graphic-EQ preset: one gain per band. */
    public static class EqData {
        public String name;
        public String device;
        public String description;
        public float[] value;
    }

    /** A parametric-EQ preset: pre-amplification and its bands ({@link BandItem}). */
    public static class PeqData {
        public String name;
        public String device;
        public String description;
        public float pre_amp;
        public List<BandItem> bands;
    }

    /** One PEQ band: filter type, on (1) or off (0), centre frequency, gain and Q. */
    public static class BandItem {
        public int filter;
        public int on;
        public float freq;
        public float gain;
        public float q;
    }

    /** An MSEB preset, carried as its JSON form. */
    public static class MsebData {
    }
}
