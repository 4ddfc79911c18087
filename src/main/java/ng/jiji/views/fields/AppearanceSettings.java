/*
 * Holds display options for field views: compact layout, state highlighting and a background
 * color. NORMAL has all of them off. Builder sets options on one instance, and build returns that
 * same instance, so later builder calls still change it.
 */
package ng.jiji.views.fields;

public class AppearanceSettings {

    public static final AppearanceSettings NORMAL = new AppearanceSettings();

    private boolean isCompact = false;
    private boolean isStateHighlightable = false;
    private int backgroundColor = 0;


    private AppearanceSettings() {}


    public boolean isCompact() {
        return isCompact;
    }

    public boolean isStateHighlightable() {
        return isStateHighlightable;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean hasBackgroundColor() {
        // A color value of 0 counts as no background color.
        return backgroundColor != 0;
    }


    public static class Builder {

        private final AppearanceSettings settings = new AppearanceSettings();


        public Builder compact() {
            settings.isCompact = true;
            return this;
        }

        public Builder highlightState() {
            settings.isStateHighlightable = true;
            return this;
        }

        public Builder bgColor(int color) {
            settings.backgroundColor = color;
            return this;
        }


        public AppearanceSettings build() {
            return settings;
        }
    }
}
