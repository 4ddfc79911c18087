package ng.jiji.app.common.entities.adlist;

/**
 * Paging state of a lazily loaded list.
 */
public class ListInfo {

    public enum State {
        LOADING_DATA,
        CAN_FETCH_MORE,
        ERROR_BUT_CAN_FETCH_MORE,
        NO_MORE_DATA
    }
}
