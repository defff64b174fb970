/*
 * Mutable holder for an indexed, titled list of DownloadItem entries, visible by default.
 */
package app.emoji.entity;

import java.util.ArrayList;

public class MessageSection {
	
	public int index = 0;
	public String title = null;
	public boolean visible = true;
	public String subtitle = null;
	public ArrayList<DownloadItem> items = null;

}
