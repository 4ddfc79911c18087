/*
 * Supplies the default contact buttons for ad and job screens, built from shared static AdButton
 * instances, so every call returns the same button objects in a fixed order. Lists from
 * Arrays.asList are fixed-size and those from singletonList are immutable, so callers must copy a
 * list before changing it.
 */
package ng.jiji.app.managers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ng.jiji.bl_entities.ad.contact_buttons.AdButton;
import ng.jiji.bl_entities.ad.contact_buttons.AdButtonType;

public class BaseContactButtonsManager {
    private static final AdButton TOP_AD = new AdButton(AdButtonType.TOP_AD);

    private static final AdButton VIEW_JOB_DETAILS = new AdButton(AdButtonType.VIEW_JOB_DETAILS);

    private static final AdButton APPLY = new AdButton(AdButtonType.APPLY);
    private static final AdButton LOGIN_TO_APPLY = new AdButton(AdButtonType.LOGIN_TO_APPLY);

    private static final AdButton SHOW_PHONE = new AdButton(AdButtonType.SHOW_PHONE);
    private static final AdButton MAKE_OFFER = new AdButton(AdButtonType.MAKE_OFFER);
    private static final AdButton CHAT = new AdButton(AdButtonType.CHAT);

    private static final AdButton SHOW_SIMILAR = new AdButton(AdButtonType.SHOW_SIMILAR);

    public static List<AdButton> getDefaultButtonTypesForAdsList(int adIndex) {
        return Arrays.asList(CHAT, SHOW_PHONE);
    }

    public static AdButton getDefaultTopAdButton() {
        return TOP_AD;
    }

    public static List<AdButton> getDefaultButtonTypesForJobsList() {
        return Arrays.asList(VIEW_JOB_DETAILS, APPLY);
    }

    public static List<AdButton> getDefaultButtonTypesForJobAdvert(
            boolean isProfileAvailable
    ) {
        // Without a profile, only a login-to-apply button is shown; with one, apply comes before
        // show phone.
        return isProfileAvailable
                ? Arrays.asList(APPLY, SHOW_PHONE)
                : Collections.singletonList(LOGIN_TO_APPLY);
    }

    public static List<AdButton> getDefaultButtonTypesForAdvert(boolean hasMessages) {
        // hasMessages swaps chat for make offer in the first slot; show phone is always second.
        return Arrays.asList(hasMessages ? MAKE_OFFER : CHAT, SHOW_PHONE);
    }

    public static List<AdButton> getDefaultButtonTypesForSoldAds() {
        return Collections.singletonList(SHOW_SIMILAR);
    }
}
