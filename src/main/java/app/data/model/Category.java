/*
 * Describes a node in a category tree: children holds nested Category objects, and each node
 * carries a name, path, price, count and unit. Several fields, such as iconUrl, tags, depth and
 * expanded, have no accessors here.
 */
package app.data.model;

import java.util.ArrayList;

public class Category {
	/**
	 * Null until setChildren; the getter returns the stored list itself.
	 */
	private ArrayList<Category> children = null;

	private String name = null;
	private String path = null;
	private String iconUrl = null;
	private String title = null;
	private String hint = null;
	private String unit = null;

	/**
	 * Boxed, so setPrice can store null, and getPrice then returns null instead of 0.0.
	 */
	private Double price = 0.0;

	private int count = 0;
	private int sortOrder = 0;
	private int depth = 0;

	private ArrayList<String> tags = null;
	private ArrayList<ArrayList<String>> tagGroups = null;
	private boolean expanded = false;

	public ArrayList<Category> getChildren() {
		return children;
	}

	public String getName() {
		return name;
	}

	public Double getPrice() {
		return price;
	}

	public String getPath() {
		return path;
	}

	public int getCount() {
		return count;
	}

	public String getUnit() {
		return unit;
	}

	public void setChildren(ArrayList<Category> children) {
		this.children = children;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
