package com.cytaria.accounting.immediately.util

import android.os.Build
import java.util.UUID

object DeviceUtils {

    private const val KEY_DEVICE_ID = "unique_device_id"

    fun getManufacturer(): String = Build.MANUFACTURER ?: ""

    /**
     * A random id made on first use and kept in SPUtils, so it stays the same for the install.
     */
    @Synchronized
    fun getUniqueDeviceId(): String {
        var id = SPUtils.getInstance().getString(KEY_DEVICE_ID)
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "")
            SPUtils.getInstance().put(KEY_DEVICE_ID, id)
        }
        return id
    }
}
