/*
 * Immutable chronological item that carries only a raw date, set once at construction.
 */
package ng.jiji.bl_entities.chat;

public class ChatDateItem implements IChronologicalItem {

    private final long dateRaw;

    public ChatDateItem(long dateRaw) {
        this.dateRaw = dateRaw;
    }

    @Override
    public long getDateRaw() {
        return dateRaw;
    }
}
