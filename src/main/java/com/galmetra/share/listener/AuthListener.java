package com.galmetra.share.listener;

/**
 * Result of a third-party authorisation: the platform's response, or a failure (cancel true when
 * the user cancelled or denied).
 */
public interface AuthListener {
    void onComplete(Object data);

    void onFail(boolean cancel, Exception e);
}
