/*
 * Stores an app key, a level that starts at 2 and an enabled flag; only enabled has a setter.
 */
package app.stats.mta;

/**
 * <p>文件名称: MtaConfig</p>
 * <p>文件描述: 自定义appKey</p>
 */
public final class MtaConfig {

	private String appKey;
	private int level = 2;
	private boolean enabled = true;

	public MtaConfig(String appKey) {
		this.appKey = appKey;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
