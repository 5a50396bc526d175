package com.telraren.eitvcloudapi.model.instance;

import java.util.List;

/**
 * The settings of an instance: its look, which features are on, and how it names its content.
 */
public class InstanceInfo {
    /**
     * Field names are the server's JSON keys. Gson maps them as written, so a rename silently
     * loses that setting.
     */
    public String language;
    public String domain;
    public String login_username_title;
    public String login_password_title;
    public String ga_tracking_id;
    public String subscription_type;
    public String subscription_currency_symbol;
    public String app_download_resolution;
    /** Days a download stays playable. */
    public int app_download_expiration;

    public String color_header_bg;
    public String color_header_font;
    public String color_body_bg;
    public String color_body_font;
    public String color_primary_bg;
    public String color_primary_font;

    public boolean app_login_screen;
    public boolean menu_customization;
    public boolean facebook_login;
    public boolean google_login;
    public boolean apple_login;
    public boolean user_create_public;
    public boolean app_login_code;
    public boolean tvod_enabled;
    public boolean donation_enabled;
    public boolean subscription_enabled;
    public boolean app_download;
    public boolean subchannel_navigation;
    public boolean player_progress;
    public boolean chromecast_enabled;
    public boolean app_search_category;
    public boolean app_search_channel;
    public boolean achievement_certificate;
    public boolean achievement_enabled;
    public boolean achievement_display_leaderboard;

    public boolean player_watermark;
    public int player_watermark_show;
    public int player_watermark_hide;

    /** The quiz a user answers before cancelling a subscription; null when there is none. */
    public CancellationQuiz cancellation_quiz;

    /**
     * Each TypeInfo is null when the instance sends no name for that kind.
     */
    public TypeInfo categoryInfo;
    public TypeInfo channelInfo;
    public TypeInfo audioInfo;
    public TypeInfo embedInfo;
    public TypeInfo videoInfo;
    public TypeInfo playlistInfo;
    public TypeInfo eventInfo;
    public TypeInfo achievementInfo;
    public TypeInfo leaderboardInfo;
    public TypeInfo userGroupInfo;
    public TypeInfo tvodInfo;
    public TypeInfo donationInfo;

    /** The customized menu (used when menu_customization is on). */
    public List<MenuItem> menu_items;

    /** The version code of the newest Android app published for this instance; 0 when unknown. */
    public int app_android_version;

    /**
     * Only the quiz's id is mapped.
     */
    public static class CancellationQuiz {
        public String id;
    }

    /**
     * Only enabled is mapped for each entry; Gson drops the item's other keys.
     */
    public static class MenuItem {
        public boolean enabled;
    }

    /**
     * Whether the customized menu has at least one enabled item, i.e. something to show without
     * logging in.
     */
    public boolean haveAvailableMenuItems() {
        // A missing menu list counts as nothing to show.
        if (menu_items != null) {
            for (MenuItem item : menu_items) {
                if (item.enabled)
                    return true;
            }
        }
        return false;
    }

    /**
     * Whether a newer app than the given version code is published for this instance.
     */
    public boolean isAppOutOfDate(int versionCode) {
        // Example: with 57 published, 56 installed is out of date and 57 installed is not. With 0
        // (unknown), no positive version code is ever out of date.
        return app_android_version > versionCode;
    }
}
