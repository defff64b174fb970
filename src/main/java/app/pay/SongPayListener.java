package app.pay;

/**
 * 单曲支付的监听接口
 */
public interface SongPayListener {
	/**
	 * 支付成功以后，就会触发
	 */
	public void onSongSelected(String songid);
}
