/*
 * Plain mutable holder for a type and three nullable strings.
 */
package app.emoji.entity;

public class MessageHeader {
	
	public int type = 0;
	public String title = null;
	public String url = null;
	public String description = null;

}
