/*
 * Holds fixed integer resource IDs in five nested groups: layouts, view IDs, drawables, dimensions
 * and colors. Other code can then name a resource by a constant instead of writing the number.
 * Nothing is computed, and no state exists at run time. Every field is a static final int set from
 * a hexadecimal literal, so it is a compile-time constant, and Java copies its value into each
 * class that reads it. Changing a number therefore has no effect on callers until they are
 * recompiled. Within each nested group all values share one upper 16-bit half, and the halves
 * differ between groups, so a value from one group never equals a value from another.
 */
package com.baidu.brain;

/**
 * Declares no fields or methods of its own and only nests the five holder classes, so reaching a
 * value always takes two names, as in ResourceIds.IdRes.title. Being final, it cannot be
 * subclassed to add or shadow groups.
 */
public final class ResourceIds {

	// 定义layout的ID
	public static final class LayoutRes {
		/**
		 * Every layout value starts with 0x7f04. From here down to abc_select_dialog_material, the
		 * low half runs 0x0000 to 0x0018 with no break, giving 25 names in a row. Each literal
		 * fits in a positive int because its top byte 0x7f is below 0x80; this one is 2130968576
		 * in decimal. Values rise down the list in this group, but the order of lines alone does
		 * not give a value.
		 */
		public static final int abc_action_bar_title_item = 0x7f040000;
		public static final int abc_action_bar_up_container = 0x7f040001;
		public static final int abc_action_bar_view_list_nav_layout = 0x7f040002;
		public static final int abc_action_menu_item_layout = 0x7f040003;
		public static final int abc_action_menu_layout = 0x7f040004;
		public static final int abc_action_mode_bar = 0x7f040005;
		public static final int abc_action_mode_close_item_material = 0x7f040006;
		public static final int abc_activity_chooser_view = 0x7f040007;
		public static final int abc_activity_chooser_view_list_item = 0x7f040008;
		public static final int abc_alert_dialog_button_bar_material = 0x7f040009;
		public static final int abc_alert_dialog_material = 0x7f04000a;
		public static final int abc_dialog_title_material = 0x7f04000b;
		public static final int abc_expanded_menu_layout = 0x7f04000c;
		public static final int abc_list_menu_item_checkbox = 0x7f04000d;
		public static final int abc_list_menu_item_icon = 0x7f04000e;
		public static final int abc_list_menu_item_layout = 0x7f04000f;
		public static final int abc_list_menu_item_radio = 0x7f040010;
		public static final int abc_popup_menu_item_layout = 0x7f040011;
		public static final int abc_screen_content_include = 0x7f040012;
		public static final int abc_screen_simple = 0x7f040013;
		public static final int abc_screen_simple_overlay_action_mode = 0x7f040014;
		public static final int abc_screen_toolbar = 0x7f040015;
		public static final int abc_search_dropdown_item_icons_2line = 0x7f040016;
		public static final int abc_search_view = 0x7f040017;
		public static final int abc_select_dialog_material = 0x7f040018;
		/**
		 * The numbering jumps here from 0x7f040018 to 0x7f040024. The eleven values 0x7f040019
		 * through 0x7f040023 are not used by any name in this class, so a value cannot be worked
		 * out by counting lines from the top of the group.
		 */
		public static final int ck_event_layout = 0x7f040024;
		public static final int ck_function_layout = 0x7f040025;
		public static final int ck_function_layout_three = 0x7f040026;
		public static final int ck_genad_layout = 0x7f040027;
		/**
		 * Skips 0x7f040028. The step to the next entry is larger still: 0x7f040029 to 0x7f040038,
		 * a difference of 15.
		 */
		public static final int common_default_img = 0x7f040029;
		public static final int download_notification_layout = 0x7f040038;
		public static final int du_event_layout = 0x7f040039;
		public static final int du_function_layout = 0x7f04003a;
		public static final int du_genad_layout = 0x7f04003b;
		/**
		 * Sits at 0x7f04003d, one past the gap after du_genad_layout at 0x7f04003b. The mg_
		 * layouts that follow start eight further on, at 0x7f040046.
		 */
		public static final int float_layout = 0x7f04003d;
		public static final int mg_event_layout = 0x7f040046;
		public static final int mg_func_layout = 0x7f040047;
		/**
		 * The two notification action layouts take 0x7f04004d and 0x7f04004e. The notification
		 * templates then resume at 0x7f040052 and run without a break to 0x7f040057, six names in
		 * all.
		 */
		public static final int notification_media_action = 0x7f04004d;
		public static final int notification_media_cancel_action = 0x7f04004e;
		public static final int notification_template_big_media = 0x7f040052;
		public static final int notification_template_big_media_narrow = 0x7f040053;
		public static final int notification_template_lines = 0x7f040054;
		public static final int notification_template_media = 0x7f040055;
		public static final int notification_template_part_chronometer = 0x7f040056;
		public static final int notification_template_part_time = 0x7f040057;
		/**
		 * The three select dialog layouts are consecutive, 0x7f040067 to 0x7f040069. The last
		 * entry, at 0x7f04006c, holds the highest layout value in the class: 108 in its low half.
		 */
		public static final int select_dialog_item_material = 0x7f040067;
		public static final int select_dialog_multichoice_material = 0x7f040068;
		public static final int select_dialog_singlechoice_material = 0x7f040069;
		public static final int support_simple_spinner_dropdown_item = 0x7f04006c;
	}

