/*
 * Lists message delivery states, each with the slug it uses in JSON. parse maps a slug back to its
 * state and returns the caller's fallback for null or unknown text. INITIAL's empty slug has no
 * case, so it also falls back.
 */
package ng.jiji.bl_entities.chat;

public enum ChatMessageStatus {
    INITIAL(""),
    SENDING("prepared"),
    DELIVERED("new"),
    SEEN("seen"),
    ERROR("error");

    private final String slug;

    ChatMessageStatus(String slug) {
        this.slug = slug;
    }

    public String getName() {
        return slug;
    }

    public static ChatMessageStatus parse(String slug, ChatMessageStatus fallback) {
        if (slug == null) {
            return fallback;
        }
        switch (slug) {
            case "seen":
                return SEEN;
            case "new":
                return DELIVERED;
            case "prepared":
                return SENDING;
            case "error":
                return ERROR;
            default:
                return fallback;
        }
    }
}
