/*
 * Immutable base for ad attributes: a name, a value and an integer position, with helpers that
 * test whether name or value hold text; its constructors are package-private, so only this
 * package's subclasses create instances.
 */
package ng.jiji.bl_entities.ad.attributes;

public class AdItemAttribute {

    AdItemAttribute(final String name, final String value, final int position) {
        this.name = name;
        this.value = value;
        this.position = position;
    }

    AdItemAttribute(AdItemAttribute copy) {
        name = copy.name;
        value = copy.value;
        position = copy.position;
    }

    private final String name;
    private final String value;
    private final int position;


    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Null and "" both count as missing, while a blank such as " " counts as a name; hasValue
     * applies the same test to the value.
     */
    public boolean hasName() {
        return name != null && !name.isEmpty();
    }

    public boolean hasValue() {
        return value != null && !value.isEmpty();
    }
}
