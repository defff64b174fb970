/*
 * Plain holder for one chorus entry's text fields and counters; status starts at zero.
 */
package api;

public class ChorusInfo {
	public String title;
	public String author;
	public String description;
	public String coverUrl;
	public String audioUrl;
	public String tag;
	public String createTime;
	public int duration;
	public int playCount;
	public int status = 0;
}
