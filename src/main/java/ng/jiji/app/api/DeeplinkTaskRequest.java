package ng.jiji.app.api;

/**
 * A deep link that runs a task (log in by a code, find an advert by its GUID, ...) instead of
 * opening a page. The task's argument is in extra (or extraData).
 */
public class DeeplinkTaskRequest extends PageRequest {

    public enum Type {
        RESEND_EMAIL,
        MAIL_FIRE_LINK,
        AUTO_LOGIN_BY_CODE,
        POSSIBLE_COMPANY_SUBDOMAIN,
        ADVERT_GUID,
        LOGOUT,
        LOGIN
    }

    private final Type type;

    public DeeplinkTaskRequest(Type type) {
        super(0, true);
        this.type = type;
    }

    public DeeplinkTaskRequest withExtra(String extra) {
        setExtra(extra);
        return this;
    }

    public Type getType() {
        return type;
    }
}
