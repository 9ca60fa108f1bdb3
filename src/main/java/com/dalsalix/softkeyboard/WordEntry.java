package com.dalsalix.softkeyboard;

/**
 * A word with a text, code and weight. The three-argument constructor sets selected to 0, and the
 * empty one leaves the strings null.
 */
public final class WordEntry {
	public String text;
	public String code;
	public int weight;
	public int selected;

	public WordEntry() {
	}

	public WordEntry(String labels, String values, int weights) {
		this.text = labels;
		this.code = values;
		this.weight = weights;
		this.selected = 0;
	}
}
