package com.zenrono.commonlibrary.page.data;

/**
 * One dictionary lemma and the synset (meaning group) it belongs to; a row of the words table.
 */
public class Word {

	private String word;
	private int synsetId;

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public int getSynsetId() {
		return synsetId;
	}

	public void setSynsetId(int synsetId) {
		this.synsetId = synsetId;
	}
}
