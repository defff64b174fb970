/*
 * Serializable holder for a category's name, description and image URL. Each field starts null and
 * changes only through its own setter or through deserialization.
 */
package app.talent.model;

import java.io.Serializable;

public class Category implements Serializable {
	
	private String name = null;
	private String description = null;
	private String imageUrl = null;
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
