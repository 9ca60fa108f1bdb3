/*
 * Holds hit and miss counts, a timestamp, and interval and period values that start at one.
 */
package com.dalsalix.softkeyboard;

import java.sql.Timestamp;

public final class InputStats {
    public int hits = 0;
    public long interval = 1;
    public int misses = 0;
    public long period = 1;
    Timestamp timestamp;

    InputStats() {}
}
