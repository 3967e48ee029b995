/*
 * Holds app-wide constants with no state or logic. They cover activity request codes, dialog-state
 * and intent-extra keys, tracking field ids, mailbox ids, outbox operation kinds, attachment
 * types, media kinds, day spans in milliseconds, broadcast actions and user-type strings.
 */
package com.soldenor.aconexmobileandroid.utils;

public class Const {
    public static final int HANDLER_MESSAGE =1;
    /**
     * Request codes 501 to 509, together with 502 further down, are all distinct from each other
     * and from the AppPermissions codes 0 to 13, so a result can be matched to its request.
     */
    public static final int FRAGMENT_REQUEST_CODE = 501;
    public static final int MMF_REQUEST_CODE = 503;
    public static final int GALLERY_PICTURE_REQUEST_CODE = 504;
    public static final int GALLERY_AUDIO_REQUEST_CODE = 505;
    public static final int GALLERY_VIDEO_REQUEST_CODE = 506;
    public static final int EDITED_PICTURE_REQUEST_CODE = 507;
    public static final int SHARED_FILE_REQUEST_CODE = 508;
    public static final int PDF_MARKED_UP_REQUEST_CODE = 509;

    public static final String DISABLEALERT="DisableAlertClose";
    public static final String DILOGSHOWING="DialogShowing";
    public static final String DILOGINTIALIZED="DialogIntialized";
    public static final String DILOGDISMISSED="DialogDismissed";
    public static final String SHOWDIALOG="ShowDialog";

    public static final int REFRESH_DRAFT_MAIL_LIST = 502;

    public static final String BACK_PRESSED_FROM_TASK="back_from_task";
    public static final String DEFAULT_RESPONSE_DUEDATE_IDENTIFIER = "DefaultResponseDueDate";
    public static final String APP_RESUMED_TO_TASK="app_resumed_to_task";
    public static final String SHOULD_FINISH="finish_activity";

    public static final int TRACK_ORIENTATION = 1;
    public static final int TRACK_JOB_TITLE = 2;
    public static final int TRACK_PROJECT = 3;
    public static final int TRACK_ORGANIZATION = 4;
    public static final int TRACK_USER_ID = 5;

    /**
     * Mailbox ids run from 0 to 4, with the favourites box at -1 outside that range.
     */
    public static final int MAIL_INBOX = 0;
    public static final int MAIL_SENT = 1;
    public static final int MAIL_FAVOURITE_BOX = -1;
    public static final int MAIL_OUTBOX = 2;
    public static final int MAIL_WEB_DRAFT = 3;
    public static final int MAIL_MOBILE_DRAFT = 4;

    public static final int OUTBOX_NEW_MAIL = 101;
    public static final int OUTBOX_REPLY_MAIL = 102;
    public static final int OUTBOX_FORWARD_MAIL = 103;
    public static final String ATTACHMENT_TYPE_DOCUMENT = "DOCUMENT";
    public static final String ATTACHMENT_TYPE_MAIL = "MAIL";

    /**
     * Storage kinds for a mail or document: 0 for cached, 1 for favourite.
     */
    public static final int CACHE_MAIL_OR_DOC = 0;
    public static final int FAVORITE_MAIL_OR_DOC = 1;

    /**
     * FILES is 4, not 3, so these values cannot be derived from their order.
     */
    public static final int PICTURE = 0;
    public static final int VIDEO = 1;
    public static final int AUDIO = 2;
    public static final int FILES = 4;

    /**
     * An int holds at most 2,147,483,647 ms, about 24.8 days; 15 days is 1,296,000,000 and fits,
     * but a span of 25 days or more would overflow and needs a long.
     */
    public static final int MAX_7_DAYS_MILLISECONDS = 604800000; // 7*24*60*60*1000
    public static final int MAX_10_DAYS_MILLISECONDS = 864000000; // 10*24*60*60*1000
    public static final int MAX_15_DAYS_MILLISECONDS = 1296000000; // 15*24*60*60*1000

    /**
     * Each broadcast action string equals its constant's name, so senders and receivers must use
     * the same constant.
     */
    public static final String BROADCAST_PROJECT_CHANGE = "BROADCAST_PROJECT_CHANGE";
    public static final String BROADCAST_SHARED_FILE_SEND = "BROADCAST_SHARED_FILE_SEND";
    public static final String BROADCAST_OPEN_NOTIFICATION_LINK = "BROADCAST_OPEN_NOTIFICATION_LINK";

    /**
     * User-type values for SSO, basic and two-step-verification sign-in.
     */
    public static final String USER_TYPE_SSO = "user_sso";
    public static final String USER_TYPE_BASIC = "user_basic";
    public static final String USER_TYPE_2SV = "user_2sv";
}
