/*
 * Stand-in for firebase-jobdispatcher (not served): how a failed job is retried (seconds).
 */
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    static final int RETRY_POLICY_EXPONENTIAL = 1;
    static final int RETRY_POLICY_LINEAR = 2;

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(RETRY_POLICY_EXPONENTIAL, 30);
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy(RETRY_POLICY_LINEAR, 30);

    private final int policy;
    private final int initialBackoff;

    private RetryStrategy(int policy, int initialBackoff) {
        this.policy = policy;
        this.initialBackoff = initialBackoff;
    }

    int getPolicy() { return policy; }

    int getInitialBackoff() { return initialBackoff; }
}