	// 定义ID
	public static final class IdRes {
		/**
		 * View IDs are listed by name, but their values follow no numeric order. action0 is
		 * 0x7f0e0145, while the next name, action_bar, is 0x7f0e005b, so neither position nor
		 * neighbours tell you a value. All share the 0x7f0e upper half. The low halves shown range
		 * from 0x0000 (action_bar_activity_content) to 0x015c (end_padder), which is 348 in
		 * decimal.
		 */
		public static final int action0 = 0x7f0e0145;
		public static final int action_bar = 0x7f0e005b;
		public static final int action_bar_activity_content = 0x7f0e0000;
		public static final int action_bar_container = 0x7f0e005a;
		public static final int action_bar_root = 0x7f0e0056;
		public static final int action_bar_spinner = 0x7f0e0001;
		public static final int action_bar_subtitle = 0x7f0e003c;
		public static final int action_bar_title = 0x7f0e003b;
		public static final int action_context_bar = 0x7f0e005c;
		public static final int action_divider = 0x7f0e0154;
		public static final int action_menu_divider = 0x7f0e0002;
		public static final int action_menu_presenter = 0x7f0e0003;
		public static final int action_mode_bar = 0x7f0e0058;
		public static final int action_mode_bar_stub = 0x7f0e0057;
		public static final int action_mode_close_button = 0x7f0e003d;
		public static final int activity_chooser_view_content = 0x7f0e003e;
		/**
		 * Names mix camelCase and underscore forms, and Java matches field names exactly,
		 * including case. A reference must therefore copy the spelling as declared here.
		 */
		public static final int alertTitle = 0x7f0e004a;
		public static final int always = 0x7f0e0033;
		public static final int app_des = 0x7f0e0129;
		public static final int app_title = 0x7f0e0128;
		public static final int beginning = 0x7f0e0030;
		/**
		 * The eight ad view IDs from brain_ad_icon (0x7f0e00e4) to brain_ad_download_content
		 * (0x7f0e00eb) form one unbroken block, though the names are not listed in that order.
		 * brian_ad_image, listed further down, fills 0x7f0e00e9 inside the block.
		 */
		public static final int brain_ad_app_description = 0x7f0e00e8;
		public static final int brain_ad_app_rate_bar_txt = 0x7f0e00e6;
		public static final int brain_ad_app_rate_img = 0x7f0e00e7;
		public static final int brain_ad_app_title = 0x7f0e00e5;
		public static final int brain_ad_download_btn = 0x7f0e00ea;
		public static final int brain_ad_download_content = 0x7f0e00eb;
		public static final int brain_ad_icon = 0x7f0e00e4;
		/**
		 * Listed ahead of brain_ck_ad_des_layout because the order follows character codes:
		 * uppercase K (75) sorts before lowercase k (107). Names that differ only in case are
		 * separate fields with their own values, here 0x7f0e00b1 and 0x7f0e00ae.
		 */
		public static final int brain_cK_ad_app_action_btn = 0x7f0e00b1;
		public static final int brain_cK_ad_app_des_count = 0x7f0e00b0;
		public static final int brain_cK_ad_app_des_word = 0x7f0e00b2;
		public static final int brain_cK_ad_app_title = 0x7f0e00af;
		/**
		 * The brain_ck_ names fill 0x7f0e00aa to 0x7f0e00b2. The ck_genad_ names below continue
		 * straight on from 0x7f0e00b3 to 0x7f0e00b7, so the two prefixes together hold fourteen
		 * consecutive values.
		 */
		public static final int brain_ck_ad_des_layout = 0x7f0e00ae;
		public static final int brain_ck_event_action_layout = 0x7f0e00aa;
		public static final int brain_ck_event_des_view = 0x7f0e00ac;
		public static final int brain_ck_event_img = 0x7f0e00ab;
		public static final int brain_ck_fun_icon = 0x7f0e00ad;
		/**
		 * From content_view_image (0x7f0e00da) through the brain_event_ and brain_fun_ names to
		 * brain_fun_download_content (0x7f0e00e3), the values run without a gap. The ad block then
		 * starts at 0x7f0e00e4. brain_event_img_default at 0x7f0e00c0 stands apart from this run.
		 */
		public static final int brain_event_download_content = 0x7f0e00de;
		public static final int brain_event_img = 0x7f0e00dd;
		public static final int brain_event_img_default = 0x7f0e00c0;
		public static final int brain_fun_des = 0x7f0e00e1;
		public static final int brain_fun_download_btn = 0x7f0e00e2;
		public static final int brain_fun_download_content = 0x7f0e00e3;
		public static final int brain_fun_icon = 0x7f0e00df;
		public static final int brain_fun_title = 0x7f0e00e0;
		/**
		 * The brain_mg_ names span 0x7f0e0123 to 0x7f0e012a. app_title (0x7f0e0128) and app_des
		 * (0x7f0e0129) carry no prefix, are listed near the top, and still fill two places inside
		 * this range.
		 */
		public static final int brain_mg_ad_app_con = 0x7f0e0126;
		public static final int brain_mg_ad_app_content = 0x7f0e0127;
		public static final int brain_mg_ad_app_download = 0x7f0e012a;
		public static final int brain_mg_ad_event_img = 0x7f0e0124;
		public static final int brain_mg_ad_event_layout = 0x7f0e0123;
		public static final int brain_mg_ad_layout_one_root = 0x7f0e0125;
		/**
		 * Sorts after every brain_ entry because its second letter is i, yet its value 0x7f0e00e9
		 * sits between brain_ad_app_description (0x7f0e00e8) and brain_ad_download_btn
		 * (0x7f0e00ea).
		 */
		public static final int brian_ad_image = 0x7f0e00e9;
		public static final int buttonPanel = 0x7f0e0045;
		public static final int cancel_action = 0x7f0e0146;
		public static final int checkbox = 0x7f0e0053;
		public static final int chronometer = 0x7f0e0157;
		public static final int ck_genad_ad_des = 0x7f0e00b5;
		public static final int ck_genad_ad_download_btn = 0x7f0e00b6;
		public static final int ck_genad_ad_icon = 0x7f0e00b3;
		public static final int ck_genad_ad_img = 0x7f0e00b7;
		public static final int ck_genad_ad_title = 0x7f0e00b4;
		public static final int collapseActionView = 0x7f0e0034;
		public static final int contentPanel = 0x7f0e004b;
		public static final int content_view_image = 0x7f0e00da;
		public static final int content_view_progress = 0x7f0e00dc;
		public static final int content_view_text1 = 0x7f0e00db;
		public static final int custom = 0x7f0e0051;
		public static final int customPanel = 0x7f0e0050;
		public static final int decor_content_parent = 0x7f0e0059;
		public static final int default_activity_button = 0x7f0e0041;
		public static final int disableHome = 0x7f0e000e;
		public static final int edit_query = 0x7f0e005d;
		public static final int end = 0x7f0e0020;
		public static final int end_padder = 0x7f0e015c;
		public static final int expand_activities_button = 0x7f0e003f;
		public static final int expanded_menu = 0x7f0e0052;
		/**
		 * At 0x7f0e00ed this stands alone. The nearest values held by other names are 0x7f0e00eb
		 * below and 0x7f0e0123 above.
		 */
		public static final int float_id = 0x7f0e00ed;
		public static final int home = 0x7f0e0004;
		public static final int homeAsUp = 0x7f0e000f;
		public static final int icon = 0x7f0e0043;
		public static final int ifRoom = 0x7f0e0035;
		public static final int image = 0x7f0e0040;
		public static final int info = 0x7f0e015b;
		/**
		 * line1 and line3 are 0x7f0e0155 and 0x7f0e0159; text2 at 0x7f0e0158 sits between them.
		 * Their order by value differs from the order in which they are listed.
		 */
		public static final int line1 = 0x7f0e0155;
		public static final int line3 = 0x7f0e0159;
		public static final int listMode = 0x7f0e000b;
		public static final int list_item = 0x7f0e0042;
		public static final int media_actions = 0x7f0e0153;
		public static final int middle = 0x7f0e0031;
		/**
		 * multiply, screen, src_atop, src_in and src_over hold the consecutive run 0x7f0e0026 to
		 * 0x7f0e002a. Like every field in this group, each is only a view ID number; nothing in
		 * this class attaches any other meaning to the word.
		 */
		public static final int multiply = 0x7f0e0026;
		public static final int never = 0x7f0e0036;
		public static final int none = 0x7f0e0010;
		public static final int normal = 0x7f0e000c;
		public static final int parentPanel = 0x7f0e0047;
		public static final int progress_circular = 0x7f0e0006;
		public static final int progress_horizontal = 0x7f0e0007;
		public static final int radio = 0x7f0e0055;
		public static final int screen = 0x7f0e0027;
		public static final int scrollIndicatorDown = 0x7f0e004f;
		public static final int scrollIndicatorUp = 0x7f0e004c;
		public static final int scrollView = 0x7f0e004d;
		/**
		 * The search names, together with edit_query and submit_area, take every value from
		 * 0x7f0e005d to 0x7f0e0068, twelve in all. The order differs from the listing:
		 * search_badge (0x005f) is listed before search_bar (0x005e), and search_button follows at
		 * 0x0060.
		 */
		public static final int search_badge = 0x7f0e005f;
		public static final int search_bar = 0x7f0e005e;
		public static final int search_button = 0x7f0e0060;
		public static final int search_close_btn = 0x7f0e0065;
		public static final int search_edit_frame = 0x7f0e0061;
		public static final int search_go_btn = 0x7f0e0067;
		public static final int search_mag_icon = 0x7f0e0062;
		public static final int search_plate = 0x7f0e0063;
		public static final int search_src_text = 0x7f0e0064;
		public static final int search_voice_btn = 0x7f0e0068;
		public static final int select_dialog_listview = 0x7f0e0069;
		public static final int shortcut = 0x7f0e0054;
		/**
		 * showCustom, showHome and showTitle are 0x7f0e0011 to 0x7f0e0013. With listMode, normal,
		 * tabMode, disableHome, homeAsUp, none and useLogo, they fill the whole range 0x7f0e000b
		 * to 0x7f0e0014.
		 */
		public static final int showCustom = 0x7f0e0011;
		public static final int showHome = 0x7f0e0012;
		public static final int showTitle = 0x7f0e0013;
		public static final int spacer = 0x7f0e0046;
		public static final int split_action_bar = 0x7f0e0008;
		public static final int src_atop = 0x7f0e0028;
		public static final int src_in = 0x7f0e0029;
		public static final int src_over = 0x7f0e002a;
		/**
		 * The eleven values 0x7f0e0152 through 0x7f0e015c are all taken, by names spread across
		 * the list from action_divider to time. action0 and cancel_action sit just below, at
		 * 0x7f0e0145 and 0x7f0e0146.
		 */
		public static final int status_bar_latest_event_content = 0x7f0e0152;
		public static final int submit_area = 0x7f0e0066;
		public static final int tabMode = 0x7f0e000d;
		public static final int text = 0x7f0e015a;
		public static final int text2 = 0x7f0e0158;
		public static final int textSpacerNoButtons = 0x7f0e004e;
		public static final int time = 0x7f0e0156;
		public static final int title = 0x7f0e0044;
		public static final int title_template = 0x7f0e0049;
		public static final int topPanel = 0x7f0e0048;
		public static final int up = 0x7f0e0009;
		public static final int useLogo = 0x7f0e0014;
		public static final int withText = 0x7f0e0037;
		/**
		 * The last view ID in the group. Java accepts two fields with equal values, so a repeated
		 * number here would compile. It would only surface where both constants appear as case
		 * labels in one switch, which the compiler rejects as duplicate labels.
		 */
		public static final int wrap_content = 0x7f0e003a;
	}

