/*
 * Maps each response-time level to the lowercase string code that ConversationInfo compares with
 * its stored color state.
 */
package ng.jiji.bl_entities.chat;

public enum UserResponseTime {
    DEFAULT("default"),
    MEDIUM("medium"),
    ACTIVE("active");

    private String type;

    UserResponseTime(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
