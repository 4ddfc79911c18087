package ng.jiji.app.pages.settings.toggle_notifications;

import ng.jiji.app.R;

/**
 * Kinds of notification settings. The push kinds are kept on the device under their slug (the keys
 * NotificationSettings migrates); EMAIL and SMS stand for the server's settings, whose slugs come
 * with each entry.
 */
public enum NotificationType {
    RECOMMENDATIONS("notify_hot_deals", R.string.notification_type_recommendations),
    MESSAGES("notify_chat", R.string.notification_type_messages),
    MY_ADS("notify_my_ads", R.string.notification_type_my_ads),
    PREMIUM_SERVICES("notify_premium", R.string.notification_type_premium_services),
    JOBS("notify_jobs", R.string.notification_type_jobs),
    DISCOUNTS("notify_discounts", R.string.notification_type_discounts),
    EMAIL("email", R.string.notification_type_email),
    SMS("sms_info", R.string.notification_type_sms);

    final String slug;
    final int defaultTitleId;

    NotificationType(String slug, int defaultTitleId) {
        this.slug = slug;
        this.defaultTitleId = defaultTitleId;
    }

    public String getSlug() {
        return slug;
    }
}
