/*
 * Holds one dictionary word with its usage counters and converts it to and from a single
 * space-separated line of nine fields.
 */
package com.lantania;

public final class WordEntry2 {

	public String extra;

	public int flags;

	public int frequency;

	public int hits;

	public long lastUsed;

	public int code;

	public String source;

	public String word;

	public String pinyin;

	public WordEntry2() {
	}

	/**
	 * New entries start with lastUsed, hits and flags at 0.
	 */
	public WordEntry2(int code, String word, String pinyin, final int frequency,
			final String source, final String extra) {
		this.code = code;
		this.word = word;
		this.pinyin = pinyin;
		this.lastUsed = 0;
		this.frequency = frequency;
		this.source = source;
		this.extra = extra;
		this.hits = 0;
		this.flags = 0;
	}

	/**
	 * Field order is code, word, pinyin, lastUsed, frequency, source, extra, hits, flags;
	 * parseRecord reads the same order, e.g. "5 ab ab 0 10 s x 0 0".
	 */
	final String toRecordString() {
		return code + " " + word + " " + pinyin + " " + lastUsed + " " + frequency
				+ " " + source + " " + extra + " " + hits + " " + flags;
	}

	final void parseRecord(final String record) {
		// A space inside any text field shifts every later field. A null field is written as the
		// text "null" and read back as that text.
		String[] parts = record.split(" ");
		this.code = Integer.parseInt(parts[0]);
		this.word = parts[1];
		this.pinyin = parts[2];
		this.lastUsed = Integer.parseInt(parts[3]);
		this.frequency = Integer.parseInt(parts[4]);
		this.source = parts[5];
		this.extra = parts[6];
		this.hits = Integer.parseInt(parts[7]);
		this.flags = Integer.parseInt(parts[8]);
	}
}
