/*
 * Keeps the user agreement flag and two song info version numbers both in memory and in a private
 * config.properties file. loadConfig fills the fields. It reads the internal file, and on any
 * failure it seeds that file from the bundled asset with both versions reset to 0. Each setter
 * updates its field first, then saveProperty reloads the file, sets one key and rewrites the whole
 * file.
 */
package app.util2

import android.content.Context
import com.app.hero.ui.context.HeroApplication
import java.util.Properties

object ConfigStore {

    private var configLoaded: Boolean = false

    var isUserAgreed: Boolean = false
        private set

    var songInfoServerVer: Int = 0
        private set

    var songInfoCurrVer: Int = 0
        private set

    private fun saveProperty(context: Context, key: String, value: String) {
        val properties = Properties()
        try {
            // A missing or unreadable file is logged and the save goes on with an empty set, so
            // only the new key gets written.
            val inputStream = context.openFileInput("config.properties")
            properties.load(inputStream)
            inputStream.close()
        } catch (ex: Exception) {
            AppLog.logKlog("ConfigTool ---->>> saveProp() load err:" + ex.localizedMessage)
        }

        try {
            val keys = properties.propertyNames()
            if (keys.hasMoreElements()) {
                while (keys.hasMoreElements()) {
                    val obj = keys.nextElement() as String

                    if (obj != key) {
                        val _value = properties.getProperty(obj)
                        properties.setProperty(obj, _value)
                    }
                }
            }

            properties.setProperty(key, value)
            // MODE_PRIVATE replaces the whole file.
            val outputStream = context.openFileOutput("config.properties", Context.MODE_PRIVATE)
            properties.store(outputStream, null)
            outputStream.close()
        } catch (ex2: Exception) {
            AppLog.logKlog("ConfigTool ---->>> saveProp()  err:" + ex2.localizedMessage)
        }
    }

    fun loadConfig(context: Context) {
        val properties = Properties()
        try {
            // 尝试从内部存储读取配置
            val inputStream = context.openFileInput("config.properties")
            properties.load(inputStream)
            val agree = properties.getProperty("user_agreement")

            // Absent version keys default to 0. A non-numeric value throws here and sends control
            // to the asset fallback.
            songInfoServerVer = if (properties.containsKey("kSongInfoServerVer")) 
                properties.getProperty("kSongInfoServerVer").toInt() else 0
            songInfoCurrVer = if (properties.containsKey("kSongInfoCurrVer")) 
                properties.getProperty("kSongInfoCurrVer").toInt() else 0

            AppLog.logKlog("ConfigTool ---->>> _isAccept:$agree" +
                ", _kSongInfoServerVer:$songInfoServerVer, _kSongInfoCurrVer:$songInfoCurrVer")

            inputStream.close()

            // A missing user_agreement also throws here and triggers the fallback; only the value
            // 1 means agreed.
            isUserAgreed = agree.toInt() == 1
        } catch (ex: Exception) {
            // 如果内部存储中没有配置文件，从assets读取
            try {
                // Reached after any failure above. It copies the asset's agreement into a new
                // internal file and writes both versions as 0.
                val assetsInputStream = context.assets.open("config.properties")
                properties.load(assetsInputStream)
                val agree = properties.getProperty("user_agreement")
                assetsInputStream.close()

                isUserAgreed = agree.toInt() == 1

                val outputStream = context.openFileOutput("config.properties", Context.MODE_PRIVATE)
                properties.setProperty("user_agreement", agree)
                // 初始化版本号
                properties.setProperty("kSongInfoServerVer", "0")
                properties.setProperty("kSongInfoCurrVer", "0")
                properties.store(outputStream, null)
                outputStream.close()
            } catch (ex2: Exception) {
                // If the asset also fails, the fields keep whatever values were last assigned.
                AppLog.logKlog("ConfigTool ---->>> init() assets err:" + ex2.localizedMessage)
            }
        }
        // Set even when both sources failed.
        configLoaded = true
    }

    fun setUserAgreement(context: Context, agreed: Boolean) {
        val agreeValue = if (agreed) "1" else "0"
        isUserAgreed = agreed

        // The in-memory flag changes before the write, so it holds even if saving fails.
        saveProperty(context, "user_agreement", agreeValue)
    }

    fun setSongInfoServerVer(ver: Int) {
        songInfoServerVer = ver

        saveProperty(
            context = HeroApplication.getInstance().applicationContext,
            key = "kSongInfoServerVer",
            value = "${ver}"
        )
    }

    fun setSongInfoCurrVer(ver: Int) {
        songInfoCurrVer = ver

        saveProperty(
            context = HeroApplication.getInstance().applicationContext,
            key = "kSongInfoCurrVer",
            value = "${ver}"
        )
    }

    fun syncSongInfoVersion() {
        // Catches the current version up to the server version, so server 5 and current 3 both
        // become 5. Only the current key is persisted.
        songInfoCurrVer = songInfoServerVer

        saveProperty(
            HeroApplication.getInstance().applicationContext, "kSongInfoCurrVer",
            "${songInfoCurrVer}"
        )
    }
}
