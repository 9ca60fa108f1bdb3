/*
 * Holds one dictionary entry and converts it to and from a single line of nine space-separated
 * fields. The fixed order is index, word, code, timestamp, frequency, value, note, hits, flags.
 */
package com.dalsalix.softkeyboard;

public final class WordRecord {
	/**
	 * 索引
	 * * */
	public int index;
	/**
	 * 事实单词
	 * */
	public String word;
	/**
	 * 单词代码
	 * */
	public String code;
	/**
	 * 时间记录
	 * */
	public long timestamp;
	/**
	 * 频率
	 * */
	public int frequency;
	/**
	 * 原始价值
	 * */
	public String value;

	/**
	 * 注意
	 * */
	
	public String note;
	/**
	 * 撞击
	 * */
	public int hits;
	/**
	 * 旗帜
	 * */
	public int flags;

	/**
	 * 空范例
	 * */
	public WordRecord() {
	}

	/**
	 * 单词纪录
	 * @param index 索引
	 * @param word 
	 * @param code
	 * @param frequency1
	 * @param value
	 * @param note
	 */
	public WordRecord(final int index,
			final String word, final String code, final int frequency1,
			final String value, final String note) {
		this.index = index;
		this.word = word;
		this.code = code;
		// Timestamp, hits and flags start at zero.
		this.timestamp = 0;
		this.frequency = frequency1;
		this.value = value;
		this.note = note;
		this.hits = 0;
		this.flags = 0;
	}

	/**
	 * 序列化
	 * */
	final String serialize() {
		// A null string is written as the text null and read back as that text.
		return index + " " + word + " " + code + " " + timestamp + " "
		+ frequency + " " + value + " " + note + " " + hits + " " + flags;
	}

	/**
	 * 解析单词记录
	 * */
	final void deserialize(final String s) {
		// Fields must contain no spaces, or each later field shifts. Fewer than nine parts throws
		// ArrayIndexOutOfBoundsException, and a non-numeric count throws NumberFormatException.
		String[] temps = s.split(" ");

		index = Integer.parseInt(temps[0]);
		word = temps[1];
		code = temps[2];
		timestamp = Integer.parseInt(temps[3]);
		frequency = Integer.parseInt(temps[4]);
		value = temps[5];
		note = temps[6];
		hits = Integer.parseInt(temps[7]);
		flags = Integer.parseInt(temps[8]);
	}
	
}
