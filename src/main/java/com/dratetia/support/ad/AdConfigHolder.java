/*
 * Single process-wide holder for the ad SDK's application, loader list and two policy callbacks.
 * init fills it and starts the image loader; until then the application is null and both policies
 * return false. Every static accessor here and in AdSdkHolder returns the same object, and
 * AdSdkHolder.load hands a request straight to AdLoadManager.
 */
package com.dratetia.support.ad;

import android.app.Application;
import android.content.Context;

import com.dratetia.support.ad.data.AdLoader;
import com.dratetia.support.ad.load.AdLoadManager;
import com.dratetia.support.ad.load.LoadObserver;
import com.dratetia.support.ad.load.LoadStrategy;
import com.dratetia.support.climageloader.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * The ad SDK's one holder: the application, the ad loaders in priority order and the load and filter
 * policies. The app sets it up once with {@link #init} (which also sets up the image loader); the
 * callers reach the same instance through the static forms below.
 */
public final class AdConfigHolder {

    /**
     * config is the same object under a second name.
     */
    public static final AdConfigHolder instance = new AdConfigHolder();
    public static final AdConfigHolder config = instance;

    private Application application;
    /**
     * Loaders keep the order they were given in.
     */
    private final List<AdLoader> adLoaders = new ArrayList<>();
    /**
     * Defaults used until init supplies non-null callbacks.
     */
    private Function0<Boolean> blockLoad = () -> false;
    private Function0<Boolean> filterPolicy = () -> false;

    private AdConfigHolder() {
    }

    /**
     * @param blockLoad    true: no request is made for loads that may not use the cache
     * @param filterPolicy true: ads of type AdType.Ad are dropped from views that don't force showing
     */
    public static void init(Application application, List<? extends AdLoader> loaders,
                            Function0<Boolean> blockLoad, Function0<Boolean> filterPolicy) {
        instance.application = application;
        // Cleared first, so a second init replaces the loader list rather than adding to it.
        instance.adLoaders.clear();
        instance.adLoaders.addAll(loaders);
        // A null callback keeps the current one, whether that is the default or one from an
        // earlier init.
        if (blockLoad != null) instance.blockLoad = blockLoad;
        if (filterPolicy != null) instance.filterPolicy = filterPolicy;
        // The image loader is set up again on every init call.
        ImageLoader.init(application);
    }

    public static AdConfigHolder getInstance() {
        return instance;
    }

    public static AdConfigHolder sdk() {
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        // Like getApplication and context(), this returns the application, so it is null before
        // init.
        return application;
    }

    public Context context() {
        return application;
    }

    public Function0<Boolean> blockLoad() {
        return blockLoad;
    }

    public Function0<Boolean> filterPolicy() {
        return filterPolicy;
    }

    /** The same holder in the forms its callers use. */
    public static final class AdSdkHolder {
        public static final AdConfigHolder instance = AdConfigHolder.instance;
        public static final AdConfigHolder config = AdConfigHolder.instance;

        private AdSdkHolder() {
        }

        public static AdConfigHolder get() {
            return instance;
        }

        public static AdConfigHolder getInstance() {
            return instance;
        }

        public static AdConfigHolder getConfig() {
            return instance;
        }

        public static AdConfigHolder getSdk() {
            return instance;
        }

        public static Collection<AdLoader> getAdLoaders() {
            // Returns a copy: changing it leaves the holder's list alone, and a later init does
            // not change it.
            return new ArrayList<>(instance.adLoaders);
        }

        /** Loads ids for an observer without a view. */
        public static void load(String[] ids, LoadObserver observer, LoadStrategy strategy, boolean useCache) {
            // Only the argument order changes: strategy, useCache, then observer.
            AdLoadManager.INSTANCE.loadForObserver(ids, strategy, useCache, observer);
        }
    }
}
