/*
 * Stand-in for MMKV's native library (libmmkv): the key-value stores behind com.tencent.mmkv.MMKV, kept in memory, one
 * per store id under the root folder given to MMKV.initialize.
 */
package com.cysavan.stubs.mmkv;

import com.tencent.mmkv.MMKV;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(MMKV.class)
public class ShadowMMKV {

    private static final String DEFAULT_ID = "mmkv.default";
    private static String sRootDir;
    // handle - 1 indexes the stores; 0 is the native side's "no store"
    private static final List<Map<String, Object>> sStores = new ArrayList<>();
    private static final Map<String, Long> sHandles = new HashMap<>();

    @Implementation
    protected static void jniInitialize(String rootDir, String cacheDir, int logLevel, boolean wantLogReDirecting) {
        sRootDir = rootDir;
    }

    @Implementation
    protected static long getMMKVWithID(String mmapID, int mode, String cryptKey, String rootPath) {
        return handleFor((rootPath != null ? rootPath : sRootDir) + "/" + mmapID);
    }

    @Implementation
    protected static long getDefaultMMKV(int mode, String cryptKey) {
        return handleFor(sRootDir + "/" + DEFAULT_ID);
    }

    @Implementation
    protected static boolean checkProcessMode(long handle) {
        // Always true here, whereas MMKV checks that the store was opened in the process mode now
        // in use.
        return true;
    }

    private static synchronized long handleFor(String path) {
        Long handle = sHandles.get(path);
        if (handle == null) {
            sStores.add(new HashMap<>());
            handle = (long) sStores.size();
            sHandles.put(path, handle);
        }
        return handle;
    }

    private static synchronized Map<String, Object> store(long handle) {
        return sStores.get((int) handle - 1);
    }

    private static synchronized boolean put(long handle, String key, Object value) {
        if (key == null) return false;
        store(handle).put(key, value);
        return true;
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T> T get(long handle, String key, Class<T> type, T defaultValue) {
        Object value = store(handle).get(key);
        // A value stored under another type gives the default here, unlike MMKV, which decodes a
        // key's stored bytes whatever type wrote them.
        return type.isInstance(value) ? (T) value : defaultValue;
    }

    @Implementation
    protected boolean encodeBool(long handle, String key, boolean value) {
        return put(handle, key, value);
    }

    @Implementation
    protected boolean decodeBool(long handle, String key, boolean defaultValue) {
        return get(handle, key, Boolean.class, defaultValue);
    }

    @Implementation
    protected boolean encodeInt(long handle, String key, int value) {
        return put(handle, key, value);
    }

    @Implementation
    protected int decodeInt(long handle, String key, int defaultValue) {
        return get(handle, key, Integer.class, defaultValue);
    }

    @Implementation
    protected boolean encodeLong(long handle, String key, long value) {
        return put(handle, key, value);
    }

    @Implementation
    protected long decodeLong(long handle, String key, long defaultValue) {
        return get(handle, key, Long.class, defaultValue);
    }

    @Implementation
    protected boolean encodeString(long handle, String key, String value) {
        if (value == null) {
            removeValueForKey(handle, key);
            return true;
        }
        return put(handle, key, value);
    }

    @Implementation
    protected String decodeString(long handle, String key, String defaultValue) {
        return get(handle, key, String.class, defaultValue);
    }

    @Implementation
    protected boolean containsKey(long handle, String key) {
        synchronized (ShadowMMKV.class) {
            return store(handle).containsKey(key);
        }
    }

    @Implementation
    protected void removeValueForKey(long handle, String key) {
        synchronized (ShadowMMKV.class) {
            store(handle).remove(key);
        }
    }

    /**
     * Each test starts with no stores; handles given out before keep their old store.
     */
    @Resetter
    public static synchronized void reset() {
        sRootDir = null;
        sHandles.clear();
        sStores.clear();
        ReflectionHelpers.setStaticField(MMKV.class, "rootDir", null);
    }
}
