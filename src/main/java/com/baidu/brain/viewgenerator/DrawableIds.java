/*
 * Republishes drawable resource numbers from ResourceIds.DrawableRes as camel-case static int
 * fields, so callers read DrawableIds.x instead of the nested resource class. Every field is set
 * by copying one DrawableRes constant when the class is first initialized, in declaration order,
 * and no other code runs here. The fields are public and not final, so code that assigns to one
 * changes what every later reader of DrawableIds sees, while the DrawableRes value it came from
 * stays as it was. Renaming or removing a DrawableRes constant stops the matching line here from
 * compiling.
 */
package com.baidu.brain.viewgenerator;

import com.baidu.brain.ResourceIds;

/**
 * @ClassName: DrawableIds
 * Drawable ids
 */
public final class DrawableIds {

    /**
     * Names follow a fixed mapping: the underscore-separated words of the DrawableRes name are
     * joined, with each word after the first capitalized, so ck_common_ico_ad becomes
     * ckCommonIcoAd. Keep this mapping when adding entries so that a field can be found from its
     * resource name.
     */
    public static int ckCommonIcoAd = ResourceIds.DrawableRes.ck_common_ico_ad;

    /**
     * Numeric parts are appended unchanged, so ck_common_ico_ad_22 becomes ckCommonIcoAd22. This
     * field and ckCommonIcoAd above read two different DrawableRes constants and hold two
     * independent values.
     */
    public static int ckCommonIcoAd22 = ResourceIds.DrawableRes.ck_common_ico_ad_22;

    public static int ckCommonIcoNologo36 = ResourceIds.DrawableRes.ck_common_ico_nologo_36;

    public static int ckCircleIconBkShape = ResourceIds.DrawableRes.ck_circle_icon_bk_shape;

    public static int ckBtnClickSelector = ResourceIds.DrawableRes.ck_btn_click_selector;

    public static int ckBtnBackgroundShape = ResourceIds.DrawableRes.ck_btn_background_shape;

    public static int ckBtnFontSelector = ResourceIds.DrawableRes.ck_btn_font_selector;

    public static int ckBtnPressedShape = ResourceIds.DrawableRes.ck_btn_pressed_shape;

    /**
     * The mg-prefixed pair reuses the button selector names of the ck entries above but reads its
     * own DrawableRes constants, so changing an entry under one prefix leaves the other prefix's
     * entries untouched.
     */
    public static int mgBtnClickSelector = ResourceIds.DrawableRes.mg_btn_click_selector;

    public static int mgBtnFontSelector = ResourceIds.DrawableRes.mg_btn_font_selector;

    /**
     * The du-prefixed block repeats a name pattern seen in ckCircleIconBkShape under its own
     * prefix and resource. Like every field here, it holds whatever int DrawableRes supplied when
     * this class was initialized.
     */
    public static int duCircleIconBkShape = ResourceIds.DrawableRes.du_circle_icon_bk_shape;

    public static int duGreenButtonSelector = ResourceIds.DrawableRes.du_green_button_selector;

    public static int duButtonPressedGreen = ResourceIds.DrawableRes.du_button_pressed_green;

    public static int duIconDefaultApp40 = ResourceIds.DrawableRes.du_icon_default_app_40;

    /**
     * notificationTemplateIconBg carries no prefix and sits among the du entries. Position in the
     * file has no effect on the value, because each field depends only on its own initializer.
     */
    public static int notificationTemplateIconBg = ResourceIds.DrawableRes.notification_template_icon_bg;

    public static int duCardImgDefault = ResourceIds.DrawableRes.du_card_img_default;

    public static int duBrainBgCard = ResourceIds.DrawableRes.du_brain_bg_card;

    public static int duCardStarRate = ResourceIds.DrawableRes.du_card_star_rate;

    public static int duAdLogo = ResourceIds.DrawableRes.du_ad_logo;

    /**
     * From here to the end every entry uses the abc prefix. Suffixes such as Mtrl, Alpha, Am and
     * Mult are taken from the resource names and kept exactly as written, not expanded.
     */
    public static int abcAbSharePackMtrlAlpha = ResourceIds.DrawableRes.abc_ab_share_pack_mtrl_alpha;

    public static int abcActionBarItemBackgroundMaterial = ResourceIds.DrawableRes.abc_action_bar_item_background_material;

    public static int abcBtnBorderlessMaterial = ResourceIds.DrawableRes.abc_btn_borderless_material;

    public static int abcBtnCheckMaterial = ResourceIds.DrawableRes.abc_btn_check_material;

