/*
 * Serializable bean for one course entry, holding its group placement (id, level, parent), store
 * details and per-module lists. Accessors store and return values without checks or copies. Fields
 * that have only a setter can be filled in but not read back through this class.
 */
package com.zenrono.bookstore.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A recommended course of the book store (group data and its meta data).
 */
public class LibraryBook implements Serializable {

	/**
	 * Java serialization compares this id with the one in the stored stream, so changing it makes
	 * instances saved earlier fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private int groupId;

	private int level;

	/**
	 * Defaults to 0 when never set.
	 */
	private int parentGroupId;

	private String name;

	private int userId;

	private boolean leafNode;

	/**
	 * Kept as the raw String; nothing here parses it.
	 */
	private String lastModified;

	private int showingPriority;

	private String productId;

	private boolean paid;

	private boolean metaGroup;

	/**
	 * A plain double with no range enforced; it starts at 0.0 when unset.
	 */
	private double completionDetails;

	private String category;

	private String courseName;

	private String description;

	private String image;

	private boolean live;

	/**
	 * The module lists are ArrayLists, so they serialize with the object as long as their elements
	 * do. Each list is kept by reference and stays null until set. Nothing here checks that the
	 * four module lists have the same length.
	 */
	private ArrayList<String> moduleId;

	private ArrayList<String> moduleKey;

	private ArrayList<String> moduleValue;

	private String publisher;

	/**
	 * A plain double with no bounds checked by the setter.
	 */
	private double rating;

	private String shortDescription;

	/**
	 * Holds boxed Doubles, so any element can be null, and unboxing a null element into a double
	 * throws NullPointerException.
	 */
	private ArrayList<Double> moduleCompletionDetails;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getParentGroupId() {
		return parentGroupId;
	}

	public void setParentGroupId(int parentGroupId) {
		this.parentGroupId = parentGroupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public boolean isLeafNode() {
		return leafNode;
	}

	public void setLeafNode(boolean leafNode) {
		this.leafNode = leafNode;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public void setShowingPriority(int showingPriority) {
		this.showingPriority = showingPriority;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public boolean isMetaGroup() {
		return metaGroup;
	}

	public void setMetaGroup(boolean metaGroup) {
		this.metaGroup = metaGroup;
	}

	public void setCompletionDetails(double completionDetails) {
		this.completionDetails = completionDetails;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public boolean isLive() {
		return live;
	}

	public void setLive(boolean live) {
		this.live = live;
	}

	/**
	 * Returns the stored list itself, so a caller that edits it changes this book.
	 */
	public ArrayList<String> getModuleId() {
		return moduleId;
	}

	public void setModuleId(ArrayList<String> moduleId) {
		this.moduleId = moduleId;
	}

	public ArrayList<String> getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(ArrayList<String> moduleKey) {
		this.moduleKey = moduleKey;
	}

	public ArrayList<String> getModuleValue() {
		return moduleValue;
	}

	public void setModuleValue(ArrayList<String> moduleValue) {
		this.moduleValue = moduleValue;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public ArrayList<Double> getModuleCompletionDetails() {
		return moduleCompletionDetails;
	}

	public void setModuleCompletionDetails(ArrayList<Double> moduleCompletionDetails) {
		this.moduleCompletionDetails = moduleCompletionDetails;
	}
}
