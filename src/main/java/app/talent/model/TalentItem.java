/*
 * Pair of name and value strings.
 */
package app.talent.model;

public class TalentItem {
	
	public TalentItem() {
		this.name = null;
		this.value = null;
	}
	
	/**
	 * The single argument becomes the name, not the value, which stays null; new TalentItem("a")
	 * has name a and value null.
	 */
	public TalentItem(String value) {
		this.value = null;
		this.name = value;
	}
	
	String value = null;
	String name = null;
	
	public String getValue() {
		return this.value;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	public void setName(String name) {
		this.name = name;
	}

}