    /**
     * Trailing digit groups keep their leading zeros, so abc_btn_check_to_on_mtrl_000 maps to
     * abcBtnCheckToOnMtrl000, and the 015 variant on the next entry maps to
     * abcBtnCheckToOnMtrl015. Dropping the zeros would break the name match with the resource.
     */
    public static int abcBtnCheckToOnMtrl000 = ResourceIds.DrawableRes.abc_btn_check_to_on_mtrl_000;

    public static int abcBtnCheckToOnMtrl015 = ResourceIds.DrawableRes.abc_btn_check_to_on_mtrl_015;

    public static int abcBtnColoredMaterial = ResourceIds.DrawableRes.abc_btn_colored_material;

    public static int abcBtnDefaultMtrlShape = ResourceIds.DrawableRes.abc_btn_default_mtrl_shape;

    public static int abcBtnRadioMaterial = ResourceIds.DrawableRes.abc_btn_radio_material;

    public static int abcBtnRadioToOnMtrl000 = ResourceIds.DrawableRes.abc_btn_radio_to_on_mtrl_000;

    public static int abcBtnRadioToOnMtrl015 = ResourceIds.DrawableRes.abc_btn_radio_to_on_mtrl_015;

    public static int abcBtnRatingStarOffMtrlAlpha = ResourceIds.DrawableRes.abc_btn_rating_star_off_mtrl_alpha;

    public static int abcBtnRatingStarOnMtrlAlpha = ResourceIds.DrawableRes.abc_btn_rating_star_on_mtrl_alpha;

    /**
     * The same rule holds for five digits: abc_btn_switch_to_on_mtrl_00001 gives
     * abcBtnSwitchToOnMtrl00001, and 00012 gives abcBtnSwitchToOnMtrl00012.
     */
    public static int abcBtnSwitchToOnMtrl00001 = ResourceIds.DrawableRes.abc_btn_switch_to_on_mtrl_00001;

    public static int abcBtnSwitchToOnMtrl00012 = ResourceIds.DrawableRes.abc_btn_switch_to_on_mtrl_00012;

    public static int abcCabBackgroundInternalBg = ResourceIds.DrawableRes.abc_cab_background_internal_bg;

    public static int abcCabBackgroundTopMaterial = ResourceIds.DrawableRes.abc_cab_background_top_material;

    public static int abcCabBackgroundTopMtrlAlpha = ResourceIds.DrawableRes.abc_cab_background_top_mtrl_alpha;

    public static int abcControlBackgroundMaterial = ResourceIds.DrawableRes.abc_control_background_material;

    public static int abcDialogMaterialBackgroundDark = ResourceIds.DrawableRes.abc_dialog_material_background_dark;

    public static int abcDialogMaterialBackgroundLight = ResourceIds.DrawableRes.abc_dialog_material_background_light;

    public static int abcEditTextMaterial = ResourceIds.DrawableRes.abc_edit_text_material;

    public static int abcIcAbBackMtrlAmAlpha = ResourceIds.DrawableRes.abc_ic_ab_back_mtrl_am_alpha;

    public static int abcIcClearMtrlAlpha = ResourceIds.DrawableRes.abc_ic_clear_mtrl_alpha;

    public static int abcIcCommitSearchApiMtrlAlpha = ResourceIds.DrawableRes.abc_ic_commit_search_api_mtrl_alpha;

    public static int abcIcGoSearchApiMtrlAlpha = ResourceIds.DrawableRes.abc_ic_go_search_api_mtrl_alpha;

    public static int abcIcMenuCopyMtrlAmAlpha = ResourceIds.DrawableRes.abc_ic_menu_copy_mtrl_am_alpha;

    public static int abcIcMenuCutMtrlAlpha = ResourceIds.DrawableRes.abc_ic_menu_cut_mtrl_alpha;

    public static int abcIcMenuMoreoverflowMtrlAlpha = ResourceIds.DrawableRes.abc_ic_menu_moreoverflow_mtrl_alpha;

    public static int abcIcMenuPasteMtrlAmAlpha = ResourceIds.DrawableRes.abc_ic_menu_paste_mtrl_am_alpha;

    public static int abcIcMenuSelectallMtrlAlpha = ResourceIds.DrawableRes.abc_ic_menu_selectall_mtrl_alpha;

    public static int abcIcMenuShareMtrlAlpha = ResourceIds.DrawableRes.abc_ic_menu_share_mtrl_alpha;

    public static int abcIcSearchApiMtrlAlpha = ResourceIds.DrawableRes.abc_ic_search_api_mtrl_alpha;

    public static int abcIcVoiceSearchApiMtrlAlpha = ResourceIds.DrawableRes.abc_ic_voice_search_api_mtrl_alpha;

    /**
     * Dark and Light variants sit in adjacent pairs here and in the list selector entries below.
     * Each half of a pair is a separate field, so updating one does not update its partner.
     */
    public static int abcItemBackgroundHoloDark = ResourceIds.DrawableRes.abc_item_background_holo_dark;

