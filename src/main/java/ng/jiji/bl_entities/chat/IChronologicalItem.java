/*
 * Each item must supply a raw date value; the id defaults to 0 unless overridden.
 */
package ng.jiji.bl_entities.chat;

public interface IChronologicalItem {

    default long getId() {
        return 0;
    }

    long getDateRaw();
}
