/*
 * Caches details of the other user in a conversation about one advert, fresh for ten minutes from
 * lastUpdateDate. The constructor fills the user fields but not conversationStatus, which is set
 * only by setStatus or updateWithInfo. updateWithInfo merges another copy into this one and
 * reports whether anything changed. isExpired and setExpired read and move the same timestamp.
 */
package ng.jiji.bl_entities.chat;

import java.util.concurrent.TimeUnit;

import ng.jiji.utils.texts.Strings;

public class ConversationInfo {

    private static final long EXPIRE_TIME_MS = TimeUnit.MINUTES.toMillis(10);

    public int dbId = -1;
    public int advertId;
    public int userId;
    /**
     * Starts at 0, so a new instance reads as expired until a time is set.
     */
    public long lastUpdateDate = 0;

    private String userName;
    private String userAvatarUrl;
    private String userPhone;
    private String userStatus;
    private String conversationStatus;

    private String userResponseTimeColorState, userResponseTimeMessage;

    public ConversationInfo(
            int advertId,
            int userId,
            String userName,
            String userAvatarUrl,
            String userPhone,
            String userStatus,
            String userResponseTimeColorState,
            String userResponseTimeMessage) {
        this.advertId = advertId;
        this.userId = userId;
        this.userName = userName;
        this.userAvatarUrl = userAvatarUrl;
        this.userPhone = userPhone;
        this.userResponseTimeColorState = userResponseTimeColorState;
        this.userResponseTimeMessage = userResponseTimeMessage;
        this.userStatus = userStatus;
    }


    public boolean isExpired() {
        // With lastUpdateDate at T, the info stays fresh up to T plus 600000 ms and is expired
        // after that.
        return System.currentTimeMillis() > lastUpdateDate + EXPIRE_TIME_MS;
    }

    /**
     * Проставляем ложное время - больше двойного времени хранения
     */
    public void setExpired(){
        // With EXPIRE_TIME_MS at 600000, lastUpdateDate lands 1200000 ms before now.
        lastUpdateDate = System.currentTimeMillis() - EXPIRE_TIME_MS * 2;
    }

    /**
     * Если пользователь отвечает медленно - можем получить соответствующую пометку
     * {@link UserResponseTime}
     * */
    public boolean isUserReplySlow() {
        // Compares the stored code with the DEFAULT constant's string "default"; a null state
        // gives false.
        return UserResponseTime.DEFAULT.getType().equals(userResponseTimeColorState);
    }

    public boolean updateWithInfo(ConversationInfo info) {
        // dbId, advertId and userId are never merged.
        boolean changed = false;
        // Each text field is copied only when the incoming value is non-null and differs, so a
        // null in info never clears a stored value. The phone has no null guard, so
        // Strings.compare alone decides whether it is copied.
        if (info.userName != null && !info.userName.equals(userName)) {
            userName = info.userName;
            changed = true;
        }

        if (!Strings.compare(info.userPhone, userPhone)) {
            userPhone = info.userPhone;
            changed = true;
        }

        if (info.userAvatarUrl != null && !info.userAvatarUrl.equals(userAvatarUrl)) {
            userAvatarUrl = info.userAvatarUrl;
            changed = true;
        }
        if (info.userStatus != null && !info.userStatus.equals(userStatus)) {
            userStatus = info.userStatus;
            changed = true;
        }

        if (info.conversationStatus != null && !info.conversationStatus.equals(conversationStatus)) {
            conversationStatus = info.conversationStatus;
            changed = true;
        }

        if (info.userResponseTimeColorState != null
                && !info.userResponseTimeColorState.equals(userResponseTimeColorState)) {
            userResponseTimeColorState = info.userResponseTimeColorState;
            changed = true;
        }

        if (info.userResponseTimeMessage != null
                && !info.userResponseTimeMessage.equals(userResponseTimeMessage)) {
            userResponseTimeMessage = info.userResponseTimeMessage;
            changed = true;
        }

        // A different lastUpdateDate is copied and on its own makes the result true. When the
        // dates match, the result is whether any field changed: a new avatar alone gives true, and
        // nothing new gives false.
        if (lastUpdateDate != info.lastUpdateDate) {
            lastUpdateDate = info.lastUpdateDate;
        }
        else if (!changed) {
            return false;
        }
        return true;
    }

    public void setUserAvatarUrl(String url) {
        userAvatarUrl = url;
    }
    public void setUserName(String name) {
        userName = name;
    }
    public void setUserPhone(String phone) {
        userPhone = phone;
    }

    public String getUserPhone() {
        return userPhone;
    }
    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }
    public String getUserName() {
        return userName;
    }
    public String getUserStatus() {
        return userStatus;
    }
    public String getStatus() {
        return conversationStatus;
    }
    public void setStatus(String value) {
        conversationStatus = value;
    }
    /**
     * An empty string counts as no phone, the same as null.
     */
    public boolean hasUserPhone() {
        return userPhone != null && !userPhone.isEmpty();
    }

    /**
     * Одно из значений {@link UserResponseTime}
     */
    public String getUserResponseTimeColorState()  {
        return userResponseTimeColorState;
    }

    public String getUserResponseTimeMessage()  {
        return userResponseTimeMessage;
    }
}