	// 定义资源ID
	public static final class DrawableRes {
		/**
		 * Every drawable value starts with 0x7f02. From here to abc_textfield_search_material the
		 * low half rises by exactly one per line, 0x0000 to 0x0044, covering 69 names. As in the
		 * layout group, values increase down the whole class.
		 */
		public static final int abc_ab_share_pack_mtrl_alpha = 0x7f020000;
		public static final int abc_action_bar_item_background_material = 0x7f020001;
		public static final int abc_btn_borderless_material = 0x7f020002;
		public static final int abc_btn_check_material = 0x7f020003;
		public static final int abc_btn_check_to_on_mtrl_000 = 0x7f020004;
		public static final int abc_btn_check_to_on_mtrl_015 = 0x7f020005;
		public static final int abc_btn_colored_material = 0x7f020006;
		public static final int abc_btn_default_mtrl_shape = 0x7f020007;
		public static final int abc_btn_radio_material = 0x7f020008;
		public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f020009;
		public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f02000a;
		public static final int abc_btn_rating_star_off_mtrl_alpha = 0x7f02000b;
		public static final int abc_btn_rating_star_on_mtrl_alpha = 0x7f02000c;
		public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f02000d;
		public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f02000e;
		public static final int abc_cab_background_internal_bg = 0x7f02000f;
		public static final int abc_cab_background_top_material = 0x7f020010;
		public static final int abc_cab_background_top_mtrl_alpha = 0x7f020011;
		public static final int abc_control_background_material = 0x7f020012;
		public static final int abc_dialog_material_background_dark = 0x7f020013;
		public static final int abc_dialog_material_background_light = 0x7f020014;
		public static final int abc_edit_text_material = 0x7f020015;
		public static final int abc_ic_ab_back_mtrl_am_alpha = 0x7f020016;
		public static final int abc_ic_clear_mtrl_alpha = 0x7f020017;
		public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f020018;
		public static final int abc_ic_go_search_api_mtrl_alpha = 0x7f020019;
		public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f02001a;
		public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f02001b;
		public static final int abc_ic_menu_moreoverflow_mtrl_alpha = 0x7f02001c;
		public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f02001d;
		public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f02001e;
		public static final int abc_ic_menu_share_mtrl_alpha = 0x7f02001f;
		public static final int abc_ic_search_api_mtrl_alpha = 0x7f020020;
		public static final int abc_ic_voice_search_api_mtrl_alpha = 0x7f020021;
		public static final int abc_item_background_holo_dark = 0x7f020022;
		public static final int abc_item_background_holo_light = 0x7f020023;
		public static final int abc_list_divider_mtrl_alpha = 0x7f020024;
		public static final int abc_list_focused_holo = 0x7f020025;
		public static final int abc_list_longpressed_holo = 0x7f020026;
		public static final int abc_list_pressed_holo_dark = 0x7f020027;
		public static final int abc_list_pressed_holo_light = 0x7f020028;
		public static final int abc_list_selector_background_transition_holo_dark = 0x7f020029;
		public static final int abc_list_selector_background_transition_holo_light = 0x7f02002a;
		public static final int abc_list_selector_disabled_holo_dark = 0x7f02002b;
		public static final int abc_list_selector_disabled_holo_light = 0x7f02002c;
		public static final int abc_list_selector_holo_dark = 0x7f02002d;
		public static final int abc_list_selector_holo_light = 0x7f02002e;
		public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f02002f;
		public static final int abc_popup_background_mtrl_mult = 0x7f020030;
		public static final int abc_ratingbar_full_material = 0x7f020031;
		public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f020032;
		public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f020033;
		public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f020034;
		public static final int abc_scrubber_primary_mtrl_alpha = 0x7f020035;
		public static final int abc_scrubber_track_mtrl_alpha = 0x7f020036;
		public static final int abc_seekbar_thumb_material = 0x7f020037;
		public static final int abc_seekbar_track_material = 0x7f020038;
		public static final int abc_spinner_mtrl_am_alpha = 0x7f020039;
		public static final int abc_spinner_textfield_background_material = 0x7f02003a;
		public static final int abc_switch_thumb_material = 0x7f02003b;
		public static final int abc_switch_track_mtrl_alpha = 0x7f02003c;
		public static final int abc_tab_indicator_material = 0x7f02003d;
		public static final int abc_tab_indicator_mtrl_alpha = 0x7f02003e;
		public static final int abc_text_cursor_material = 0x7f02003f;
		public static final int abc_textfield_activated_mtrl_alpha = 0x7f020040;
		public static final int abc_textfield_default_mtrl_alpha = 0x7f020041;
		public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f020042;
		public static final int abc_textfield_search_default_mtrl_alpha = 0x7f020043;
		public static final int abc_textfield_search_material = 0x7f020044;
		/**
		 * The numbering jumps from 0x7f020044 to 0x7f020068. The eight ck_ drawables then run
		 * without a break to 0x7f02006f.
		 */
		public static final int ck_btn_background_shape = 0x7f020068;
		public static final int ck_btn_click_selector = 0x7f020069;
		public static final int ck_btn_font_selector = 0x7f02006a;
		public static final int ck_btn_pressed_shape = 0x7f02006b;
		public static final int ck_circle_icon_bk_shape = 0x7f02006c;
		public static final int ck_common_ico_ad = 0x7f02006d;
		public static final int ck_common_ico_ad_22 = 0x7f02006e;
		public static final int ck_common_ico_nologo_36 = 0x7f02006f;
		/**
		 * The eight du_ drawables take 0x7f020076 to 0x7f02007d, one per line in listed order,
		 * after a gap of six values following the ck_ block.
		 */
		public static final int du_ad_logo = 0x7f020076;
		public static final int du_brain_bg_card = 0x7f020077;
		public static final int du_button_pressed_green = 0x7f020078;
		public static final int du_card_img_default = 0x7f020079;
		public static final int du_card_star_rate = 0x7f02007a;
		public static final int du_circle_icon_bk_shape = 0x7f02007b;
		public static final int du_green_button_selector = 0x7f02007c;
		public static final int du_icon_default_app_40 = 0x7f02007d;
		/**
		 * The two mg_ selectors are consecutive, at 0x7f0200d1 and 0x7f0200d2. The final entry,
		 * notification_template_icon_bg at 0x7f0200ed (237 in its low half), is the highest
		 * drawable value in the class.
		 */
		public static final int mg_btn_click_selector = 0x7f0200d1;
		public static final int mg_btn_font_selector = 0x7f0200d2;
		public static final int notification_template_icon_bg = 0x7f0200ed;
	}

