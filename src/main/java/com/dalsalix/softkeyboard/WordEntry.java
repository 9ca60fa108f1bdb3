package com.dalsalix.softkeyboard;

/**
 * A word with a label, value and weight. The three-argument constructor sets state to 0, and the
 * empty one leaves the strings null.
 */
public final class WordEntry {
	public String label;
	public String value;
	public int weight;
	public int state;

	public WordEntry() {
	}

	public WordEntry(String labels, String values, int weights) {
		this.label = labels;
		this.value = values;
		this.weight = weights;
		this.state = 0;
	}
}
