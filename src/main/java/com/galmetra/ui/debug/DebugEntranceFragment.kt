/*
 * Debug screen that inflates its own layout and wires test buttons when its view is created. One
 * button opens an update dialog filled with a hard-coded Version, and another starts
 * PlayerActivity with a CenterPopup extra. Right after wiring, it reads the device id and MAC
 * address through DeviceConfig and logs them.
 */
package com.galmetra.ui.debug

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.orhanobut.logger.Logger
import com.umeng.commonsdk.statistics.common.DeviceConfig
import com.galmetra.activity.PlayerActivity
import com.galmetra.bean.CenterPopup
import com.galmetra.bean.Version
import com.galmetra.ui.TitleBarFragment
import com.galmetra.ui.dialog.UpdateDialog
import com.galmetra.warmtown.R
import com.galmetra.widget.DivideTextView

class DebugEntranceFragment : TitleBarFragment() {

    private val encryptTestClickListener = View.OnClickListener {
    }

    private val testShowToastClickListener = View.OnClickListener {
    }

    /**
     * Inflates with attachToRoot false, so the view is returned unattached and the fragment base
     * class decides where it goes.
     */
    override fun createContentView(context: Context, inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_entrance_other, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tv_encrypt_test).setOnClickListener(encryptTestClickListener)
        view.findViewById<View>(R.id.test_showToast).setOnClickListener(testShowToastClickListener)
        view.findViewById<View>(R.id.tv_download).setOnClickListener {
            // The cast to a non-null Activity throws if the fragment has no activity; clicks only
            // arrive while the view is on screen.
            UpdateDialog(activity as Activity, Version().apply {
                apk_size = "14M"
                app_version = "v5.5.0.1"
                description = "\u65b0\u7248\u672c\u6765\u4e86\uff0c\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86\u65b0\u7248\u672c\u6765\u4e86"
                title = "\u65b0\u7248\u672c\u6765\u4e86"
                url = "http://res.download.example/apk/mytt-c1001_mytt-v5.5.0.1(2).apk"
                is_coerce = 0
            }).show()
        }
        view.findViewById<DivideTextView>(R.id.tv_test_lottie).setOnClickListener {
            startActivity(Intent(activity as Context, PlayerActivity::class.java).apply {
                // The CenterPopup is stored under the key item, so the receiving activity must
                // read that same key.
                putExtra("item", CenterPopup("http://static.cdn.example/image/sp/2019/04/11/5caeb50e0a889.zip", "https://www.baidu.com/", false))
            })
        }
        // The context can be null here, in which case the logged array holds two nulls.
        val deviceInfo = getDeviceInfo(context)
        Logger.d("deviceInfo %s", deviceInfo)
    }

    /** Returns the device id and MAC address; entries stay null when unavailable. */
    fun getDeviceInfo(context: Context?): Array<String?> {
        // Slot 0 holds the device id and slot 1 the MAC address, so callers can rely on a length
        // of two.
        val deviceInfo = arrayOfNulls<String>(2)
        try {
            if (context != null) {
                // If this call throws, neither slot is set; if only getMac throws, slot 0 keeps
                // the id while slot 1 stays null.
                deviceInfo[0] = DeviceConfig.getDeviceIdForGeneral(context)
                deviceInfo[1] = DeviceConfig.getMac(context)
            }
        } catch (e: Exception) {
        }
        return deviceInfo
    }
}
