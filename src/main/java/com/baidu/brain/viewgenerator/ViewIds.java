/*
 * Copies view id numbers from ResourceIds.IdRes into public static int fields of ViewIds, one
 * field for each IdRes constant referenced. Most names are converted from snake_case to camelCase,
 * and IdRes names that are already camelCase are copied unchanged. One field keeps its underscore.
 * Values are captured when the class is initialized, and because the fields are not final,
 * assigning one changes the value every later reader of ViewIds gets without touching IdRes.
 * Renaming or removing an IdRes constant stops this class from compiling until the matching line
 * is changed.
 */
package com.baidu.brain.viewgenerator;

import com.baidu.brain.ResourceIds;

/**
 * @ClassName: ViewIds
 * View ids
 */
public final class ViewIds {

    /**
     * The brain-prefixed block comes first. brain_mg_ad_layout_one_root maps to
     * brainMgAdLayoutOneRoot by capitalizing each word after the first and dropping the
     * underscores.
     */
    public static int brainMgAdLayoutOneRoot = ResourceIds.IdRes.brain_mg_ad_layout_one_root;

    /**
     * The name follows brian_ad_image letter for letter, so a search for brainAd will not find
     * this field. If either spelling is renamed, keep the field name and the IdRes name in step.
     */
    public static int brianAdImage = ResourceIds.IdRes.brian_ad_image;

    public static int brainMgAdEventImg = ResourceIds.IdRes.brain_mg_ad_event_img;

    public static int brainMgAdEventLayout = ResourceIds.IdRes.brain_mg_ad_event_layout;

    public static int brainMgAdAppContent = ResourceIds.IdRes.brain_mg_ad_app_content;

    public static int brainMgAdAppDownload = ResourceIds.IdRes.brain_mg_ad_app_download;

    public static int brainMgAdAppCon = ResourceIds.IdRes.brain_mg_ad_app_con;

    public static int brainFunTitle = ResourceIds.IdRes.brain_fun_title;

    public static int brainFunIcon = ResourceIds.IdRes.brain_fun_icon;

    public static int brainFunDes = ResourceIds.IdRes.brain_fun_des;

    public static int brainFunDownloadContent = ResourceIds.IdRes.brain_fun_download_content;

    public static int brainFunDownloadBtn = ResourceIds.IdRes.brain_fun_download_btn;

    public static int brainEventDownloadContent = ResourceIds.IdRes.brain_event_download_content;

    public static int brainEventImg = ResourceIds.IdRes.brain_event_img;

    /**
     * brainEventImg and brainEventImgDefault are two fields read from two separate IdRes
     * constants. The Default suffix does not make one fall back to the other.
     */
    public static int brainEventImgDefault = ResourceIds.IdRes.brain_event_img_default;

    public static int ckGenadAdIcon = ResourceIds.IdRes.ck_genad_ad_icon;

    public static int ckGenadAdImg = ResourceIds.IdRes.ck_genad_ad_img;

    public static int ckGenadAdTitle = ResourceIds.IdRes.ck_genad_ad_title;

    public static int ckGenadAdDes = ResourceIds.IdRes.ck_genad_ad_des;

    public static int ckGenadAdDownloadBtn = ResourceIds.IdRes.ck_genad_ad_download_btn;

    public static int brainCkAdDesLayout = ResourceIds.IdRes.brain_ck_ad_des_layout;

    /**
     * The IdRes names in this group spell cK with a capital K, as in brain_cK_ad_app_title, and
     * the field names change it to Ck. As a result, brainCkAdAppTitle and brainCkAdDesLayout look
     * alike even though their sources differ in case.
     */
    public static int brainCkAdAppTitle = ResourceIds.IdRes.brain_cK_ad_app_title;

    public static int brainCkAdAppDesCount = ResourceIds.IdRes.brain_cK_ad_app_des_count;

    public static int brainCkAdAppDesWord = ResourceIds.IdRes.brain_cK_ad_app_des_word;

    public static int brainCkAdAppActionBtn = ResourceIds.IdRes.brain_cK_ad_app_action_btn;

    public static int brainCkFunIcon = ResourceIds.IdRes.brain_ck_fun_icon;

    public static int brainCkEventDesView = ResourceIds.IdRes.brain_ck_event_des_view;

    public static int brainCkEventActionLayout = ResourceIds.IdRes.brain_ck_event_action_layout;

    public static int brainCkEventImg = ResourceIds.IdRes.brain_ck_event_img;

