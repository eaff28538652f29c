/*
 * Caches filter lists by effect ID on an offscreen EGL surface, so GPU setup runs on that
 * surface's renderer thread. getFilters returns a cached list, or loads one through FilterLoader.
 * When caching is on, it stores the loaded list and queues each filter's init. Eviction, removal
 * and clearing queue destroy calls instead. The single instance is reference-counted through
 * onResume and onPause. A resume with a positive cacheSize enables caching and resumes rendering,
 * and the pause that brings refCount to zero clears the cache and pauses. setCacheSize both bounds
 * the access-ordered map and switches caching on or off.
 */
package com.renvozo.realtimefilter.util;

import android.content.Context;

import com.renvozo.realtimefilter.egl.OffscreenRenderer;
import com.renvozo.realtimefilter.egl.OffscreenSurface;
import com.renvozo.realtimefilter.egl.ShareContextFactory;
import com.renvozo.realtimefilter.filter.GPUImageFilter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EffectCache
        extends OffscreenSurface {
    private static EffectCache instance = null;
    /**
     * Count of onResume calls not yet matched by onPause.
     */
    private static int refCount = 0;

    /**
     * Maximum number of entries before the least recently used one is evicted; 0 means caching is
     * off.
     */
    private int cacheSize = 0;
    private boolean cacheEnabled = false;

    protected int frameCount = 0;
    protected int lastFrameCount = 0;
    protected int activeCount = 0;
    protected int peakCount = 0;

    private LinkedHashMap<Integer, List<GPUImageFilter>> filterCache;

    private EffectCache() {
        filterCache = new CacheLinkedHashMap<>();
        setRenderer(new OffscreenRenderer());
        // ShareContextFactory's isContextShared result gates every cache read and write below.
        setEGLContextFactory(new ShareContextFactory());
    }

    public synchronized static EffectCache getInstance() {
        if(instance == null) {
            instance = new EffectCache();
        }
        return instance;
    }

    public List<GPUImageFilter> getFilters(Context context, Integer filterId, float alpha) {
        synchronized (this) {
            List<GPUImageFilter> newFilter = null;
            // A hit needs a shared context, caching turned on and the key present. Because the map
            // is access-ordered, get also marks the entry as most recently used. On a hit the
            // alpha argument is ignored: the cached list is returned as it was loaded.
            if(ShareContextFactory.isContextShared() && cacheEnabled && (filterCache != null) && filterCache.containsKey(filterId)) {
                newFilter = filterCache.get(filterId);
            } else {
                newFilter = FilterLoader.loadFilters(context, filterId, alpha);
                // putInCache repeats the shared-context and enabled checks, so with caching off
                // every call loads a fresh list.
                putInCache(filterId, newFilter);
            }
            return newFilter;
        }
    }

    @Deprecated
    public void trimCache(Context context, Integer filterId) {
        synchronized (this) {
            // Removes only when the map holds at least cacheSize entries, and it removes the given
            // ID rather than the eldest entry.
            if(cacheEnabled && (filterCache != null) && (filterCache.size() >= cacheSize)) {
                removeFromCache(filterId);
            }
        }
    }

    protected void removeFromCache(Integer filterId) {
        List<GPUImageFilter> removed = filterCache.remove(filterId);
        if (removed != null) {
            releaseFilters(removed);
        }
    }

    protected void putInCache(Integer filterId, List<GPUImageFilter> filter) {
        if (ShareContextFactory.isContextShared() && cacheEnabled && (filterCache != null) && filter != null) {
            // This put can trigger removeEldestEntry, which releases the eldest list when the size
            // exceeds cacheSize.
            filterCache.put(filterId, filter);
            prepareFilters(filter);
        }
    }

    protected void prepareFilters(List<GPUImageFilter> filters) {
        for(final GPUImageFilter filter : filters) {
            filter.setKeepAlive(true);
            // Init is queued so that it runs on the renderer's GL thread. requestRender after each
            // queue makes the offscreen renderer run the queued events.
            renderer.queueEvent(new Runnable() {
                @Override
                public void run() {
                    filter.init(GPUImageFilter.TEXTURE_TYPE_2D);
                }
            });
            requestRender();
        }
    }

    @Override
    public void onFinish() {
        synchronized (this) {
            super.onFinish();
        }
    }

    public void setCacheSize(int cacheSize) {
        synchronized (this) {
            // A size below 1 disables and empties the cache, and pauses the surface if any caller
            // is still resumed. A size of 1 or more resumes it for those callers. For example,
            // setCacheSize(0) while refCount is 2 pauses rendering but leaves refCount at 2.
            if (cacheSize < 1) {
                this.cacheSize = 0;
                this.cacheEnabled = false;
                clearCache();
                if (this.refCount > 0) {
                    super.onPause();
                }
            } else {
                if (this.refCount > 0) {
                    super.onResume();
                }
                this.cacheSize = cacheSize;
                this.cacheEnabled = true;
            }
        }
    }

    protected void releaseFilters(List<GPUImageFilter> filters) {
        for(final GPUImageFilter filter : filters) {
            // destroy is only queued, so the GPU objects are freed later, on the renderer thread,
            // not when this returns.
            filter.setKeepAlive(false);
            renderer.queueEvent(new Runnable() {
                @Override
                public void run() {
                    filter.destroy();
                }
            });
        }
    }

    @Override
    public void onPause() {
        synchronized (this) {
            // Each onPause must match an earlier onResume. When the count reaches zero, the cache
            // is emptied, the surface is paused and caching stays off until a resume with a
            // positive cacheSize.
            refCount--;
            if (refCount == 0) {
                clearCache();
                super.onPause();
                this.cacheEnabled = false;
            }
        }
    }

    @Override
    public void onResume() {
        synchronized (this) {
            // Caching is re-enabled here only for a size of 1 or more. refCount is incremented
            // either way.
            if (this.cacheSize >= 1) {
                this.cacheEnabled = true;
                super.onResume();
            }
            refCount++;
        }
    }

    @Override
    public void onDetach() {
        synchronized (this) {
            super.onDetach();
        }
    }

    public int getCacheSize() {
        return cacheSize;
    }

    protected void clearCache() {
        // Every cached list is released before the map is emptied, so no filter is dropped without
        // its destroy being queued.
        if(filterCache != null) {
            for (Map.Entry<Integer, List<GPUImageFilter>> entry : filterCache.entrySet()) {
                releaseFilters(entry.getValue());
            }
            filterCache.clear();
        }
    }

    // Access-ordered map that releases the least recently used filters once the cache size is exceeded
    private class CacheLinkedHashMap<K, V> extends LinkedHashMap<K, V> {

        public CacheLinkedHashMap() {
            // The third argument, true, makes eviction follow access order, so a get refreshes an
            // entry just as a put does; 16 and 0.75 are the usual capacity and load factor.
            super(16, 0.75f, true);
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            // Checked after each put. With cacheSize 2, inserting a third distinct ID evicts the
            // least recently used entry and releases its filters.
            if (size() > cacheSize) {
                List<GPUImageFilter> filters = (List<GPUImageFilter>)eldest.getValue();
                releaseFilters(filters);
                return true;
            }
            return false;
        }
    }
}
