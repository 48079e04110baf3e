package com.zenrono.commonlibrary.page.data;

/**
 * The definition text of one dictionary synset: the meaning, then ';'-separated examples.
 */
public class WordMeaning {

	private String wordMeaningText;

	public String getWordMeaningText() {
		return wordMeaningText;
	}

	public void setWordMeaningText(String wordMeaningText) {
		this.wordMeaningText = wordMeaningText;
	}
}
