/*
 * Keeps a map from name to Feature that subclasses fill through addFeature. A caller checks
 * hasFeature, fetches the Feature, then casts func() to the type it expects.
 */
package com.zalvira.music.smartplayer.mediaprovider;

import java.util.HashMap;
import java.util.Map;

/** A media provider with named features (e.g. "media_explorer"), each an object its caller casts. */
public abstract class MediaProvider implements IMediaProvider {
    private final Map<String, Feature> mFeatures = new HashMap<>();

    protected void addFeature(String name, Object func) {
        // Adding a name a second time replaces the earlier feature.
        mFeatures.put(name, new Feature(func));
    }

    public boolean hasFeature(String name) {
        return mFeatures.containsKey(name);
    }

    public Feature feature(String name) {
        // Returns null for a name that was never added.
        return mFeatures.get(name);
    }

    public static class Feature {
        private final Object mFunc;

        Feature(Object func) {
            mFunc = func;
        }

        public Object func() {
            return mFunc;
        }
    }
}
