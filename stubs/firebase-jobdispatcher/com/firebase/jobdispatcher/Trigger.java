/*
 * Stand-in for firebase-jobdispatcher (not served): when a job may run, in seconds from now.
 */
package com.firebase.jobdispatcher;

public final class Trigger {

    private Trigger() {}

    public static ExecutionWindowTrigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) {
            throw new IllegalArgumentException("bad window " + windowStart + ".." + windowEnd);
        }
        return new ExecutionWindowTrigger(windowStart, windowEnd);
    }

    public static final class ExecutionWindowTrigger {
        private final int windowStart;
        private final int windowEnd;

        ExecutionWindowTrigger(int windowStart, int windowEnd) {
            this.windowStart = windowStart;
            this.windowEnd = windowEnd;
        }

        public int getWindowStart() { return windowStart; }

        public int getWindowEnd() { return windowEnd; }
    }
}
