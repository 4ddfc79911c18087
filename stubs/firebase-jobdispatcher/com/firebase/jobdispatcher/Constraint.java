/*
 * Stand-in for firebase-jobdispatcher (not served): the job constraint the app uses.
 */
package com.firebase.jobdispatcher;

public final class Constraint {
    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {}
}
