/*
 * Lists optional app features, each with a string key returned by getName.
 */
package ng.jiji.presentations;

public enum AppFeature {

    CHAT_VOICE_STICKER("chat_voice_sticker");

    private final String name;

    AppFeature(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
