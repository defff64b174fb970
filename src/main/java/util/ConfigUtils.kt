package util

/**
 * Values the app learns from its servers at run time and keeps for the session. The live room
 * stores here the device's public IP address as the IP services answer it ("" when none did).
 */
object ConfigUtils {
    @Volatile
    private var publicIp: String = ""

    fun setConfig(ip: String) {
        publicIp = ip
    }

    fun getConfig(): String = publicIp
}
