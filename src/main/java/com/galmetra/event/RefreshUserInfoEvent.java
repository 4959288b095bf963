package com.galmetra.event;

/** Asks for the user info to be loaded again. */
public class RefreshUserInfoEvent {
}
