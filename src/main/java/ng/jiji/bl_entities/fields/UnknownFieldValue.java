/*
 * Minimal field value holding only an id and a name. It reports no count and is never popular or
 * checked by default.
 */
package ng.jiji.bl_entities.fields;

public class UnknownFieldValue implements IFieldValue {

    private final int id;
    private final String name;

    public UnknownFieldValue(int yearId, String year) {
        this.id = yearId;
        this.name = year;
    }

    /**
     * With only an id given, the name is an empty string rather than null.
     */
    public UnknownFieldValue(int yearId) {
        this.id = yearId;
        this.name = "";
    }

    /**
     * With only a name given, the id falls back to 0.
     */
    public UnknownFieldValue(String year) {
        this.id = 0;
        this.name = year;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean hasCount() {
        return false;
    }

    @Override
    public boolean isCheckedByDefault() {
        return false;
    }

    @Override
    public boolean isPopular() {
        return false;
    }

}
