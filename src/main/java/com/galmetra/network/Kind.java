package com.galmetra.network;

/**
 * What made a call fail (RetrofitException.getKind()).
 */
public enum Kind {
    /** An IOException while talking to the server. */
    NETWORK,
    /** A non-2xx HTTP status. */
    HTTP,
    /** Anything else. */
    UNEXPECTED
}
