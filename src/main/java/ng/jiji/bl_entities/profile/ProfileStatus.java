package ng.jiji.bl_entities.profile;

/**
 * The user's account status, as the API's "status" key of the profile.
 */
public enum ProfileStatus {
    UNKNOWN("unknown"),
    ACTIVE("active"),
    UNREACHABLE("unreachable");

    private final String key;

    ProfileStatus(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
