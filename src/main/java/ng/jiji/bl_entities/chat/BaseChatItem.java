/*
 * Chronological chat item whose identity is its raw date alone: any two instances of this class or
 * its subclasses are equal when getDateRaw matches.
 */
package ng.jiji.bl_entities.chat;

public class BaseChatItem implements IChronologicalItem  {

    long dateRaw;

    BaseChatItem() {

    }

    @Override
    public long getDateRaw() {
        return this.dateRaw;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseChatItem)) return false;

        BaseChatItem that = (BaseChatItem) o;

        return this.getDateRaw() == that.getDateRaw();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit date into an int by XOR-ing its high and low halves.
        return (int)(getDateRaw() ^ (getDateRaw() >>> 32));
    }
}
