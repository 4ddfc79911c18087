package ng.jiji.app.pages.auth;

/**
 * The fields of the sign-in and sign-up forms, each with the name its value is sent under.
 * The login endpoint takes an e-mail address or a phone number under "email".
 */
public enum ProfileFieldType {
    EMAIL("email"),
    PASSWORD("password"),
    FIRST_NAME("first_name"),
    LAST_NAME("last_name"),
    PHONE("phone"),
    USER_LOGIN("email");

    private final String fieldName;

    ProfileFieldType(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
