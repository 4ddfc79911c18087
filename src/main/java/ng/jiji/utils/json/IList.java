package ng.jiji.utils.json;

public interface IList extends IReadableList {

    /** Appends the value; maps and lists are stored in their JSON form. */
    void add(Object value);
}
