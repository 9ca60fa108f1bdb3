/*
 * Fills a syllable lattice for pinyin input and builds the first candidate page from it. segment
 * resets the inherited state, runs buildLattice over the whole input, calls buildFirstPage, then
 * returns the composition field. lattice, syllables and composition all belong to the inherited
 * engine.
 */
package com.lantania;

/**
 * Pinyin segmentation engine that fills the lattice with syllable lookups
 * for every prefix of the input.
 */
public final class PinyinSegmenter extends PinyinInputEngine {

    public PinyinSegmenter() {
        super();
        inputMode = 3;
    }

    /**
     * Segments the given input and returns the resulting composition.
     */
    public final String segment(String input) {
        resetAll();
        buildLattice(input, 1, 0, 1);
        buildFirstPage(input.length());
        return composition;
    }

    @Override
    public final void buildLattice(String inputCode, int queryMode, int positionOffset, int prefetchPages) {
        String previewCode = "";
        String tempConvert = "";
        blankMask = "00000000000000000000000";
        for (int idx = positionOffset + 1; idx <= inputCode.length(); idx++) {
            previewCode = inputCode.substring(0, idx);
            clearCandidates();
            int chunkLength;
            if (previewCode.length() > maxSyllableLength) {
                chunkLength = maxSyllableLength;
            } else {
                chunkLength = previewCode.length();
            }
            if (!(chunkLength < maxSyllableLength)) {
                chunkLength = maxSyllableLength;
            }
            if (!(chunkLength <= 4)) {
                chunkLength = 4;
            }
            if (previewCode.length() > 0) {
                while (chunkLength > 0) {
                    String segment = previewCode.substring(previewCode.length() - chunkLength, previewCode.length());
                    // A hit copies the text plus the code and mode of syllables[0]. A
                    // one-character miss stores the character itself with flag 124, so each
                    // position still has a cell, while longer misses are cleared with blankFlag.
                    tempConvert = lookupSyllable(segment, prefetchPages);
                    if (tempConvert.length() > 0) {
                        lattice[segment.length() - 1][previewCode.length() - segment.length()].text = tempConvert;
                        lattice[segment.length() - 1][previewCode.length() - segment.length()].code = syllables[0].code;
                        lattice[segment.length() - 1][previewCode.length() - segment.length()].flag = syllables[0].mode;
                    } else {
                        if (chunkLength == 1) {
                            lattice[segment.length() - 1][previewCode.length() - segment.length()].text = segment;
                            lattice[segment.length() - 1][previewCode.length() - segment.length()].code = segment;
                            lattice[segment.length() - 1][previewCode.length() - segment.length()].flag = 124;
                        } else {
                            lattice[segment.length() - 1][previewCode.length() - segment.length()].text = "";
                            lattice[segment.length() - 1][previewCode.length() - segment.length()].code = "";
                            lattice[segment.length() - 1][previewCode.length() - segment.length()].flag = blankFlag;
                        }
                    }
                    chunkLength--;
                }
            }
        }
    }
}
