/*
 * Wraps a list of WithdrawRecord entries together with an int has_next value.
 */
package com.galmetra.bean;

import java.util.List;

public class WithdrawRecordWrap {
    public int has_next;
    public List<WithdrawRecord> list;
}
