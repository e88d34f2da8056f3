/*
 * Exposes layout resource numbers from ResourceIds.LayoutRes as camel-case static int fields, with
 * snake_case resource names turned into camelCase field names. Each field is set once from its
 * LayoutRes constant during class initialization. The fields stay public and assignable, so a
 * write here is seen by later readers of LayoutIds but never reaches LayoutRes, and renaming a
 * LayoutRes constant breaks compilation of the matching line.
 */
package com.baidu.brain.viewgenerator;

import com.baidu.brain.ResourceIds;

/**
 * @ClassName: LayoutIds
 * Layout ids
 */
public final class LayoutIds {

    /**
     * Entries are not sorted by name: abc, select_dialog, notification and support layouts are
     * interleaved. Look up a field by searching for its name rather than relying on its position
     * in the file.
     */
    public static int abcScreenSimpleOverlayActionMode = ResourceIds.LayoutRes.abc_screen_simple_overlay_action_mode;

    public static int selectDialogMultichoiceMaterial = ResourceIds.LayoutRes.select_dialog_multichoice_material;

    public static int notificationMediaAction = ResourceIds.LayoutRes.notification_media_action;

    public static int abcAlertDialogButtonBarMaterial = ResourceIds.LayoutRes.abc_alert_dialog_button_bar_material;

    public static int abcActionModeBar = ResourceIds.LayoutRes.abc_action_mode_bar;

    public static int abcScreenSimple = ResourceIds.LayoutRes.abc_screen_simple;

    public static int abcActionMenuItemLayout = ResourceIds.LayoutRes.abc_action_menu_item_layout;

    public static int abcActionBarUpContainer = ResourceIds.LayoutRes.abc_action_bar_up_container;

    public static int abcExpandedMenuLayout = ResourceIds.LayoutRes.abc_expanded_menu_layout;

    public static int abcActionBarTitleItem = ResourceIds.LayoutRes.abc_action_bar_title_item;

    public static int abcListMenuItemIcon = ResourceIds.LayoutRes.abc_list_menu_item_icon;

    public static int abcPopupMenuItemLayout = ResourceIds.LayoutRes.abc_popup_menu_item_layout;

    public static int abcActivityChooserViewListItem = ResourceIds.LayoutRes.abc_activity_chooser_view_list_item;

    public static int abcAlertDialogMaterial = ResourceIds.LayoutRes.abc_alert_dialog_material;

    public static int abcDialogTitleMaterial = ResourceIds.LayoutRes.abc_dialog_title_material;

    public static int abcActionBarViewListNavLayout = ResourceIds.LayoutRes.abc_action_bar_view_list_nav_layout;

    public static int abcListMenuItemCheckbox = ResourceIds.LayoutRes.abc_list_menu_item_checkbox;

    public static int abcActionModeCloseItemMaterial = ResourceIds.LayoutRes.abc_action_mode_close_item_material;

    public static int abcListMenuItemLayout = ResourceIds.LayoutRes.abc_list_menu_item_layout;

    public static int abcSelectDialogMaterial = ResourceIds.LayoutRes.abc_select_dialog_material;

    public static int selectDialogSinglechoiceMaterial = ResourceIds.LayoutRes.select_dialog_singlechoice_material;

    public static int supportSimpleSpinnerDropdownItem = ResourceIds.LayoutRes.support_simple_spinner_dropdown_item;

    public static int abcScreenToolbar = ResourceIds.LayoutRes.abc_screen_toolbar;

    public static int abcActivityChooserView = ResourceIds.LayoutRes.abc_activity_chooser_view;

    public static int abcSearchView = ResourceIds.LayoutRes.abc_search_view;

    public static int notificationTemplateMedia = ResourceIds.LayoutRes.notification_template_media;

    public static int abcScreenContentInclude = ResourceIds.LayoutRes.abc_screen_content_include;

    public static int abcListMenuItemRadio = ResourceIds.LayoutRes.abc_list_menu_item_radio;

    public static int notificationMediaCancelAction = ResourceIds.LayoutRes.notification_media_cancel_action;

    public static int selectDialogItemMaterial = ResourceIds.LayoutRes.select_dialog_item_material;

    public static int notificationTemplatePartTime = ResourceIds.LayoutRes.notification_template_part_time;

    /**
     * A word that starts with a digit is joined as it stands, because it has no letter to
     * capitalize. So abc_search_dropdown_item_icons_2line becomes abcSearchDropdownItemIcons2line.
     */
    public static int abcSearchDropdownItemIcons2line = ResourceIds.LayoutRes.abc_search_dropdown_item_icons_2line;

    public static int notificationTemplatePartChronometer = ResourceIds.LayoutRes.notification_template_part_chronometer;

    public static int notificationTemplateBigMediaNarrow = ResourceIds.LayoutRes.notification_template_big_media_narrow;

    public static int notificationTemplateLines = ResourceIds.LayoutRes.notification_template_lines;

    public static int notificationTemplateBigMedia = ResourceIds.LayoutRes.notification_template_big_media;

    public static int abcActionMenuLayout = ResourceIds.LayoutRes.abc_action_menu_layout;

    /**
     * The mg, ck and du entries below hold the prefixed layouts. Names such as ckGenadLayout and
     * ckFunctionLayoutThree follow ck_genad_layout and ck_function_layout_three word for word,
     * including the spelled-out Three.
     */
    public static int mgEventLayout = ResourceIds.LayoutRes.mg_event_layout;

    public static int mgFuncLayout = ResourceIds.LayoutRes.mg_func_layout;

    public static int ckEventLayout = ResourceIds.LayoutRes.ck_event_layout;

    public static int ckFunctionLayout = ResourceIds.LayoutRes.ck_function_layout;

    public static int ckGenadLayout = ResourceIds.LayoutRes.ck_genad_layout;

    public static int ckFunctionLayoutThree = ResourceIds.LayoutRes.ck_function_layout_three;

    public static int commonDefaultImg = ResourceIds.LayoutRes.common_default_img;

    public static int duFunctionLayout = ResourceIds.LayoutRes.du_function_layout;

    public static int duEventLayout = ResourceIds.LayoutRes.du_event_layout;

    public static int duGenadLayout = ResourceIds.LayoutRes.du_genad_layout;

    public static int downloadNotificationLayout = ResourceIds.LayoutRes.download_notification_layout;

    /**
     * float_layout maps to floatLayout here, while the related view id in ViewIds keeps the name
     * float_id unchanged. When searching for it, check both forms of the word.
     */
    public static int floatLayout = ResourceIds.LayoutRes.float_layout;

}
