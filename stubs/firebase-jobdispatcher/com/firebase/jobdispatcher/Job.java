/*
 * Stand-in for firebase-jobdispatcher (not served): a job's description, built by Job.Builder.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job {

    private final Builder builder;

    private Job(Builder builder) {
        this.builder = builder;
    }

    String getTag() { return builder.tag; }
    Class<? extends JobService> getService() { return builder.service; }
    int getLifetime() { return builder.lifetime; }
    boolean isRecurring() { return builder.recurring; }
    boolean shouldReplaceCurrent() { return builder.replaceCurrent; }
    Trigger.ExecutionWindowTrigger getTrigger() { return builder.trigger; }
    int[] getConstraints() { return builder.constraints; }
    RetryStrategy getRetryStrategy() { return builder.retryStrategy; }
    Bundle getExtras() { return builder.extras; }

    public static final class Builder {
        private String tag;
        private Class<? extends JobService> service;
        private int lifetime = Lifetime.UNTIL_NEXT_BOOT;
        private boolean recurring;
        private boolean replaceCurrent;
        private Trigger.ExecutionWindowTrigger trigger = Trigger.executionWindow(0, 30);
        private int[] constraints = new int[0];
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private Bundle extras;

        Builder() {}

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setTrigger(Trigger.ExecutionWindowTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = constraints;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Job build() {
            if (tag == null || service == null) {
                throw new IllegalStateException("a job needs a tag and a service");
            }
            return new Job(this);
        }
    }
}
