package com.galmetra.event;

/** Posted by NetStatusReceiver when the connectivity changes. */
public class NetEvent {
}
