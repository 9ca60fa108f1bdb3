/*
 * Plain record of a word, its reading and weight; the three-argument constructor sets kind to 0.
 */
package com.lantania;

public final class WordEntry {
    public String word;
    public String reading;
    public int weight;
    public int kind;
    public WordEntry() {
    }
    public WordEntry(String word, String reading, int weight) {
        this.word = word;
        this.reading = reading;
        this.weight = weight;
        this.kind = 0;
    }
}
