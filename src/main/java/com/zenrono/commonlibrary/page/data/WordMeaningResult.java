package com.zenrono.commonlibrary.page.data;

import java.util.List;

/**
 * A looked-up meaning split for display: the main meaning, its examples and synonyms.
 */
public class WordMeaningResult {

	private String primeMeaning;
	private List<String> exampleStrings;
	private List<String> synonyms;

	public void setPrimeMeaning(String primeMeaning) {
		this.primeMeaning = primeMeaning;
	}

	public void setExampleStrings(List<String> exampleStrings) {
		this.exampleStrings = exampleStrings;
	}

	public List<String> getSynonyms() {
		return synonyms;
	}

	public void setSynonyms(List<String> synonyms) {
		this.synonyms = synonyms;
	}
}
