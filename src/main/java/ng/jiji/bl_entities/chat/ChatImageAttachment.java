package ng.jiji.bl_entities.chat;

/**
 * An image attached to a chat message: the server id (0 or less until uploaded) and its path,
 * a URL or a local file.
 */
public class ChatImageAttachment {

    private long id;
    private final String path;

    public ChatImageAttachment(long id, String path) {
        this.id = id;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }
}
