/*
 * Groups named int constants into two nested holder classes, StringRes for strings and DrawableRes
 * for drawables, with no methods and no state; callers read the fields directly and pass the
 * numbers on. Every field is static final with a literal initializer, so each one is a
 * compile-time constant that javac copies into every class that reads it. A changed number
 * therefore reaches a caller only after that caller is recompiled. Because the fields are
 * compile-time constants, they can also serve as case labels in a switch.
 */
package dd.solverio.common;

@SuppressWarnings("ALL")
public final class AppResources {

	/**
	 * Every value in StringRes begins with the hex digits 0x7f12, and every value in DrawableRes
	 * begins with 0x7f08, so no string constant here equals a drawable constant. Both are plain
	 * ints, however, so the compiler will not stop a DrawableRes value from being passed where a
	 * StringRes value is expected. Nothing in this class enforces distinct values within a group
	 * either; two names given the same number could not be told apart by a switch or an equality
	 * test.
	 */
	public static final class StringRes {
		public static final int common_google_play_services_enable_button=0x7f12006d;
		public static final int common_google_play_services_enable_text=0x7f12006e;
		public static final int common_google_play_services_enable_title=0x7f12006f;
		public static final int common_google_play_services_install_button=0x7f120070;
		public static final int common_google_play_services_install_text=0x7f120071;
		public static final int common_google_play_services_install_title=0x7f120072;
		public static final int common_google_play_services_notification_channel_name=0x7f120073;
		public static final int common_google_play_services_notification_ticker=0x7f120074;
		public static final int common_google_play_services_unknown_issue=0x7f120075;
		public static final int common_google_play_services_unsupported_text=0x7f120076;
		public static final int common_google_play_services_update_button=0x7f120077;
		public static final int common_google_play_services_update_text=0x7f120078;
		public static final int common_google_play_services_update_title=0x7f120079;
		public static final int common_google_play_services_updating_text=0x7f12007a;
		public static final int common_google_play_services_wear_update_text=0x7f12007b;
		public static final int common_open_on_phone=0x7f12007c;
		public static final int common_signin_button_text=0x7f12007d;
		public static final int common_signin_button_text_long=0x7f12007e;
		public static final int complicationDrawable_textTypeface=0x7f120080;
		public static final int complicationDrawable_titleTypeface=0x7f120081;
		/**
		 * Fields are not in numeric order: this one holds 0x7f12007f, below the two fields just
		 * above it, so neighbouring names in the source are not neighbouring numbers.
		 */
		public static final int complicationDrawable_noDataText=0x7f12007f;
		public static final int dialog_bluetooth_content=0x7f120093;
		public static final int dismiss_overlay_button_label=0x7f1200bb;
		public static final int generic_cancel=0x7f1200c8;
		public static final int generic_yes=0x7f1200c9;



		public static final int navigation_drawer_content_description=0x7f120112;

		public static final int status_bar_notification_info_overflow=0x7f12018b;
		public static final int time_difference_now=0x7f12018d;
		public static final int time_difference_short_days_and_hours=0x7f12018e;
		public static final int time_difference_short_hours_and_minutes=0x7f12018f;

		/**
		 * These hold the lowest values in StringRes, starting at 0x7f120000, even though they
		 * appear in the middle of the list.
		 */
		public static final int a11y_no_data=0x7f120000;
		public static final int a11y_no_permission=0x7f120001;
		public static final int a11y_template_range=0x7f120002;

		public static final int buttons_rect_bottom_center=0x7f120035;
		public static final int buttons_rect_bottom_left=0x7f120036;
		public static final int buttons_rect_bottom_right=0x7f120037;
		public static final int buttons_rect_left_bottom=0x7f120038;
		public static final int buttons_rect_left_center=0x7f120039;
		public static final int buttons_rect_left_top=0x7f12003a;
		public static final int buttons_rect_right_bottom=0x7f12003b;
		public static final int buttons_rect_right_center=0x7f12003c;
		public static final int buttons_rect_right_top=0x7f12003d;
		public static final int buttons_rect_top_center=0x7f12003e;
		public static final int buttons_rect_top_left=0x7f12003f;
		public static final int buttons_rect_top_right=0x7f120040;
		public static final int buttons_round_bottom_center=0x7f120041;
		public static final int buttons_round_bottom_left=0x7f120042;
		public static final int buttons_round_bottom_left_lower=0x7f120043;
		public static final int buttons_round_bottom_left_upper=0x7f120044;
		public static final int buttons_round_bottom_right=0x7f120045;
		public static final int buttons_round_bottom_right_lower=0x7f120046;
		public static final int buttons_round_bottom_right_upper=0x7f120047;
		public static final int buttons_round_center_left=0x7f120048;
		public static final int buttons_round_center_right=0x7f120049;
		public static final int buttons_round_top_center=0x7f12004a;
		public static final int buttons_round_top_left=0x7f12004b;
		public static final int buttons_round_top_left_lower=0x7f12004c;
		public static final int buttons_round_top_left_upper=0x7f12004d;
		public static final int buttons_round_top_right=0x7f12004e;
		public static final int buttons_round_top_right_lower=0x7f12004f;
		public static final int buttons_round_top_right_upper=0x7f120050;

		public static final int custom_ambient_analog_title=0x7f120085;

		public static final int custom_ambient_digital24_title=0x7f120086;

		public static final int custom_ambient_digital_title=0x7f120087;

		public static final int custom_ambient_full_title=0x7f120088;

		public static final int custom_ambient_full_title_forS2=0x7f120089;
		public static final int custom_ambient_gray_title=0x7f12008a;
		public static final int custom_ambient_hour_title=0x7f12008b;

		public static final int setting_wear_install_toast=0x7f120182;

