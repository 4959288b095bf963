package com.galmetra.event;

/**
 * 刷新出售信息
 */

public class RefreshSellInfoEvent {
}