	// 定义dimen
	public static final class DimenRes {
		/**
		 * Every dimension value starts with 0x7f09, but values are not in name order. This first
		 * entry is 0x7f09000d, while the next, abc_action_bar_default_height_material, is
		 * 0x7f090001. The lowest value, 0x7f090000, belongs to abc_alert_dialog_button_bar_height.
		 * The highest is notification_subtext_size at 0x7f0900b3, which is 179 in its low half.
		 */
		public static final int abc_action_bar_content_inset_material = 0x7f09000d;
		public static final int abc_action_bar_default_height_material = 0x7f090001;
		public static final int abc_action_bar_default_padding_end_material = 0x7f09000e;
		public static final int abc_action_bar_default_padding_start_material = 0x7f09000f;
		public static final int abc_action_bar_icon_vertical_padding_material = 0x7f09001a;
		public static final int abc_action_bar_overflow_padding_end_material = 0x7f09001b;
		public static final int abc_action_bar_overflow_padding_start_material = 0x7f09001c;
		public static final int abc_action_bar_progress_bar_size = 0x7f090002;
		public static final int abc_action_bar_stacked_max_height = 0x7f09001d;
		public static final int abc_action_bar_stacked_tab_max_width = 0x7f09001e;
		public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f09001f;
		public static final int abc_action_bar_subtitle_top_margin_material = 0x7f090020;
		public static final int abc_action_button_min_height_material = 0x7f090021;
		public static final int abc_action_button_min_width_material = 0x7f090022;
		public static final int abc_action_button_min_width_overflow_material = 0x7f090023;
		public static final int abc_alert_dialog_button_bar_height = 0x7f090000;
		public static final int abc_button_inset_horizontal_material = 0x7f090024;
		public static final int abc_button_inset_vertical_material = 0x7f090025;
		public static final int abc_button_padding_horizontal_material = 0x7f090026;
		public static final int abc_button_padding_vertical_material = 0x7f090027;
		/**
		 * This and the abc_dialog_fixed_ and abc_dialog_min_width_ entries hold 0x7f090005 through
		 * 0x7f09000b. The values stay consecutive even though the names are listed in other
		 * places.
		 */
		public static final int abc_config_prefDialogWidth = 0x7f090005;
		public static final int abc_control_corner_material = 0x7f090028;
		public static final int abc_control_inset_material = 0x7f090029;
		public static final int abc_control_padding_material = 0x7f09002a;
		public static final int abc_dialog_fixed_height_major = 0x7f090006;
		public static final int abc_dialog_fixed_height_minor = 0x7f090007;
		public static final int abc_dialog_fixed_width_major = 0x7f090008;
		public static final int abc_dialog_fixed_width_minor = 0x7f090009;
		public static final int abc_dialog_list_padding_vertical_material = 0x7f09002b;
		public static final int abc_dialog_min_width_major = 0x7f09000a;
		public static final int abc_dialog_min_width_minor = 0x7f09000b;
		public static final int abc_dialog_padding_material = 0x7f09002c;
		public static final int abc_dialog_padding_top_material = 0x7f09002d;
		public static final int abc_disabled_alpha_material_dark = 0x7f09002e;
		public static final int abc_disabled_alpha_material_light = 0x7f09002f;
		public static final int abc_dropdownitem_icon_width = 0x7f090030;
		public static final int abc_dropdownitem_text_padding_left = 0x7f090031;
		public static final int abc_dropdownitem_text_padding_right = 0x7f090032;
		public static final int abc_edit_text_inset_bottom_material = 0x7f090033;
		public static final int abc_edit_text_inset_horizontal_material = 0x7f090034;
		public static final int abc_edit_text_inset_top_material = 0x7f090035;
		public static final int abc_floating_window_z = 0x7f090036;
		public static final int abc_list_item_padding_horizontal_material = 0x7f090037;
		public static final int abc_panel_menu_list_width = 0x7f090038;
		public static final int abc_search_view_preferred_width = 0x7f090039;
		public static final int abc_search_view_text_min_width = 0x7f09000c;
		public static final int abc_seekbar_track_background_height_material = 0x7f09003a;
		public static final int abc_seekbar_track_progress_height_material = 0x7f09003b;
		public static final int abc_select_dialog_padding_start_material = 0x7f09003c;
		/**
		 * At 0x7f090017 this lies alone between 0x7f09000f and 0x7f09001a. No name in this class
		 * uses 0x7f090010 through 0x7f090016, or 0x7f090018 and 0x7f090019.
		 */
		public static final int abc_switch_padding = 0x7f090017;
		public static final int abc_text_size_body_1_material = 0x7f09003d;
		public static final int abc_text_size_body_2_material = 0x7f09003e;
		public static final int abc_text_size_button_material = 0x7f09003f;
		public static final int abc_text_size_caption_material = 0x7f090040;
		public static final int abc_text_size_display_1_material = 0x7f090041;
		public static final int abc_text_size_display_2_material = 0x7f090042;
		public static final int abc_text_size_display_3_material = 0x7f090043;
		public static final int abc_text_size_display_4_material = 0x7f090044;
		public static final int abc_text_size_headline_material = 0x7f090045;
		public static final int abc_text_size_large_material = 0x7f090046;
		public static final int abc_text_size_medium_material = 0x7f090047;
		public static final int abc_text_size_menu_material = 0x7f090048;
		public static final int abc_text_size_small_material = 0x7f090049;
		public static final int abc_text_size_subhead_material = 0x7f09004a;
		public static final int abc_text_size_subtitle_material_toolbar = 0x7f090003;
		public static final int abc_text_size_title_material = 0x7f09004b;
		public static final int abc_text_size_title_material_toolbar = 0x7f090004;
		/**
		 * Names and values follow string order, not numeric order. common_s1 is 0x7f090056,
		 * common_s10 is 0x7f090057 and common_s19 is 0x7f090060, then common_s2 is 0x7f090061. The
		 * value for common_sN therefore cannot be computed from N; for example, common_s9 is
		 * 0x7f090068, the end of this nineteen-value run.
		 */
		public static final int common_s1 = 0x7f090056;
		public static final int common_s10 = 0x7f090057;
		public static final int common_s11 = 0x7f090058;
		public static final int common_s12 = 0x7f090059;
		public static final int common_s13 = 0x7f09005a;
		public static final int common_s14 = 0x7f09005b;
		public static final int common_s15 = 0x7f09005c;
		public static final int common_s16 = 0x7f09005d;
		public static final int common_s17 = 0x7f09005e;
		public static final int common_s18 = 0x7f09005f;
		public static final int common_s19 = 0x7f090060;
		public static final int common_s2 = 0x7f090061;
		public static final int common_s3 = 0x7f090062;
		public static final int common_s4 = 0x7f090063;
		public static final int common_s5 = 0x7f090064;
		public static final int common_s6 = 0x7f090065;
		public static final int common_s7 = 0x7f090066;
		public static final int common_s8 = 0x7f090067;
		public static final int common_s9 = 0x7f090068;
		/**
		 * A different field from abc_disabled_alpha_material_dark above, with a different value
		 * (0x7f090086 against 0x7f09002e). Dropping the prefix changes which number a caller gets.
		 */
		public static final int disabled_alpha_material_dark = 0x7f090086;
		public static final int disabled_alpha_material_light = 0x7f090087;
		public static final int du_event_margin_bottom = 0x7f090088;
		public static final int du_event_margin_left_right = 0x7f090089;
		public static final int du_func_height = 0x7f09008a;
		public static final int highlight_alpha_material_colored = 0x7f090097;
		public static final int highlight_alpha_material_dark = 0x7f090098;
		public static final int highlight_alpha_material_light = 0x7f090099;
		/**
		 * miguan_common_b1 sorts before the s names and takes 0x7f0900a7. miguan_common_s1 through
		 * miguan_common_s6 then follow one per line, up to 0x7f0900ad.
		 */
		public static final int miguan_common_b1 = 0x7f0900a7;
		public static final int miguan_common_s1 = 0x7f0900a8;
		public static final int miguan_common_s2 = 0x7f0900a9;
		public static final int miguan_common_s3 = 0x7f0900aa;
		public static final int miguan_common_s4 = 0x7f0900ab;
		public static final int miguan_common_s5 = 0x7f0900ac;
		public static final int miguan_common_s6 = 0x7f0900ad;
		public static final int notification_large_icon_height = 0x7f0900b1;
		public static final int notification_large_icon_width = 0x7f0900b2;
		public static final int notification_subtext_size = 0x7f0900b3;
	}

