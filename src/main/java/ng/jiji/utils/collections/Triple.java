package ng.jiji.utils.collections;

/**
 * Three values kept together.
 */
public class Triple<A, B, C> {

    public final A left;
    public final B middle;
    public final C right;

    public Triple(A left, B middle, C right) {
        this.left = left;
        this.middle = middle;
        this.right = right;
    }

    public static <A, B, C> Triple<A, B, C> of(A left, B middle, C right) {
        return new Triple<>(left, middle, right);
    }
}
