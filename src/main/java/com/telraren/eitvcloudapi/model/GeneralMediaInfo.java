package com.telraren.eitvcloudapi.model;

import com.telraren.eitvcloudapi.model.quizzes.Question;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * The description of one media item (video, audio, embed, archive, page, event, quiz, playlist)
 * as the server lists it. It travels between screens in Intents.
 */
public class GeneralMediaInfo implements Serializable {
    /**
     * Field names are the JSON keys. Gson has no naming policy here, so renaming a field loses its
     * value.
     */
    public String id;
    public String collection;
    public String type;
    public String name;
    public String description;
    public String thumb_url;
    public String media_file_type;
    public String media_file_sub_type;
    public String media_type;
    public String url;
    public String start;
    public String security;
    /**
     * duration_in_seconds arrives as text, not as a number; parse it before any arithmetic.
     */
    public String duration_in_seconds;

    /** The qualities this media can be played or downloaded in. */
    public LinkedList<String> formats;

    public boolean tvod_enabled;
    public boolean tvod_user;
    public SubscriptionInfo tvod_subscription;
    /**
     * tvOdRentalPrice and tvOdPurchasePrice are camelCase, so the JSON keys must be spelled
     * exactly that way.
     */
    public TVODPrice tvOdRentalPrice;
    public TVODPrice tvOdPurchasePrice;
    public List<String> tvod_rental_payment_methods;
    public List<String> tvod_purchase_payment_methods;
    public String tvod_html_description;

    public boolean app_download;
    public boolean archive_download;
    public boolean rating_perm;
    public boolean vr360;
    public int num_audios;
    public int last_view_time;

    public boolean terminated;
    public boolean chat_perm;
    public boolean published;
    public boolean realtime;
    public boolean streaming;
    public boolean permanent;
    public boolean comment_perm;
    public boolean donation_enabled;
    /**
     * comments is a count. It is separate from comment_perm.
     */
    public int comments;

    /** Set by Playlist.markBlockedMedias(): true while a forced-order playlist keeps it locked. */
    public boolean playlist_blocked;

    /** A quiz's questions with the user's last answers; can_edit: sent answers may be changed. */
    public List<Question> questions;
    public boolean can_edit;
}
