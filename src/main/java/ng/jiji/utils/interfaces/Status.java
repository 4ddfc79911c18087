package ng.jiji.utils.interfaces;

/**
 * Outcome of a request. S_OK must stay first: its ordinal 0 is what handlers posting the ordinal
 * (e.g. the autocomplete tasks) read as success.
 */
public enum Status {
    S_OK,
    S_ERROR,
    S_NOT_FOUND,
    S_UNAUTHORIZED,
    S_USER_BLOCKED,
    S_USER_SUSPECTED
}
