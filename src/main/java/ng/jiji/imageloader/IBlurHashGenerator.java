/*
 * Contract for producing a blur hash string from a given seed.
 */
package ng.jiji.imageloader;

public interface IBlurHashGenerator {
    String generateNextBlur(String seed);
}
