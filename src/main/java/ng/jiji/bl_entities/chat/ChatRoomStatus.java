/*
 * A plain enum of three chat room states, with no data or behavior.
 */
package ng.jiji.bl_entities.chat;

public enum ChatRoomStatus {
    ACTIVE,
    ARCHIVE,
    SPAM
}