		public static final int wear_install_request_fail=0x7f1201c5;

		/**
		 * app_name (0x7f120031) and noti_service_type_alarm (0x7f12011b) sit next to each other
		 * but are far apart in value; each field is used only by its name.
		 */
		public static final int app_name=0x7f120031;
		public static final int noti_service_type_alarm=0x7f12011b;
		public static final int wear_install_request_success=0x7f1201c6;
		public static final int solverio_app_name=0x7f1201c4;

	}

	/**
	 * Uses the same layout rules as StringRes: one int per name, grouped by name instead of by
	 * value, and inlined into callers at compile time.
	 */
	public static final class DrawableRes {
		public static final int accept_deny_dialog_negative_bg=0x7f08005a;
		public static final int accept_deny_dialog_positive_bg=0x7f08005b;
		public static final int action_item_background=0x7f08005c;
		public static final int action_item_icon_background=0x7f08005d;
		public static final int card_background=0x7f0800a6;
		public static final int card_frame=0x7f0800a7;
		public static final int card_frame_pressed=0x7f0800a8;
		public static final int close_button=0x7f0800ac;
		public static final int common_full_open_on_phone=0x7f0800c9;
		public static final int common_google_signin_btn_icon_dark=0x7f0800ca;
		public static final int common_google_signin_btn_icon_dark_focused=0x7f0800cb;
		public static final int common_google_signin_btn_icon_dark_normal=0x7f0800cc;
		public static final int common_google_signin_btn_icon_dark_normal_background=0x7f0800cd;
		public static final int common_google_signin_btn_icon_disabled=0x7f0800ce;
		public static final int common_google_signin_btn_icon_light=0x7f0800cf;
		public static final int common_google_signin_btn_icon_light_focused=0x7f0800d0;
		public static final int common_google_signin_btn_icon_light_normal=0x7f0800d1;
		public static final int common_google_signin_btn_icon_light_normal_background=0x7f0800d2;
		public static final int common_google_signin_btn_text_dark=0x7f0800d3;
		public static final int common_google_signin_btn_text_dark_focused=0x7f0800d4;
		public static final int common_google_signin_btn_text_dark_normal=0x7f0800d5;
		public static final int common_google_signin_btn_text_dark_normal_background=0x7f0800d6;
		public static final int common_google_signin_btn_text_disabled=0x7f0800d7;
		public static final int common_google_signin_btn_text_light=0x7f0800d8;
		public static final int common_google_signin_btn_text_light_focused=0x7f0800d9;
		public static final int common_google_signin_btn_text_light_normal=0x7f0800da;
		public static final int common_google_signin_btn_text_light_normal_background=0x7f0800db;
		public static final int generic_confirmation=0x7f0800fc;
		public static final int generic_confirmation_animation=0x7f0800fd;
		public static final int ic_cc_checkmark=0x7f08010c;
		public static final int ic_cc_clear=0x7f08010d;
		public static final int ic_cc_settings_button_bottom=0x7f08010e;
		public static final int ic_cc_settings_button_center=0x7f08010f;
		public static final int ic_cc_settings_button_e=0x7f080110;
		public static final int ic_cc_settings_button_top=0x7f080111;
		public static final int ic_expand_less_white_22=0x7f080125;
		public static final int ic_expand_more_white_22=0x7f080126;
		public static final int ic_full_cancel=0x7f08012c;
		public static final int ic_full_sad=0x7f08012d;

		public static final int ic_more_horiz_24dp_wht=0x7f08013c;
		public static final int ic_more_vert_24dp_wht=0x7f08013d;
		public static final int notification_action_background=0x7f080215;
		public static final int notification_bg=0x7f080216;
		public static final int notification_bg_low=0x7f080217;
		public static final int notification_bg_low_normal=0x7f080218;
		public static final int notification_bg_low_pressed=0x7f080219;
		public static final int notification_bg_normal=0x7f08021a;
		public static final int notification_bg_normal_pressed=0x7f08021b;
		public static final int notification_icon_background=0x7f08021c;
		public static final int notification_template_icon_bg=0x7f08021d;
		public static final int notification_template_icon_low_bg=0x7f08021e;
		public static final int notification_tile_bg=0x7f08021f;
		public static final int notify_panel_notification_icon_bg=0x7f080220;
		public static final int open_on_phone=0x7f080221;
		public static final int open_on_phone_animation=0x7f080222;
		public static final int preference_wrapped_icon=0x7f08022e;

		/**
		 * These two values, 0x7f0800fe and 0x7f0800ff, are lower than the notification entries
		 * listed above them, which again shows that the order follows names rather than numbers.
		 */
		public static final int googleg_disabled_color_18=0x7f0800fe;
		public static final int googleg_standard_color_18=0x7f0800ff;
		public static final int ic_add_white_24dp=0x7f080103;
		public static final int icon_ambient=0x7f08016b;
		public static final int icon_animation=0x7f08016c;
		public static final int icon_color=0x7f080175;
		public static final int icon_cus_03=0x7f08017a;
		public static final int icon_cus_04=0x7f08017b;
		public static final int icon_cus_ambient=0x7f08017c;
		public static final int icon_cus_ani=0x7f08017d;
		public static final int icon_cus_color=0x7f08017e;
		public static final int icon_cus_default=0x7f08017f;
		public static final int icon_cus_theme=0x7f080180;
		public static final int icon_cus_time=0x7f080181;
		public static final int icon_cus_wand=0x7f080182;
		public static final int icon_default=0x7f080183;
		public static final int icon_theme=0x7f0801a7;
		public static final int icon_time=0x7f0801a8;
		public static final int simple_hour=0x7f08024b;
		public static final int simple_min=0x7f08024c;
	}
}