	/**
	 * Color IDs all start with 0x7f0d, and their values are not in name order. The lowest is
	 * abc_input_method_navigation_guard at 0x7f0d0000, and the highest is
	 * switch_thumb_material_light at 0x7f0d009a (154 in its low half).
	 */
	public static final class ColorRes {
		/**
		 * The abc_ selector and text color names hold 0x7f0d008f to 0x7f0d0098, while their
		 * abc_search_url_text_ siblings sit at 0x7f0d0001 to 0x7f0d0003. Names that start alike
		 * can therefore land far apart in value.
		 */
		public static final int abc_background_cache_hint_selector_material_dark = 0x7f0d008f;
		public static final int abc_background_cache_hint_selector_material_light = 0x7f0d0090;
		public static final int abc_color_highlight_material = 0x7f0d0091;
		public static final int abc_input_method_navigation_guard = 0x7f0d0000;
		public static final int abc_primary_text_disable_only_material_dark = 0x7f0d0092;
		public static final int abc_primary_text_disable_only_material_light = 0x7f0d0093;
		public static final int abc_primary_text_material_dark = 0x7f0d0094;
		public static final int abc_primary_text_material_light = 0x7f0d0095;
		public static final int abc_search_url_text = 0x7f0d0096;
		public static final int abc_search_url_text_normal = 0x7f0d0001;
		public static final int abc_search_url_text_pressed = 0x7f0d0002;
		public static final int abc_search_url_text_selected = 0x7f0d0003;
		public static final int abc_secondary_text_material_dark = 0x7f0d0097;
		public static final int abc_secondary_text_material_light = 0x7f0d0098;
		public static final int accent_material_dark = 0x7f0d0004;
		public static final int accent_material_light = 0x7f0d0005;
		public static final int background_floating_material_dark = 0x7f0d0006;
		public static final int background_floating_material_light = 0x7f0d0007;
		public static final int background_material_dark = 0x7f0d0008;
		public static final int background_material_light = 0x7f0d0009;
		public static final int bright_foreground_disabled_material_dark = 0x7f0d000a;
		public static final int bright_foreground_disabled_material_light = 0x7f0d000b;
		public static final int bright_foreground_inverse_material_dark = 0x7f0d000c;
		public static final int bright_foreground_inverse_material_light = 0x7f0d000d;
		public static final int bright_foreground_material_dark = 0x7f0d000e;
		public static final int bright_foreground_material_light = 0x7f0d000f;
		public static final int button_material_dark = 0x7f0d0010;
		public static final int button_material_light = 0x7f0d0011;
		public static final int ck_icon_default_bk_color = 0x7f0d0017;
		public static final int common_c1 = 0x7f0d0019;
		/**
		 * The transparency suffixes follow string order too. _10 is 0x7f0d001a, _100 is 0x7f0d001b
		 * and _20 is 0x7f0d001c, so the value for a given suffix is not the base plus the suffix
		 * divided by ten.
		 */
		public static final int common_c1_transparent_10 = 0x7f0d001a;
		public static final int common_c1_transparent_100 = 0x7f0d001b;
		public static final int common_c1_transparent_20 = 0x7f0d001c;
		public static final int common_c1_transparent_30 = 0x7f0d001d;
		public static final int common_c1_transparent_40 = 0x7f0d001e;
		public static final int common_c1_transparent_50 = 0x7f0d001f;
		public static final int common_c1_transparent_60 = 0x7f0d0020;
		public static final int common_c1_transparent_70 = 0x7f0d0021;
		public static final int common_c1_transparent_80 = 0x7f0d0022;
		public static final int common_c1_transparent_90 = 0x7f0d0023;
		public static final int common_c2 = 0x7f0d0024;
		public static final int common_c3 = 0x7f0d0025;
		public static final int common_c4 = 0x7f0d0026;
		/**
		 * Same pattern as the common_c1 block, shifted: the ten common_c4 transparency names run
		 * from 0x7f0d0027 to 0x7f0d0030, with _100 at 0x7f0d0028.
		 */
		public static final int common_c4_transparent_10 = 0x7f0d0027;
		public static final int common_c4_transparent_100 = 0x7f0d0028;
		public static final int common_c4_transparent_20 = 0x7f0d0029;
		public static final int common_c4_transparent_30 = 0x7f0d002a;
		public static final int common_c4_transparent_40 = 0x7f0d002b;
		public static final int common_c4_transparent_50 = 0x7f0d002c;
		public static final int common_c4_transparent_60 = 0x7f0d002d;
		public static final int common_c4_transparent_70 = 0x7f0d002e;
		public static final int common_c4_transparent_80 = 0x7f0d002f;
		public static final int common_c4_transparent_90 = 0x7f0d0030;
		public static final int common_c5 = 0x7f0d0031;
		public static final int common_c6 = 0x7f0d0032;
		public static final int common_c7 = 0x7f0d0033;
		public static final int common_c8 = 0x7f0d0034;
		public static final int common_c9 = 0x7f0d0035;
		public static final int common_cb = 0x7f0d0036;
		public static final int common_cg = 0x7f0d0037;
		public static final int common_cr = 0x7f0d0038;
		public static final int dim_foreground_disabled_material_dark = 0x7f0d0049;
		public static final int dim_foreground_disabled_material_light = 0x7f0d004a;
		public static final int dim_foreground_material_dark = 0x7f0d004b;
		public static final int dim_foreground_material_light = 0x7f0d004c;
		public static final int du_btn_green = 0x7f0d004d;
		public static final int du_event_text_bk_color = 0x7f0d004e;
		public static final int du_icon_default_bk_color = 0x7f0d004f;
		public static final int du_img_default_bk_color = 0x7f0d0050;
		public static final int foreground_material_dark = 0x7f0d0051;
		public static final int foreground_material_light = 0x7f0d0052;
		public static final int highlighted_text_material_dark = 0x7f0d0054;
		public static final int highlighted_text_material_light = 0x7f0d0055;
		public static final int hint_foreground_material_dark = 0x7f0d0056;
		public static final int hint_foreground_material_light = 0x7f0d0057;
		/**
		 * The material_ names run 0x7f0d0058 to 0x7f0d0063 in listed order, which is string order.
		 * That is why material_grey_50 (0x7f0d005f) comes after material_grey_300 (0x7f0d005e).
		 */
		public static final int material_blue_grey_800 = 0x7f0d0058;
		public static final int material_blue_grey_900 = 0x7f0d0059;
		public static final int material_blue_grey_950 = 0x7f0d005a;
		public static final int material_deep_teal_200 = 0x7f0d005b;
		public static final int material_deep_teal_500 = 0x7f0d005c;
		public static final int material_grey_100 = 0x7f0d005d;
		public static final int material_grey_300 = 0x7f0d005e;
		public static final int material_grey_50 = 0x7f0d005f;
		public static final int material_grey_600 = 0x7f0d0060;
		public static final int material_grey_800 = 0x7f0d0061;
		public static final int material_grey_850 = 0x7f0d0062;
		public static final int material_grey_900 = 0x7f0d0063;
		/**
		 * The ten miguan_common_ colors are consecutive, from c1 at 0x7f0d0064 to cg at
		 * 0x7f0d006d. The cb, cb1, cb2 and cb3 names sit between c5 and cg in both name and value.
		 */
		public static final int miguan_common_c1 = 0x7f0d0064;
		public static final int miguan_common_c2 = 0x7f0d0065;
		public static final int miguan_common_c3 = 0x7f0d0066;
		public static final int miguan_common_c4 = 0x7f0d0067;
		public static final int miguan_common_c5 = 0x7f0d0068;
		public static final int miguan_common_cb = 0x7f0d0069;
		public static final int miguan_common_cb1 = 0x7f0d006a;
		public static final int miguan_common_cb2 = 0x7f0d006b;
		public static final int miguan_common_cb3 = 0x7f0d006c;
		public static final int miguan_common_cg = 0x7f0d006d;
		public static final int primary_dark_material_dark = 0x7f0d006e;
		public static final int primary_dark_material_light = 0x7f0d006f;
		public static final int primary_material_dark = 0x7f0d0070;
		public static final int primary_material_light = 0x7f0d0071;
		public static final int primary_text_default_material_dark = 0x7f0d0072;
		public static final int primary_text_default_material_light = 0x7f0d0073;
		public static final int primary_text_disabled_material_dark = 0x7f0d0074;
		public static final int primary_text_disabled_material_light = 0x7f0d0075;
		public static final int ripple_material_dark = 0x7f0d0076;
		public static final int ripple_material_light = 0x7f0d0077;
		public static final int secondary_text_default_material_dark = 0x7f0d0078;
		public static final int secondary_text_default_material_light = 0x7f0d0079;
		public static final int secondary_text_disabled_material_dark = 0x7f0d007a;
		public static final int secondary_text_disabled_material_light = 0x7f0d007b;
		public static final int switch_thumb_disabled_material_dark = 0x7f0d007c;
		public static final int switch_thumb_disabled_material_light = 0x7f0d007d;
		/**
		 * Out of step with its neighbours: the switch_thumb_disabled_ names just above are
		 * 0x7f0d007c and 0x7f0d007d, and the switch_thumb_normal_ names below are 0x7f0d007e and
		 * 0x7f0d007f, while this pair holds 0x7f0d0099 and 0x7f0d009a.
		 */
		public static final int switch_thumb_material_dark = 0x7f0d0099;
		public static final int switch_thumb_material_light = 0x7f0d009a;
		public static final int switch_thumb_normal_material_dark = 0x7f0d007e;
		public static final int switch_thumb_normal_material_light = 0x7f0d007f;
		/**
		 * Listed last by name, yet its value 0x7f0d008e sits just below 0x7f0d008f, which belongs
		 * to abc_background_cache_hint_selector_material_dark at the top of the group.
		 */
		public static final int vcommon_cpc = 0x7f0d008e;
	}
}
