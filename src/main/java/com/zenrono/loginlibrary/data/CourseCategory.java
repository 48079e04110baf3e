/*
 * Serializable node of a course category tree. Each instance carries its own groupId, the
 * parentGroupId of the node above it and a level, and it can hold a list of child CourseCategory
 * nodes, so a subtree serializes together with its root. Beside the tree links it holds integer
 * course ids and StoreBook entries, which must also be serializable for this to work, plus display
 * and mode flags. Every member is a plain field with a getter and a setter that do no checking.
 */
package com.zenrono.loginlibrary.data;

import java.io.Serializable;
import java.util.ArrayList;

public class CourseCategory implements Serializable{
	/**
	 * A fixed id keeps previously serialized categories readable as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int groupId;
	private String name;
	private int parentGroupId;
	private boolean isLeafNode;
	private int userId;
	private int level;
	/**
	 * Starts as an empty list, so adding needs no null check; the setter may replace it with null.
	 */
	private ArrayList<Integer> coursesArr = new ArrayList<Integer>();
	/**
	 * Unlike the two lists around it, this stays null until setChildCategory is called, so readers
	 * must check for null.
	 */
	private ArrayList<CourseCategory> childCategory;
	private ArrayList<StoreBook> projectsArr = new ArrayList<StoreBook>();
	private String checksum;
	private boolean show;
	private String productId;
	private boolean hasMeta;
	private int tabCounts;
	private boolean isStudy;
	private boolean isTest;
	private boolean isRevise;
	
	
	
	
	
	public boolean isStudy() {
		return isStudy;
	}
	public void setStudy(boolean isStudy) {
		this.isStudy = isStudy;
	}
	public boolean isTest() {
		return isTest;
	}
	public void setTest(boolean isTest) {
		this.isTest = isTest;
	}
	public boolean isRevise() {
		return isRevise;
	}
	public void setRevise(boolean isRevise) {
		this.isRevise = isRevise;
	}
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
	/**
	 * Returns the field itself, not a copy, so a caller's changes alter this category; the other
	 * list getters behave the same way.
	 */
	public ArrayList<Integer> getCoursesArr() {
		return coursesArr;
	}
	public void setCoursesArr(ArrayList<Integer> coursesArr) {
		this.coursesArr = coursesArr;
	}
	
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public boolean isLeafNode() {
		return isLeafNode;
	}
	public void setLeafNode(boolean isLeafNode) {
		this.isLeafNode = isLeafNode;
	}
	public ArrayList<StoreBook> getProjectsArr() {
		return projectsArr;
	}
	public void setProjectsArr(ArrayList<StoreBook> projectsArr) {
		this.projectsArr = projectsArr;
	}
	public ArrayList<CourseCategory> getChildCategory() {
		return childCategory;
	}
	public void setChildCategory(ArrayList<CourseCategory> childCategory) {
		this.childCategory = childCategory;
	}
	public String getChecksum() {
		return checksum;
	}
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	/**
	 * Reads the field named show, which this accessor pair exposes as showChild.
	 */
	public boolean isShowChild() {
		return show;
	}
	public void setShowChild(boolean showChild) {
		this.show = showChild;
	}
	
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public boolean isHasMeta() {
		return hasMeta;
	}
	public void setHasMeta(boolean hasMeta) {
		this.hasMeta = hasMeta;
	}
	public int getTabCounts() {
		return tabCounts;
	}
	public void setTabCounts(int tabCounts) {
		this.tabCounts = tabCounts;
	}
	
}
