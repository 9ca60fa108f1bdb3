/*
 * Fills the inherited lookup grid for a string by looking up every ending of every prefix, then
 * builds the key row from that grid. lastDigitOf runs the reset, fill and build steps in that
 * order and returns the resulting current text.
 */
package com.dalsalix.softkeyboard;

public final class CodeTableEncoder
  extends CandidateEngine2
{
  public CodeTableEncoder()
  {
    this.matchMode = 3;
  }
  
  public final String lastDigitOf(String paramString)
  {
    // Clearing comes first because rebuildGrid only writes the cells it visits and leaves all
    // other cells as they were.
    resetAll();
    rebuildGrid(paramString, 1, 0, 1);
    buildKeyRow(paramString.length());
    return this.currentText;
  }
  
  @Override
  public final void rebuildGrid(String paramString1, int paramInt1, int paramInt2, int paramInt3)
  {
    this.shortZeroMask = "00000000000000000000000";
    // Prefixes start at length 1 + paramInt2, so columns before that offset keep their earlier
    // contents.
    for (int i = 1 + paramInt2; i <= paramString1.length(); i++)
    {
      String s = paramString1.substring(0, i);
      clearResults();
      
      int m = 0;
      if (s.length() > this.maxCodeLength) {
        m = this.maxCodeLength;
      } else {
        m = s.length();
      }
      if (m >= this.maxCodeLength) {
        m = this.maxCodeLength;
      }
      // At this point m is the smallest of the prefix length, maxCodeLength and 4, and endings of
      // length m down to 1 are tried.
      if (m > 4) {
        m = 4;
      }
      if (s.length() > 0) {
        for (int j = m; j > 0; j--)
        {
          String pinyin = s.substring(s.length() - j, s.length());
          
          String b_s3 = lookupFirstChar(pinyin, paramInt3);
          if (b_s3.length() > 0)
          {
            // The row is the ending length minus one and the column is where the ending starts.
            // For s = "abc", j=3 writes "abc" at [2][0], j=2 writes "bc" at [1][1] and j=1 writes
            // "c" at [0][2].
            this.mainTable[(pinyin.length() - 1)][(s.length() - pinyin.length())].text = b_s3;
            this.mainTable[(pinyin.length() - 1)][(s.length() - pinyin.length())].code = this.queryResults[0].code;
            this.mainTable[(pinyin.length() - 1)][(s.length() - pinyin.length())].weight = this.queryResults[0].frequency;
          }
          else if (j == 1)
          {
            // An unmatched single character still gets a cell holding itself with weight 124, so
            // every column has a one-character entry.
            this.mainTable[(pinyin.length() - 1)][(s.length() - pinyin.length())].text = pinyin;
            this.mainTable[(pinyin.length() - 1)][(s.length() - pinyin.length())].code = pinyin;
            this.mainTable[(pinyin.length() - 1)][(s.length() - pinyin.length())].weight = 124;
          }
          else
          {
            // Longer unmatched endings are blanked and get noCost.
            this.mainTable[(pinyin.length() - 1)][(s.length() - pinyin.length())].text = "";
            this.mainTable[(pinyin.length() - 1)][(s.length() - pinyin.length())].code = "";
            this.mainTable[(pinyin.length() - 1)][(s.length() - pinyin.length())].weight = this.noCost;
          }
        }
      }
    }
  }
}
