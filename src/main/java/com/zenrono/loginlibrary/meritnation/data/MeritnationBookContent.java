package com.zenrono.loginlibrary.meritnation.data;

import java.io.Serializable;
import java.util.ArrayList;

/** This class is used to store all the needed data about a particular book */
public class MeritnationBookContent implements Serializable{

	private static final long serialVersionUID = 453690767404183339L;
	private ArrayList<MeritnationLesson> lessonList;

	
	public ArrayList<MeritnationLesson> getLessonList() {
		return lessonList;
	}

	public void setLessonList(ArrayList<MeritnationLesson> lessonList) {
		this.lessonList = lessonList;
	}
	
	

}
