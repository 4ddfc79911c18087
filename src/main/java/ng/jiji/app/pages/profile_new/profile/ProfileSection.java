/*
 * Lists the profile screen's rows; each constant's ordinal is used as the list view type.
 */
package ng.jiji.app.pages.profile_new.profile;

enum ProfileSection {
    MAKE_MONEY, ADVERTS, POTENTIAL_CLIENTS, DELIVERY, FEEDBACK, PERFORMANCE,
    INVITE_FRIENDS, NOTIFICATIONS, FOLLOWERS,
    PREMIUM, MY_BALANCE, MANAGERS_HELP, FAQ,
}