    /**
     * Unlike every other field here, float_id keeps the IdRes name as it stands instead of
     * becoming floatId, so code must refer to ViewIds.float_id.
     */
    public static int float_id = ResourceIds.IdRes.float_id;

    public static int appTitle = ResourceIds.IdRes.app_title;

    public static int appDes = ResourceIds.IdRes.app_des;

    public static int brainAdAppDescription = ResourceIds.IdRes.brain_ad_app_description;

    public static int brainAdAppTitle = ResourceIds.IdRes.brain_ad_app_title;

    public static int brainAdAppRateImg = ResourceIds.IdRes.brain_ad_app_rate_img;

    public static int brainAdAppRateBarTxt = ResourceIds.IdRes.brain_ad_app_rate_bar_txt;

    public static int brainAdDownloadContent = ResourceIds.IdRes.brain_ad_download_content;

    public static int brainAdDownloadBtn = ResourceIds.IdRes.brain_ad_download_btn;

    public static int brainAdIcon = ResourceIds.IdRes.brain_ad_icon;

    /**
     * A trailing digit stays part of the name, as in action0. From this entry on, the ids are
     * mostly unprefixed words.
     */
    public static int action0 = ResourceIds.IdRes.action0;

    public static int actionBar = ResourceIds.IdRes.action_bar;

    public static int actionBarActivityContent = ResourceIds.IdRes.action_bar_activity_content;

    public static int actionBarContainer = ResourceIds.IdRes.action_bar_container;

    public static int actionBarRoot = ResourceIds.IdRes.action_bar_root;

    public static int actionBarSpinner = ResourceIds.IdRes.action_bar_spinner;

    public static int actionBarSubtitle = ResourceIds.IdRes.action_bar_subtitle;

    public static int actionBarTitle = ResourceIds.IdRes.action_bar_title;

    public static int actionContextBar = ResourceIds.IdRes.action_context_bar;

    public static int actionDivider = ResourceIds.IdRes.action_divider;

    public static int actionMenuDivider = ResourceIds.IdRes.action_menu_divider;

    public static int actionMenuPresenter = ResourceIds.IdRes.action_menu_presenter;

    public static int actionModeBar = ResourceIds.IdRes.action_mode_bar;

    public static int actionModeBarStub = ResourceIds.IdRes.action_mode_bar_stub;

    public static int actionModeCloseButton = ResourceIds.IdRes.action_mode_close_button;

    public static int activityChooserViewContent = ResourceIds.IdRes.activity_chooser_view_content;

    /**
     * IdRes names that are already camelCase, such as alertTitle, buttonPanel and
     * collapseActionView, are copied without change. Snake_case names such as cancel_action are
     * converted to camelCase.
     */
    public static int alertTitle = ResourceIds.IdRes.alertTitle;

    /**
     * Entries such as always, beginning, none and never are ordinary ids taken from IdRes. Each is
     * still an independent int field, even though its name reads like a keyword.
     */
    public static int always = ResourceIds.IdRes.always;

    public static int beginning = ResourceIds.IdRes.beginning;

    public static int buttonPanel = ResourceIds.IdRes.buttonPanel;

    public static int cancelAction = ResourceIds.IdRes.cancel_action;

    public static int checkbox = ResourceIds.IdRes.checkbox;

    public static int chronometer = ResourceIds.IdRes.chronometer;

    public static int collapseActionView = ResourceIds.IdRes.collapseActionView;

    public static int contentPanel = ResourceIds.IdRes.contentPanel;

    public static int contentViewImage = ResourceIds.IdRes.content_view_image;

    public static int contentViewProgress = ResourceIds.IdRes.content_view_progress;

    public static int contentViewText1 = ResourceIds.IdRes.content_view_text1;

    public static int custom = ResourceIds.IdRes.custom;

    public static int customPanel = ResourceIds.IdRes.customPanel;

    public static int defaultActivityButton = ResourceIds.IdRes.default_activity_button;

    public static int disableHome = ResourceIds.IdRes.disableHome;

    public static int editQuery = ResourceIds.IdRes.edit_query;

    public static int end = ResourceIds.IdRes.end;

    public static int endPadder = ResourceIds.IdRes.end_padder;

    public static int expandActivitiesButton = ResourceIds.IdRes.expand_activities_button;

    public static int expandedMenu = ResourceIds.IdRes.expanded_menu;

    public static int home = ResourceIds.IdRes.home;

