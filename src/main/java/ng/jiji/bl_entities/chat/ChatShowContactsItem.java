/*
 * A chat list entry holding a text and the inherited raw date, both set at construction.
 */
package ng.jiji.bl_entities.chat;

public class ChatShowContactsItem extends BaseChatItem {

    private String text;

    public ChatShowContactsItem(long dateRaw, String text) {
        this.dateRaw = dateRaw;
        this.text = text;
    }

    public String getText() {
        return text;
    }


}
