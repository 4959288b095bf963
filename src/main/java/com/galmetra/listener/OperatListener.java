package com.galmetra.listener;

import android.os.Bundle;

/** A screen taking operations from its host (5: back pressed). */
public interface OperatListener {

    void handleOperation(int operation, Bundle data);
}
