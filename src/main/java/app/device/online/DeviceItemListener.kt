/*
 * Callback for a device row the user picks in the online-device list.
 */
package app.device.online

import app.live.model.ItemData

interface DeviceItemListener {
    fun onItemSelected(item: ItemData)
}
