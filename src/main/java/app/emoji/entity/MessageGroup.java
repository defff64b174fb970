/*
 * Holds a titled list of LinkItem entries; both fields start null.
 */
package app.emoji.entity;

import app.gift2.LinkItem;

import java.util.ArrayList;

public class MessageGroup {
	
	public String title = null;
	public ArrayList<LinkItem> items = null;

}