    public static int abcItemBackgroundHoloLight = ResourceIds.DrawableRes.abc_item_background_holo_light;

    public static int abcListDividerMtrlAlpha = ResourceIds.DrawableRes.abc_list_divider_mtrl_alpha;

    public static int abcListFocusedHolo = ResourceIds.DrawableRes.abc_list_focused_holo;

    public static int abcListLongpressedHolo = ResourceIds.DrawableRes.abc_list_longpressed_holo;

    public static int abcListPressedHoloDark = ResourceIds.DrawableRes.abc_list_pressed_holo_dark;

    public static int abcListPressedHoloLight = ResourceIds.DrawableRes.abc_list_pressed_holo_light;

    public static int abcListSelectorBackgroundTransitionHoloDark = ResourceIds.DrawableRes.abc_list_selector_background_transition_holo_dark;

    public static int abcListSelectorBackgroundTransitionHoloLight = ResourceIds.DrawableRes.abc_list_selector_background_transition_holo_light;

    public static int abcListSelectorDisabledHoloDark = ResourceIds.DrawableRes.abc_list_selector_disabled_holo_dark;

    public static int abcListSelectorDisabledHoloLight = ResourceIds.DrawableRes.abc_list_selector_disabled_holo_light;

    public static int abcListSelectorHoloDark = ResourceIds.DrawableRes.abc_list_selector_holo_dark;

    public static int abcListSelectorHoloLight = ResourceIds.DrawableRes.abc_list_selector_holo_light;

    public static int abcMenuHardkeyPanelMtrlMult = ResourceIds.DrawableRes.abc_menu_hardkey_panel_mtrl_mult;

    public static int abcPopupBackgroundMtrlMult = ResourceIds.DrawableRes.abc_popup_background_mtrl_mult;

    public static int abcRatingbarFullMaterial = ResourceIds.DrawableRes.abc_ratingbar_full_material;

    public static int abcScrubberControlOffMtrlAlpha = ResourceIds.DrawableRes.abc_scrubber_control_off_mtrl_alpha;

    public static int abcScrubberControlToPressedMtrl000 = ResourceIds.DrawableRes.abc_scrubber_control_to_pressed_mtrl_000;

    public static int abcScrubberControlToPressedMtrl005 = ResourceIds.DrawableRes.abc_scrubber_control_to_pressed_mtrl_005;

    public static int abcScrubberPrimaryMtrlAlpha = ResourceIds.DrawableRes.abc_scrubber_primary_mtrl_alpha;

    public static int abcScrubberTrackMtrlAlpha = ResourceIds.DrawableRes.abc_scrubber_track_mtrl_alpha;

    public static int abcSeekbarThumbMaterial = ResourceIds.DrawableRes.abc_seekbar_thumb_material;

    public static int abcSeekbarTrackMaterial = ResourceIds.DrawableRes.abc_seekbar_track_material;

    public static int abcSpinnerMtrlAmAlpha = ResourceIds.DrawableRes.abc_spinner_mtrl_am_alpha;

    public static int abcSpinnerTextfieldBackgroundMaterial = ResourceIds.DrawableRes.abc_spinner_textfield_background_material;

    public static int abcSwitchThumbMaterial = ResourceIds.DrawableRes.abc_switch_thumb_material;

    public static int abcSwitchTrackMtrlAlpha = ResourceIds.DrawableRes.abc_switch_track_mtrl_alpha;

    public static int abcTabIndicatorMaterial = ResourceIds.DrawableRes.abc_tab_indicator_material;

    public static int abcTabIndicatorMtrlAlpha = ResourceIds.DrawableRes.abc_tab_indicator_mtrl_alpha;

    public static int abcTextCursorMaterial = ResourceIds.DrawableRes.abc_text_cursor_material;

    public static int abcTextfieldActivatedMtrlAlpha = ResourceIds.DrawableRes.abc_textfield_activated_mtrl_alpha;

    public static int abcTextfieldDefaultMtrlAlpha = ResourceIds.DrawableRes.abc_textfield_default_mtrl_alpha;

    public static int abcTextfieldSearchActivatedMtrlAlpha = ResourceIds.DrawableRes.abc_textfield_search_activated_mtrl_alpha;

    public static int abcTextfieldSearchDefaultMtrlAlpha = ResourceIds.DrawableRes.abc_textfield_search_default_mtrl_alpha;

    /**
     * This is the last drawable entry. A new DrawableRes constant can only be reached through this
     * class once a matching field like this one is added.
     */
    public static int abcTextfieldSearchMaterial = ResourceIds.DrawableRes.abc_textfield_search_material;

}