    public static int homeAsUp = ResourceIds.IdRes.homeAsUp;

    public static int icon = ResourceIds.IdRes.icon;

    public static int ifRoom = ResourceIds.IdRes.ifRoom;

    public static int image = ResourceIds.IdRes.image;

    public static int none = ResourceIds.IdRes.none;

    public static int normal = ResourceIds.IdRes.normal;

    public static int parentPanel = ResourceIds.IdRes.parentPanel;

    public static int progressCircular = ResourceIds.IdRes.progress_circular;

    public static int progressHorizontal = ResourceIds.IdRes.progress_horizontal;

    public static int radio = ResourceIds.IdRes.radio;

    public static int screen = ResourceIds.IdRes.screen;

    public static int scrollIndicatorDown = ResourceIds.IdRes.scrollIndicatorDown;

    public static int scrollIndicatorUp = ResourceIds.IdRes.scrollIndicatorUp;

    public static int scrollView = ResourceIds.IdRes.scrollView;

    public static int searchBadge = ResourceIds.IdRes.search_badge;

    public static int searchBar = ResourceIds.IdRes.search_bar;

    public static int searchButton = ResourceIds.IdRes.search_button;

    public static int searchCloseBtn = ResourceIds.IdRes.search_close_btn;

    public static int searchEditFrame = ResourceIds.IdRes.search_edit_frame;

    public static int searchGoBtn = ResourceIds.IdRes.search_go_btn;

    public static int searchMagIcon = ResourceIds.IdRes.search_mag_icon;

    public static int searchPlate = ResourceIds.IdRes.search_plate;

    public static int searchSrcText = ResourceIds.IdRes.search_src_text;

    public static int searchVoiceBtn = ResourceIds.IdRes.search_voice_btn;

    public static int selectDialogListview = ResourceIds.IdRes.select_dialog_listview;

    public static int shortcut = ResourceIds.IdRes.shortcut;

    public static int showCustom = ResourceIds.IdRes.showCustom;

    public static int showHome = ResourceIds.IdRes.showHome;

    public static int showTitle = ResourceIds.IdRes.showTitle;

    public static int spacer = ResourceIds.IdRes.spacer;

    public static int splitActionBar = ResourceIds.IdRes.split_action_bar;

    public static int submitArea = ResourceIds.IdRes.submit_area;

    public static int tabMode = ResourceIds.IdRes.tabMode;

    public static int textSpacerNoButtons = ResourceIds.IdRes.textSpacerNoButtons;

    public static int topPanel = ResourceIds.IdRes.topPanel;

    public static int up = ResourceIds.IdRes.up;

    public static int useLogo = ResourceIds.IdRes.useLogo;

    public static int withText = ResourceIds.IdRes.withText;

    /**
     * listMode follows withText rather than sitting beside tabMode. Order carries no meaning in
     * this class, so new entries can go anywhere.
     */
    public static int listMode = ResourceIds.IdRes.listMode;

    public static int listItem = ResourceIds.IdRes.list_item;

    public static int text = ResourceIds.IdRes.text;

    public static int text2 = ResourceIds.IdRes.text2;

    public static int time = ResourceIds.IdRes.time;

    public static int title = ResourceIds.IdRes.title;

    public static int titleTemplate = ResourceIds.IdRes.title_template;

    public static int wrapContent = ResourceIds.IdRes.wrap_content;

    public static int middle = ResourceIds.IdRes.middle;

    public static int line1 = ResourceIds.IdRes.line1;

    public static int line3 = ResourceIds.IdRes.line3;

    public static int info = ResourceIds.IdRes.info;

    /**
     * multiply needs no conversion. The following src_atop, src_over and src_in become srcAtop,
     * srcOver and srcIn by the usual rule.
     */
    public static int multiply = ResourceIds.IdRes.multiply;

    public static int srcAtop = ResourceIds.IdRes.src_atop;

    public static int srcOver = ResourceIds.IdRes.src_over;

    public static int srcIn = ResourceIds.IdRes.src_in;

    public static int decorContentParent = ResourceIds.IdRes.decor_content_parent;

    public static int never = ResourceIds.IdRes.never;

    public static int statusBarLatestEventContent = ResourceIds.IdRes.status_bar_latest_event_content;

    /**
     * This is the final view id. media_actions maps to mediaActions like the other converted
     * names, and any new IdRes constant needs its own line here before callers can reach it
     * through ViewIds.
     */
    public static int mediaActions = ResourceIds.IdRes.media_actions;

}
