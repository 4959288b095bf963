package com.galmetra.share;

import com.galmetra.share.listener.AuthListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one authorizer per class and key, made on first use through its (String key) constructor.
 */
public class AuthorizeManager {
    private static final AuthorizeManager INSTANCE = new AuthorizeManager();

    private final Map<String, BaseAuthorize> authorizers = new HashMap<>();

    public static AuthorizeManager get() {
        return INSTANCE;
    }

    public BaseAuthorize getInstance(Class<? extends BaseAuthorize> cls, String key) {
        return getInstance(cls, key, true);
    }

    /**
     * Returns the instance for cls and key; when there is none it is made if create is true,
     * otherwise null is returned.
     */
    public synchronized <T extends BaseAuthorize> T getInstance(Class<T> cls, String key, boolean create) {
        String id = cls.getName() + "#" + key;
        BaseAuthorize authorize = authorizers.get(id);
        if (authorize == null && create) {
            try {
                authorize = cls.getConstructor(String.class).newInstance(key);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create " + cls.getName(), e);
            }
            authorizers.put(id, authorize);
        }
        return cls.cast(authorize);
    }

    /**
     * A null listener only clears an existing instance's listener and makes no new instance.
     */
    public void setAuthListener(Class<? extends BaseAuthorize> cls, String key, AuthListener listener) {
        BaseAuthorize authorize = getInstance(cls, key, listener != null);
        if (authorize != null) {
            authorize.setAuthListener(listener);
        }
    }
}
