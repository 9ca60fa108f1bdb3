/*
 * Four public boolean flags that all start false; the package-private constructor ignores its byte
 * argument and delegates to the private one.
 */
package com.baidu.permission;

final class StateFlags {
    public boolean ready;
    public boolean running;
    public boolean cancelled;
    public boolean stopped;

    private StateFlags() {
        this.ready = false;
        this.running = false;
        this.cancelled = false;
        this.stopped = false;
    }

    StateFlags(byte unused) {
        this();
    }
}
