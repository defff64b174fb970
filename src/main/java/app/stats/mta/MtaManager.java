/*
 * Lazily creates one shared MtaConfig with key "MtaSDK" and disables it on creation. getInstance
 * is synchronized, so concurrent first calls build only one instance.
 */
package app.stats.mta;

/**
 * <p>文件名称: MtaManager</p>
 * <p>文件描述: Mta初始化</p>
 */
public class MtaManager {

	private static MtaConfig instance;

    public synchronized static MtaConfig getInstance() {
        if (instance == null) {
            instance = new MtaConfig("MtaSDK");
            instance.setEnabled(false);
        }
        return instance;
    }

}
