/*
 * Callback handing a dialog and one of its views back to the caller.
 */
package com.galmetra.listener;

import android.content.DialogInterface;
import android.view.View;

public interface DialogCallBackListener {

    void callBack(DialogInterface dialog, View view);
}
