package com.calnoria.saapp;

public final class R {

	/** Attribute keys */
	public static final class styleable {

		/** Attributes that can be used with a AutoResizeTextView.
		* 
		* @attr name com.calnoria.saapp:minTextSize
		*/
		public static final int[] AutoResizeTextView = { R.attr.minTextSize };

		/** Attributes that can be used with a IvyTextView.
		* 
		* @attr name com.calnoria.saapp:font
		*/
		public static final int[] IvyTextView = { R.attr.font };

		/** Attributes that can be used with a LoadingImageView.
      <p>Includes the following attributes:</p>
      <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #LoadingImageView_circleCrop com.calnoria.saapp:circleCrop}</code></td><td> </td></tr>
       <tr><td><code>{@link #LoadingImageView_imageAspectRatio com.calnoria.saapp:imageAspectRatio}</code></td><td> </td></tr>
       <tr><td><code>{@link #LoadingImageView_imageAspectRatioAdjust com.calnoria.saapp:imageAspectRatioAdjust}</code></td><td> </td></tr>
       </table>
       @see #LoadingImageView_circleCrop
       @see #LoadingImageView_imageAspectRatio
       @see #LoadingImageView_imageAspectRatioAdjust
     */
		public static final int[] LoadingImageView = { R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop };

		/** Attributes that can be used with a SlidingMenu.
      <p>Includes the following attributes:</p>
      <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #SlidingMenu_behindOffset com.calnoria.saapp:behindOffset}</code></td><td> </td></tr>
       <tr><td><code>{@link #SlidingMenu_behindScrollScale com.calnoria.saapp:behindScrollScale}</code></td><td> </td></tr>
       <tr><td><code>{@link #SlidingMenu_behindWidth com.calnoria.saapp:behindWidth}</code></td><td> </td></tr>
       <tr><td><code>{@link #SlidingMenu_fadeDegree com.calnoria.saapp:fadeDegree}</code></td><td> </td></tr>
       <tr><td><code>{@link #SlidingMenu_fadeEnabled com.calnoria.saapp:fadeEnabled}</code></td><td> </td></tr>
       <tr><td><code>{@link #SlidingMenu_mode com.calnoria.saapp:mode}</code></td><td> </td></tr>
       <tr><td><code>{@link #SlidingMenu_selectorDrawable com.calnoria.saapp:selectorDrawable}</code></td><td> </td></tr>
       <tr><td><code>{@link #SlidingMenu_selectorEnabled com.calnoria.saapp:selectorEnabled}</code></td><td> </td></tr>
       <tr><td><code>{@link #SlidingMenu_shadowDrawable com.calnoria.saapp:shadowDrawable}</code></td><td> </td></tr>
       <tr><td><code>{@link #SlidingMenu_shadowWidth com.calnoria.saapp:shadowWidth}</code></td><td> </td></tr>
       <tr><td><code>{@link #SlidingMenu_touchModeAbove com.calnoria.saapp:touchModeAbove}</code></td><td> </td></tr>
       <tr><td><code>{@link #SlidingMenu_touchModeBehind com.calnoria.saapp:touchModeBehind}</code></td><td> </td></tr>
       <tr><td><code>{@link #SlidingMenu_viewAbove com.calnoria.saapp:viewAbove}</code></td><td> </td></tr>
       <tr><td><code>{@link #SlidingMenu_viewBehind com.calnoria.saapp:viewBehind}</code></td><td> </td></tr>
       </table>
       @see #SlidingMenu_behindOffset
       @see #SlidingMenu_behindScrollScale
       @see #SlidingMenu_behindWidth
       @see #SlidingMenu_fadeDegree
       @see #SlidingMenu_fadeEnabled
       @see #SlidingMenu_mode
       @see #SlidingMenu_selectorDrawable
       @see #SlidingMenu_selectorEnabled
       @see #SlidingMenu_shadowDrawable
       @see #SlidingMenu_shadowWidth
       @see #SlidingMenu_touchModeAbove
       @see #SlidingMenu_touchModeBehind
       @see #SlidingMenu_viewAbove
       @see #SlidingMenu_viewBehind
     */
		public static final int[] SlidingMenu = { R.attr.mode, R.attr.viewAbove, R.attr.viewBehind, R.attr.behindOffset, R.attr.behindWidth, R.attr.behindScrollScale, R.attr.touchModeAbove, R.attr.touchModeBehind, R.attr.shadowDrawable, R.attr.shadowWidth, R.attr.fadeEnabled, R.attr.fadeDegree, R.attr.selectorEnabled, R.attr.selectorDrawable };

		/** Attributes that can be used with a TutorialBox.
      <p>Includes the following attributes:</p>
      <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #TutorialBox_tutorialBoxStyle com.calnoria.saapp:tutorialBoxStyle}</code></td><td> </td></tr>
       </table>
       @see #TutorialBox_tutorialBoxStyle
     */
		public static final int[] TutorialBox = { R.attr.tutorialBoxStyle };

		/** Attributes that can be used with a WheelOfToggleButtons.
      <p>Includes the following attributes:</p>
      <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #WheelOfToggleButtons_radius com.calnoria.saapp:radius}</code></td><td> </td></tr>
       <tr><td><code>{@link #WheelOfToggleButtons_touchIndicatorRadius com.calnoria.saapp:touchIndicatorRadius}</code></td><td> </td></tr>
       <tr><td><code>{@link #WheelOfToggleButtons_yOffset com.calnoria.saapp:yOffset}</code></td><td> </td></tr>
       </table>
       @see #WheelOfToggleButtons_radius
       @see #WheelOfToggleButtons_touchIndicatorRadius
       @see #WheelOfToggleButtons_yOffset
     */
		public static final int[] WheelOfToggleButtons = { R.attr.radius, R.attr.yOffset, R.attr.touchIndicatorRadius };

		/**
		 * <p>This symbol is the offset where the {@link com.calnoria.saapp.R.attr#minTextSize}
		 * attribute's value can be found in the {@link #AutoResizeTextView} array.
		 *
		 * @attr name com.calnoria.saapp:minTextSize
		*/
		public static final int AutoResizeTextView_minTextSize = 0;

		/**
		 * <p>This symbol is the offset where the {@link com.calnoria.saapp.R.attr#font}
		 * attribute's value can be found in the {@link #IvyTextView} array.
		 *
		 * @attr name com.calnoria.saapp:font
		*/
		public static final int IvyTextView_font = 0;

		/**
		 * <p>This symbol is the offset where the {@link com.calnoria.saapp.R.attr#circleCrop}
		 * attribute's value can be found in the {@link #LoadingImageView} array.
		 *
		 * @attr name com.calnoria.saapp:circleCrop
		*/
		public static final int LoadingImageView_circleCrop = 2;

		/**
		 * <p>This symbol is the offset where the {@link com.calnoria.saapp.R.attr#imageAspectRatio}
		 * attribute's value can be found in the {@link #LoadingImageView} array.
		 *
		 * @attr name com.calnoria.saapp:imageAspectRatio
		*/
		public static final int LoadingImageView_imageAspectRatio = 1;

		/**
		 * <p>This symbol is the offset where the {@link com.calnoria.saapp.R.attr#imageAspectRatioAdjust}
		 * attribute's value can be found in the {@link #LoadingImageView} array.
		 *
		 * @attr name com.calnoria.saapp:imageAspectRatioAdjust
		*/
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;

		/**
		 * <p>This symbol is the offset where the {@link com.calnoria.saapp.R.attr#behindOffset}
		 * attribute's value can be found in the {@link #SlidingMenu} array.
		 *
		 * @attr name com.calnoria.saapp:behindOffset
		*/
		public static final int SlidingMenu_behindOffset = 3;

		/**
		 * <p>This symbol is the offset where the {@link com.calnoria.saapp.R.attr#behindScrollScale}
		 * attribute's value can be found in the {@link #SlidingMenu} array.
		 *
		 * @attr name com.calnoria.saapp:behindScrollScale
		*/
		public static final int SlidingMenu_behindScrollScale = 5;

		/**
		 * <p>This symbol is the offset where the {@link com.calnoria.saapp.R.attr#behindWidth}
		 * attribute's value can be found in the {@link #SlidingMenu} array.
		 *
		 * @attr name com.calnoria.saapp:behindWidth
		*/
		public static final int SlidingMenu_behindWidth = 4;

		/**
		 * <p>This symbol is the offset where the {@link com.calnoria.saapp.R.attr#fadeDegree}
		 * attribute's value can be found in the {@link #SlidingMenu} array.
		 *
		 * @attr name com.calnoria.saapp:fadeDegree
		*/
		public static final int SlidingMenu_fadeDegree = 11;

		/**
		 * <p>This symbol is the offset where the {@link com.calnoria.saapp.R.attr#fadeEnabled}
		 * attribute's value can be found in the {@link #SlidingMenu} array.
		 *
		 * @attr name com.calnoria.saapp:fadeEnabled
		*/
		public static final int SlidingMenu_fadeEnabled = 10;

		/**
		 * <p>This symbol is the offset where the {@link com.calnoria.saapp.R.attr#mode}
		 * attribute's value can be found in the {@link #SlidingMenu} array.
		 *
		 * @attr name com.calnoria.saapp:mode
		*/
		public static final int SlidingMenu_mode = 0;

		/**
		 * <p>This symbol is the offset where the {@link com.calnoria.saapp.R.attr#selectorDrawable}
		 * attribute's value can be found in the {@link #SlidingMenu} array.
		 *
		 * @attr name com.calnoria.saapp:selectorDrawable
		*/
		public static final int SlidingMenu_selectorDrawable = 13;

		/**
		 * <p>This symbol is the offset where the {@link com.calnoria.saapp.R.attr#selectorEnabled}
		 * attribute's value can be found in the {@link #SlidingMenu} array.
		 *
		 * @attr name com.calnoria.saapp:selectorEnabled
		*/
		public static final int SlidingMenu_selectorEnabled = 12;

		/**
		 * <p>This symbol is the offset where the {@link com.calnoria.saapp.R.attr#shadowDrawable}
		 * attribute's value can be found in the {@link #SlidingMenu} array.
		 *
		 * @attr name com.calnoria.saapp:shadowDrawable
		*/
		public static final int SlidingMenu_shadowDrawable = 8;

		/**
		 * <p>This symbol is the offset where the {@link com.calnoria.saapp.R.attr#shadowWidth}
		 * attribute's value can be found in the {@link #SlidingMenu} array.
		 *
		 * @attr name com.calnoria.saapp:shadowWidth
		*/
		public static final int SlidingMenu_shadowWidth = 9;

		/**
		 * <p>This symbol is the offset where the {@link com.calnoria.saapp.R.attr#touchModeAbove}
		 * attribute's value can be found in the {@link #SlidingMenu} array.
		 *
		 * @attr name com.calnoria.saapp:touchModeAbove
		*/
		public static final int SlidingMenu_touchModeAbove = 6;

		/**
		 * <p>This symbol is the offset where the {@link com.calnoria.saapp.R.attr#touchModeBehind}
		 * attribute's value can be found in the {@link #SlidingMenu} array.
		 *
		 * @attr name com.calnoria.saapp:touchModeBehind
		*/
		public static final int SlidingMenu_touchModeBehind = 7;

		/**
		 * <p>This symbol is the offset where the {@link com.calnoria.saapp.R.attr#viewAbove}
		 * attribute's value can be found in the {@link #SlidingMenu} array.
		 *
		 * @attr name com.calnoria.saapp:viewAbove
		*/
		public static final int SlidingMenu_viewAbove = 1;

		/**
		 * <p>This symbol is the offset where the {@link com.calnoria.saapp.R.attr#viewBehind}
		 * attribute's value can be found in the {@link #SlidingMenu} array.
		 *
		 * @attr name com.calnoria.saapp:viewBehind
		*/
		public static final int SlidingMenu_viewBehind = 2;

		/**
		 * <p>This symbol is the offset where the {@link com.calnoria.saapp.R.attr#tutorialBoxStyle}
		 * attribute's value can be found in the {@link #TutorialBox} array.
		 *
		 * @attr name com.calnoria.saapp:tutorialBoxStyle
		*/
		public static final int TutorialBox_tutorialBoxStyle = 0;

		/**
		 * <p>This symbol is the offset where the {@link com.calnoria.saapp.R.attr#radius}
		 * attribute's value can be found in the {@link #WheelOfToggleButtons} array.
		 *
		 * @attr name com.calnoria.saapp:radius
		*/
		public static final int WheelOfToggleButtons_radius = 0;

		/**
		 * <p>This symbol is the offset where the {@link com.calnoria.saapp.R.attr#touchIndicatorRadius}
		 * attribute's value can be found in the {@link #WheelOfToggleButtons} array.
		 *
		 * @attr name com.calnoria.saapp:touchIndicatorRadius
		*/
		public static final int WheelOfToggleButtons_touchIndicatorRadius = 2;

		/**
		 * <p>This symbol is the offset where the {@link com.calnoria.saapp.R.attr#yOffset}
		 * attribute's value can be found in the {@link #WheelOfToggleButtons} array.
		 *
		 * @attr name com.calnoria.saapp:yOffset
		*/
		public static final int WheelOfToggleButtons_yOffset = 1;
	};

	/** Style resources */
	public static final class style {

		public static final int Animation = 0x7f0f0000;

		public static final int Animation_SlideInBottom = 0x7f0f0001;

		public static final int Animation_SlideInRight = 0x7f0f0002;

		public static final int IvyTheme = 0x7f0f0003;

		public static final int IvyThemeDark = 0x7f0f0004;

		public static final int IvyThemeLight = 0x7f0f0005;

		public static final int IvyThemeLightBottomSlideIn = 0x7f0f0006;

		public static final int TutorialBoxStyle = 0x7f0f0007;

		public static final int article_group_view_summary_headline_text = 0x7f0f0008;

		public static final int article_group_view_summary_headline_text_big = 0x7f0f0009;

		public static final int article_group_view_summary_headline_text_smaller = 0x7f0f000a;

		public static final int article_group_view_summary_ingress_text = 0x7f0f000b;

		public static final int article_group_view_summary_ingress_text_smaller = 0x7f0f000c;

		public static final int article_group_view_summary_quotesource_text = 0x7f0f000d;

		public static final int article_group_view_summary_quotesource_text_smaller = 0x7f0f000e;

		public static final int article_group_view_summary_runninghead_imageless_text = 0x7f0f000f;

		public static final int article_group_view_summary_runninghead_imageless_text_smaller = 0x7f0f0010;

		public static final int article_group_view_summary_runninghead_text = 0x7f0f0011;

		public static final int article_group_view_summary_runninghead_text_smaller = 0x7f0f0012;

		public static final int extra_menu_headline = 0x7f0f0013;

		public static final int extra_menu_text = 0x7f0f0014;

		public static final int menu_ic_button_style = 0x7f0f0015;

		public static final int menu_ic_dialog_button_style = 0x7f0f0016;

		public static final int page_state_headline = 0x7f0f0017;

		public static final int page_state_subline = 0x7f0f0018;

		public static final int toc_cell_normal_column_headline_text = 0x7f0f0019;

		public static final int toc_cell_normal_image_headline_text = 0x7f0f001a;

		public static final int topbar_header = 0x7f0f001b;

	};

	/** String resources */
	public static final class string {

		public static final int app_name = 0x7f0e0000;

		public static final int appscheme_prefix = 0x7f0e0001;

		public static final int article_render_error = 0x7f0e0002;

		public static final int articlepagescroller_single_article_header = 0x7f0e0003;

		public static final int articles = 0x7f0e0004;

		public static final int automatic_download_issues_description = 0x7f0e0005;

		public static final int automatic_download_new_issues = 0x7f0e0006;

		public static final int available_offline = 0x7f0e0007;

		public static final int available_offline_toggled_off_description = 0x7f0e0008;

		public static final int available_offline_toggled_on_description = 0x7f0e0009;

		public static final int common_android_wear_notification_needs_update_text = 0x7f0e000a;

		public static final int common_android_wear_update_text = 0x7f0e000b;

		public static final int common_android_wear_update_title = 0x7f0e000c;

		public static final int common_google_play_services_enable_button = 0x7f0e000d;

		public static final int common_google_play_services_enable_text = 0x7f0e000e;

		public static final int common_google_play_services_enable_title = 0x7f0e000f;

		public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f0e0010;

		public static final int common_google_play_services_install_button = 0x7f0e0011;

		public static final int common_google_play_services_install_text_phone = 0x7f0e0012;

		public static final int common_google_play_services_install_text_tablet = 0x7f0e0013;

		public static final int common_google_play_services_install_title = 0x7f0e0014;

		public static final int common_google_play_services_invalid_account_text = 0x7f0e0015;

		public static final int common_google_play_services_invalid_account_title = 0x7f0e0016;

		public static final int common_google_play_services_needs_enabling_title = 0x7f0e0017;

		public static final int common_google_play_services_network_error_text = 0x7f0e0018;

		public static final int common_google_play_services_network_error_title = 0x7f0e0019;

		public static final int common_google_play_services_notification_needs_installation_title = 0x7f0e001a;

		public static final int common_google_play_services_notification_needs_update_title = 0x7f0e001b;

		public static final int common_google_play_services_notification_ticker = 0x7f0e001c;

		public static final int common_google_play_services_unknown_issue = 0x7f0e001d;

		public static final int common_google_play_services_unsupported_text = 0x7f0e001e;

		public static final int common_google_play_services_unsupported_title = 0x7f0e001f;

		public static final int common_google_play_services_update_button = 0x7f0e0020;

		public static final int common_google_play_services_update_text = 0x7f0e0021;

		public static final int common_google_play_services_update_title = 0x7f0e0022;

		public static final int common_open_on_phone = 0x7f0e0023;

		public static final int common_signin_button_text = 0x7f0e0024;

		public static final int common_signin_button_text_long = 0x7f0e0025;

		public static final int config_endpoint = 0x7f0e0026;

		public static final int default_primary_color = 0x7f0e0027;

		public static final int default_secondary_color = 0x7f0e0028;

		public static final int dialog_confirmation_negative = 0x7f0e0029;

		public static final int dialog_confirmation_positive = 0x7f0e002a;

		public static final int dialog_update_negative = 0x7f0e002b;

		public static final int dialog_update_positive = 0x7f0e002c;

		public static final int error_view_main = 0x7f0e002d;

		public static final int error_view_main_general = 0x7f0e002e;

		public static final int error_view_network_main = 0x7f0e002f;

		public static final int error_view_network_sub = 0x7f0e0030;

		public static final int error_view_server_main = 0x7f0e0031;

		public static final int error_view_server_sub = 0x7f0e0032;

		public static final int error_view_sub = 0x7f0e0033;

		public static final int error_view_sub_general = 0x7f0e0034;

		public static final int error_view_timeout_main = 0x7f0e0035;

		public static final int error_view_timeout_sub = 0x7f0e0036;

		public static final int external_browser_error = 0x7f0e0037;

		public static final int favorites_app_bar_header = 0x7f0e0038;

		public static final int favorites_available_offline = 0x7f0e0039;

		public static final int google_play_dialog_message = 0x7f0e003a;

		public static final int google_play_dialog_title = 0x7f0e003b;

		public static final int hockeyapp_app_id = 0x7f0e003c;

		public static final int imbo_private_key = 0x7f0e003d;

		public static final int internal_browser_error = 0x7f0e003e;

		public static final int issues_sync_settings_notify = 0x7f0e003f;

		public static final int calnoria_homepage = 0x7f0e0040;

		public static final int latest_edition = 0x7f0e0041;

		public static final int loading = 0x7f0e0042;

		public static final int loading_view_main = 0x7f0e0043;

		public static final int loading_view_sub = 0x7f0e0044;

		public static final int login_dialog_auth_header = 0x7f0e0045;

		public static final int login_dialog_cancel = 0x7f0e0046;

		public static final int login_dialog_failed = 0x7f0e0047;

		public static final int login_dialog_failed_try_again = 0x7f0e0048;

		public static final int login_dialog_hint_password = 0x7f0e0049;

		public static final int login_dialog_hint_user = 0x7f0e004a;

		public static final int login_dialog_login = 0x7f0e004b;

		public static final int logout_confirmation_message = 0x7f0e004c;

		public static final int logout_confirmation_title = 0x7f0e004d;

		public static final int manage_storage = 0x7f0e004e;

		public static final int menu_app_version_text = 0x7f0e004f;

		public static final int no_favorite_content_explentation = 0x7f0e0050;

		public static final int no_favourite_content = 0x7f0e0051;

		public static final int pagescroller_could_not_load_article = 0x7f0e0052;

		public static final int paywall_login_failed_credentials = 0x7f0e0053;

		public static final int paywall_login_failed_network = 0x7f0e0054;

		public static final int paywall_login_failed_technical = 0x7f0e0055;

		public static final int pull_for_next_section = 0x7f0e0056;

		public static final int pull_to_navigate = 0x7f0e0057;

		public static final int push_sender_id = 0x7f0e0058;

		public static final int release_for_next_section = 0x7f0e0059;

		public static final int release_to_navigate = 0x7f0e005a;

		public static final int settings_delete_cache = 0x7f0e005b;

		public static final int settings_delete_cache_dialog_message = 0x7f0e005c;

		public static final int settings_delete_cache_dialog_title = 0x7f0e005d;

		public static final int settings_delete_calculating = 0x7f0e005e;

		public static final int settings_delete_data = 0x7f0e005f;

		public static final int settings_delete_data_dialog_message = 0x7f0e0060;

		public static final int settings_delete_data_dialog_title = 0x7f0e0061;

		public static final int settings_download_app = 0x7f0e0062;

		public static final int settings_googlemarket_url_prefix = 0x7f0e0063;

		public static final int settings_googleplay_url_prefix = 0x7f0e0064;

		public static final int settings_push_settings = 0x7f0e0065;

		public static final int settings_rate_this_app = 0x7f0e0066;

		public static final int settings_right_popup_menu = 0x7f0e0067;

		public static final int settings_share_this_app = 0x7f0e0068;

		public static final int share_dialog_heading = 0x7f0e0069;

		public static final int subscription_logged_in_footer = 0x7f0e006a;

		public static final int subscription_login = 0x7f0e006b;

		public static final int subscription_login_signing_in = 0x7f0e006c;

		public static final int subscription_logout = 0x7f0e006d;

		public static final int subscription_no_active_products = 0x7f0e006e;

		public static final int subscription_no_active_subscription = 0x7f0e006f;

		public static final int subscription_no_active_subscription_footer = 0x7f0e0070;

		public static final int subscription_provider_header_logged_out = 0x7f0e0071;

		public static final int subscription_provider_logged_out = 0x7f0e0072;

		public static final int tag_tapstate = 0x7f0e0073;

		public static final int tutorial_offline_header_confirmation = 0x7f0e0074;

		public static final int tutorial_offline_howto_favorite_issue = 0x7f0e0075;

		public static final int tutorial_offline_howto_favorite_issue_NEW = 0x7f0e0076;

		public static final int video_error = 0x7f0e0077;

		public static final int webviewpager_overlayview_error_integration_maintext = 0x7f0e0078;

		public static final int webviewpager_overlayview_error_integration_subtext = 0x7f0e0079;

		public static final int webviewpager_overlayview_error_maintext = 0x7f0e007a;

		public static final int webviewpager_overlayview_error_subtext = 0x7f0e007b;

		public static final int webviewpager_overlayview_loading_subtext = 0x7f0e007c;

	};

	/** Raw resources */
	public static final class raw {

		public static final int gtm_analytics = 0x7f050000;

	};

	/** Plurals resources */
	public static final class plurals {

		public static final int articles = 0x7f0d0000;

		public static final int articles_download_failed = 0x7f0d0001;

		public static final int articles_downloaded = 0x7f0d0002;

		public static final int articles_downloading = 0x7f0d0003;

	};

	/** Layout resources */
	public static final class layout {

		public static final int activity_articlegroupview = 0x7f030000;

		public static final int activity_main = 0x7f030001;

		public static final int activity_splash = 0x7f030002;

		public static final int articlefeedgroupview_dropdownmenu = 0x7f030003;

		public static final int articlegroupview_dropdownmenu = 0x7f030004;

		public static final int available_offline_settings_menu = 0x7f030005;

		public static final int context_menu = 0x7f030006;

		public static final int coverflow_item = 0x7f030007;

		public static final int custom_dialog_layout = 0x7f030008;

		public static final int dialog_share_us_chooser = 0x7f030009;

		public static final int download_sync_settings_menu = 0x7f03000a;

		public static final int dropdownmenu = 0x7f03000b;

		public static final int dropdownmenu_cell = 0x7f03000c;

		public static final int favorites_empty_state = 0x7f03000d;

		public static final int fragment_home = 0x7f03000e;

		public static final int fragment_issuegroupview = 0x7f03000f;

		public static final int fragment_issuegroupview_home_item = 0x7f030010;

		public static final int fragment_issuegroupview_listitem = 0x7f030011;

		public static final int fragment_issuegroupview_tablet = 0x7f030012;

		public static final int fragment_menu = 0x7f030013;

		public static final int fragment_settings = 0x7f030014;

		public static final int fragment_subscription = 0x7f030015;

		public static final int fragment_webpage = 0x7f030016;

		public static final int griditem_share_us = 0x7f030017;

		public static final int homescreen_view_articlecoverflow = 0x7f030018;

		public static final int homescreen_view_articleview = 0x7f030019;

		public static final int homescreen_view_issueview = 0x7f03001a;

		public static final int include_error_layout = 0x7f03001b;

		public static final int include_topbar = 0x7f03001c;

		public static final int include_topbar_home = 0x7f03001d;

		public static final int internal_browser_activity = 0x7f03001e;

		public static final int issue_articles_list_item = 0x7f03001f;

		public static final int list_error_layout = 0x7f030020;

		public static final int list_item_articlegroupview_big_imageless_summary = 0x7f030021;

		public static final int list_item_articlegroupview_big_summary = 0x7f030022;

		public static final int list_item_articlegroupview_column = 0x7f030023;

		public static final int list_item_articlegroupview_column_item = 0x7f030024;

		public static final int list_item_articlegroupview_normal_imageless_summary = 0x7f030025;

		public static final int list_item_articlegroupview_normal_summary = 0x7f030026;

		public static final int list_item_articlegroupview_normal_summary_column = 0x7f030027;

		public static final int list_item_articlegroupview_section = 0x7f030028;

		public static final int list_overscroll_footer = 0x7f030029;

		public static final int list_overscroll_header = 0x7f03002a;

		public static final int loading_content_view = 0x7f03002b;

		public static final int login_dialog_layout = 0x7f03002c;

		public static final int menu_child_item = 0x7f03002d;

		public static final int menu_child_item_last = 0x7f03002e;

		public static final int menu_group_item = 0x7f03002f;

		public static final int menu_group_item_first = 0x7f030030;

		public static final int menu_group_item_last = 0x7f030031;

		public static final int menu_group_item_single = 0x7f030032;

		public static final int multi_issue_pagescroller_view = 0x7f030033;

		public static final int multi_issue_toc_view = 0x7f030034;

		public static final int pagescroller_dropdownmenu = 0x7f030035;

		public static final int paywall = 0x7f030036;

		public static final int single_articlepagescroller = 0x7f030037;

		public static final int slide_main = 0x7f030038;

		public static final int slide_menu = 0x7f030039;

		public static final int slidingmenumain = 0x7f03003a;

		public static final int subscription_provider_account = 0x7f03003b;

		public static final int subscription_provider_header = 0x7f03003c;

		public static final int subscription_provider_logged_out = 0x7f03003d;

		public static final int subscription_provider_login = 0x7f03003e;

		public static final int subscription_provider_logout = 0x7f03003f;

		public static final int subscription_provider_noproducts = 0x7f030040;

		public static final int subscription_provider_nosubscriptions = 0x7f030041;

		public static final int subscription_provider_product = 0x7f030042;

		public static final int subscription_provider_product_first = 0x7f030043;

		public static final int tutorial_box = 0x7f030044;

		public static final int webviewpager_overlayview = 0x7f030045;

	};

	/** Integer resources */
	public static final class integer {

		public static final int article_id = 0x7f0c0000;

		public static final int articlegroupview_num_columns_mobile = 0x7f0c0001;

		public static final int articlegroupview_num_columns_tablet = 0x7f0c0002;

		public static final int google_play_services_version = 0x7f0c0003;

		public static final int loading_view_fadout_delay = 0x7f0c0004;

		public static final int loading_view_fadout_duration = 0x7f0c0005;

		public static final int tap_release = 0x7f0c0006;

		public static final int toc_cell_normal_image_headline_maxlines = 0x7f0c0007;

	};

	/** Id resources */
	public static final class id {

		public static final int activity_main_slidemenu = 0x7f0b0013;

		public static final int activity_splash_centerline = 0x7f0b0015;

		public static final int activity_splash_loadingimage = 0x7f0b0016;

		public static final int activity_splash_progress_bar = 0x7f0b0017;

		public static final int adjust_height = 0x7f0b0009;

		public static final int adjust_width = 0x7f0b000a;

		public static final int alertTitle = 0x7f0b0030;

		public static final int article_list_refresh = 0x7f0b0051;

		public static final int article_summary_badge_video = 0x7f0b0085;

		public static final int article_summary_box = 0x7f0b007f;

		public static final int article_summary_headline = 0x7f0b0082;

		public static final int article_summary_image = 0x7f0b0084;

		public static final int article_summary_ingress = 0x7f0b0083;

		public static final int article_summary_quotesource = 0x7f0b0081;

		public static final int article_summary_runninghead = 0x7f0b0080;

		public static final int article_summary_text_frame = 0x7f0b0086;

		public static final int automatic_download_issue_switch = 0x7f0b0038;

		public static final int available_offline = 0x7f0b005f;

		public static final int available_offline_switch = 0x7f0b0024;

		public static final int backy = 0x7f0b00b3;

		public static final int bottomBar = 0x7f0b0062;

		public static final int bottomFlipView = 0x7f0b0089;

		public static final int browse_back = 0x7f0b0063;

		public static final int browse_forward = 0x7f0b0064;

		public static final int cancel_button = 0x7f0b0095;

		public static final int cell_text = 0x7f0b003b;

		public static final int circle_fade = 0x7f0b0047;

		public static final int close = 0x7f0b007c;

		public static final int contentPanel = 0x7f0b0032;

		public static final int context_wheel_fav = 0x7f0b0028;

		public static final int context_wheel_reload = 0x7f0b002a;

		public static final int context_wheel_remove_fav = 0x7f0b0029;

		public static final int context_wheel_share = 0x7f0b0027;

		public static final int coverflow_item_network_image = 0x7f0b002b;

		public static final int customPanel = 0x7f0b0034;

		public static final int download_settings_menu = 0x7f0b0023;

		public static final int dropDownList = 0x7f0b001d;

		public static final int dropdownMenu = 0x7f0b009e;

		public static final int dropdown_menu = 0x7f0b009c;

		public static final int dropdownmenu = 0x7f0b0011;

		public static final int dropdownmenu_appbar = 0x7f0b001e;

		public static final int dropdownmenu_appbar_backbutton = 0x7f0b0012;

		public static final int dropdownmenu_appbar_header = 0x7f0b003a;

		public static final int dropdownmenu_arrow_down = 0x7f0b0022;

		public static final int empty_state = 0x7f0b003d;

		public static final int error_layout = 0x7f0b0018;

		public static final int error_layout_description = 0x7f0b001b;

		public static final int error_layout_header = 0x7f0b001a;

		public static final int error_layout_refresh_button = 0x7f0b0019;

		public static final int fav_action = 0x7f0b00ab;

		public static final int fragment_home_scrollview = 0x7f0b003e;

		public static final int fragment_issuegroupview_listview = 0x7f0b0043;

		public static final int fragment_subscription_subscriptionlist = 0x7f0b0060;

		public static final int fragment_topbar = 0x7f0b0055;

		public static final int fullscreen = 0x7f0b000e;

		public static final int header = 0x7f0b007d;

		public static final int heading_tv = 0x7f0b007a;

		public static final int homeViewContainer = 0x7f0b003f;

		public static final int homescreen_issueview_image = 0x7f0b0075;

		public static final int homescreen_view_articlecoverflowd_header_header = 0x7f0b0066;

		public static final int homescreen_view_articleview = 0x7f0b0068;

		public static final int homescreen_view_articleview_cards = 0x7f0b006d;

		public static final int homescreen_view_articleview_frame = 0x7f0b0069;

		public static final int homescreen_view_articleview_header = 0x7f0b006b;

		public static final int homescreen_view_articleview_morebutton = 0x7f0b006c;

		public static final int homescreen_view_articleview_topbar = 0x7f0b006a;

		public static final int homescreen_view_coverflow = 0x7f0b0067;

		public static final int homescreen_view_issueview = 0x7f0b006f;

		public static final int homescreen_view_issueview_frame = 0x7f0b0070;

		public static final int homescreen_view_issueview_header = 0x7f0b0072;

		public static final int homescreen_view_issueview_image_wrapper = 0x7f0b0074;

		public static final int homescreen_view_issueview_morebutton = 0x7f0b0073;

		public static final int homescreen_view_issueview_topbar = 0x7f0b0071;

		public static final int horizontal_pull_to_refreshView = 0x7f0b009b;

		public static final int icon = 0x7f0b002f;

		public static final int image_container = 0x7f0b0045;

		public static final int issuegroupview_last_editionHead = 0x7f0b0050;

		public static final int issuegroupview_listitem_header = 0x7f0b004a;

		public static final int issuegroupview_listitem_image = 0x7f0b0046;

		public static final int issuegroupview_listitem_subheader = 0x7f0b004b;

		public static final int ivGroup = 0x7f0b0098;

		public static final int left = 0x7f0b000c;

		public static final int listView = 0x7f0b0010;

		public static final int listview_container = 0x7f0b004f;

		public static final int loadingText = 0x7f0b008d;

		public static final int loadingView = 0x7f0b009a;

		public static final int loading_content_view = 0x7f0b008c;

		public static final int loading_description = 0x7f0b008e;

		public static final int login_button = 0x7f0b0094;

		public static final int login_header = 0x7f0b008f;

		public static final int login_header_error = 0x7f0b0090;

		public static final int login_sub_error = 0x7f0b0091;

		public static final int logo = 0x7f0b00af;

		public static final int mainText = 0x7f0b00b0;

		public static final int main_frame = 0x7f0b00a1;

		public static final int margin = 0x7f0b000f;

		public static final int menuFragment = 0x7f0b00a2;

		public static final int menu_app_version = 0x7f0b0053;

		public static final int menu_btn_powered = 0x7f0b0054;

		public static final int menu_layout = 0x7f0b0052;

		public static final int message = 0x7f0b0033;

		public static final int newest_issue_imageview = 0x7f0b004e;

		public static final int none = 0x7f0b000b;

		public static final int notifiy_new_issue_switch = 0x7f0b0036;

		public static final int offline_context_meu = 0x7f0b0014;

		public static final int offline_star = 0x7f0b0049;

		public static final int older_issues_container = 0x7f0b004c;

		public static final int pageScrollerView = 0x7f0b0040;

		public static final int parentPanel = 0x7f0b002c;

		public static final int password_field = 0x7f0b0093;

		public static final int paywallView = 0x7f0b0099;

		public static final int paywallWebView = 0x7f0b00a0;

		public static final int primary_bold = 0x7f0b0001;

		public static final int primary_medium = 0x7f0b0002;

		public static final int primary_normal = 0x7f0b0003;

		public static final int primary_thin = 0x7f0b0004;

		public static final int progressBar = 0x7f0b0041;

		public static final int progressText = 0x7f0b0048;

		public static final int progressView = 0x7f0b006e;

		public static final int provider_header_icon = 0x7f0b00a5;

		public static final int provider_header_name = 0x7f0b005a;

		public static final int provider_login_state = 0x7f0b00a8;

		public static final int provider_login_state_progress = 0x7f0b00a9;

		public static final int provider_login_text = 0x7f0b00a7;

		public static final int pullText = 0x7f0b008b;

		public static final int push_settings = 0x7f0b0056;

		public static final int push_switch = 0x7f0b0057;

		public static final int rate = 0x7f0b0059;

		public static final int refresh = 0x7f0b0065;

		public static final int refreshButton = 0x7f0b00b2;

		public static final int resolver_grid = 0x7f0b0035;

		public static final int right = 0x7f0b000d;

		public static final int root = 0x7f0b0079;

		public static final int secondary_bold = 0x7f0b0005;

		public static final int secondary_medium = 0x7f0b0006;

		public static final int secondary_normal = 0x7f0b0007;

		public static final int secondary_thin = 0x7f0b0008;

		public static final int sectionColor = 0x7f0b003c;

		public static final int section_bottomline = 0x7f0b0021;

		public static final int section_item_frame = 0x7f0b001f;

		public static final int section_title = 0x7f0b0020;

		public static final int selected = 0x7f0b00b4;

		public static final int selected_view = 0x7f0b0000;

		public static final int settings_delete_cache = 0x7f0b005b;

		public static final int settings_delete_cache_progress = 0x7f0b005c;

		public static final int settings_delete_data = 0x7f0b005d;

		public static final int settings_delete_data_progress = 0x7f0b005e;

		public static final int shadow = 0x7f0b001c;

		public static final int share = 0x7f0b0058;

		public static final int slidingmenumain = 0x7f0b00a3;

		public static final int subText = 0x7f0b00b1;

		public static final int sub_heading_tv = 0x7f0b007b;

		public static final int subheader = 0x7f0b007e;

		public static final int subscription_account_text = 0x7f0b00a4;

		public static final int subscription_logout_text = 0x7f0b00a6;

		public static final int subscription_product_text = 0x7f0b00aa;

		public static final int switch_text = 0x7f0b0037;

		public static final int sync_text = 0x7f0b0039;

		public static final int sync_text_off = 0x7f0b0025;

		public static final int sync_text_on = 0x7f0b0026;

		public static final int textContainer = 0x7f0b00ae;

		public static final int textView = 0x7f0b008a;

		public static final int titleDivider = 0x7f0b0031;

		public static final int title_template = 0x7f0b002e;

		public static final int toc_backbutton = 0x7f0b009f;

		public static final int topFlipView = 0x7f0b0087;

		public static final int topFrame = 0x7f0b004d;

		public static final int topPanel = 0x7f0b002d;

		public static final int topbar = 0x7f0b0044;

		public static final int topbar_extra_menu_button = 0x7f0b0078;

		public static final int topbar_header = 0x7f0b0077;

		public static final int topbar_menu_button = 0x7f0b0076;

		public static final int transformArrow = 0x7f0b0088;

		public static final int tutorial_box = 0x7f0b0042;

		public static final int tutorial_box_dismiss = 0x7f0b00ac;

		public static final int tutorial_box_text = 0x7f0b00ad;

		public static final int tvChild = 0x7f0b0096;

		public static final int tvGroup = 0x7f0b0097;

		public static final int username_field = 0x7f0b0092;

		public static final int verticalListViewPager = 0x7f0b009d;

		public static final int webView = 0x7f0b0061;

	};

	/** Fraction resources */
	public static final class fraction {

		public static final int min_text_beauty_score_normal_article_column = 0x7f0a0000;

	};

	public static final class dimen {

		public static final int appbar_height = 0x7f090000;

		public static final int article_box_padding = 0x7f090001;

		public static final int articlegroupview_big_min_fontsize_headline = 0x7f090002;

		public static final int articlegroupview_big_min_height_textview = 0x7f090003;

		public static final int articlegroupview_column_min_fontsize_headline = 0x7f090004;

		public static final int articlegroupview_column_min_height_textview = 0x7f090005;

		public static final int articlegroupview_column_spacing = 0x7f090006;

		public static final int articlegroupview_layout_margin_left = 0x7f090007;

		public static final int articlegroupview_layout_margin_right = 0x7f090008;

		public static final int articlegroupview_normal_min_fontsize_headline = 0x7f090009;

		public static final int articlegroupview_normal_min_fontsize_headline_homescreen = 0x7f09000a;

		public static final int articlegroupview_normal_min_height_textview = 0x7f09000b;

		public static final int contents_list_vertical_spacing = 0x7f09000c;

		public static final int coverflow_image_width = 0x7f09000d;

		public static final int coverflow_view_height = 0x7f09000e;

		public static final int dots_progress_size = 0x7f09000f;

		public static final int homescreen_article_item_padding_sides = 0x7f090010;

		public static final int homescreen_article_view_content_margin_top = 0x7f090011;

		public static final int homescreen_issue_item_padding_sides = 0x7f090012;

		public static final int homescreen_item_padding_bottom = 0x7f090013;

		public static final int homescreen_item_padding_top = 0x7f090014;

		public static final int issuegroupview_item_progressbar_height = 0x7f090015;

		public static final int max_tablet_homescreen_rowsize = 0x7f090016;

		public static final int menu_width_tablet = 0x7f090017;

		public static final int pop_menu_right_margin_right = 0x7f090018;

		public static final int popup_menu_right_width = 0x7f090019;

		public static final int tablet_dropdownmenu_width = 0x7f09001a;

		public static final int toc_article_running_head_padding = 0x7f09001b;

		public static final int toc_article_text_frame_padding_bottom = 0x7f09001c;

		public static final int toc_article_text_frame_padding_left_right = 0x7f09001d;

		public static final int toc_article_text_frame_padding_top = 0x7f09001e;

		public static final int toc_columns_ingress_padding_top = 0x7f09001f;

		public static final int toggle_switch_height_in_popup_settings = 0x7f090020;

		public static final int toggle_switch_width = 0x7f090021;

	};

	public static final class drawable {

		public static final int articlebox = 0x7f020000;

		public static final int bg_action = 0x7f020001;

		public static final int bg_action_selected = 0x7f020002;

		public static final int bg_articles_head = 0x7f020003;

		public static final int bg_bottombar = 0x7f020004;

		public static final int bg_home = 0x7f020005;

		public static final int bg_home_right = 0x7f020006;

		public static final int bg_menu_item_bottom = 0x7f020007;

		public static final int bg_menu_item_bottom_h = 0x7f020008;

		public static final int bg_menu_item_middle = 0x7f020009;

		public static final int bg_menu_item_middle_h = 0x7f02000a;

		public static final int bg_menu_item_single = 0x7f02000b;

		public static final int bg_menu_item_single_h = 0x7f02000c;

		public static final int bg_menu_item_top = 0x7f02000d;

		public static final int bg_menu_item_top_h = 0x7f02000e;

		public static final int bg_splash = 0x7f02000f;

		public static final int bg_submenu_item = 0x7f020010;

		public static final int bg_submenu_item_bottom = 0x7f020011;

		public static final int bg_submenu_item_bottom_h = 0x7f020012;

		public static final int bg_submenu_item_h = 0x7f020013;

		public static final int bg_topbar = 0x7f020014;

		public static final int btn_refresh_article_i = 0x7f020015;

		public static final int btn_refresh_article_p = 0x7f020016;

		public static final int checkable_context_wheel_fav = 0x7f020017;

		public static final int checkable_context_wheel_fav_remove = 0x7f020018;

		public static final int checkable_context_wheel_reload = 0x7f020019;

		public static final int checkable_context_wheel_share = 0x7f02001a;

		public static final int circle_boom = 0x7f02001b;

		public static final int closenotification = 0x7f02001c;

		public static final int common_full_open_on_phone = 0x7f02001d;

		public static final int common_ic_googleplayservices = 0x7f02001e;

		public static final int common_signin_btn_icon_dark = 0x7f02001f;

		public static final int common_signin_btn_icon_disabled_dark = 0x7f020020;

		public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020021;

		public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020022;

		public static final int common_signin_btn_icon_disabled_light = 0x7f020023;

		public static final int common_signin_btn_icon_focus_dark = 0x7f020024;

		public static final int common_signin_btn_icon_focus_light = 0x7f020025;

		public static final int common_signin_btn_icon_light = 0x7f020026;

		public static final int common_signin_btn_icon_normal_dark = 0x7f020027;

		public static final int common_signin_btn_icon_normal_light = 0x7f020028;

		public static final int common_signin_btn_icon_pressed_dark = 0x7f020029;

		public static final int common_signin_btn_icon_pressed_light = 0x7f02002a;

		public static final int common_signin_btn_text_dark = 0x7f02002b;

		public static final int common_signin_btn_text_disabled_dark = 0x7f02002c;

		public static final int common_signin_btn_text_disabled_focus_dark = 0x7f02002d;

		public static final int common_signin_btn_text_disabled_focus_light = 0x7f02002e;

		public static final int common_signin_btn_text_disabled_light = 0x7f02002f;

		public static final int common_signin_btn_text_focus_dark = 0x7f020030;

		public static final int common_signin_btn_text_focus_light = 0x7f020031;

		public static final int common_signin_btn_text_light = 0x7f020032;

		public static final int common_signin_btn_text_normal_dark = 0x7f020033;

		public static final int common_signin_btn_text_normal_light = 0x7f020034;

		public static final int common_signin_btn_text_pressed_dark = 0x7f020035;

		public static final int common_signin_btn_text_pressed_light = 0x7f020036;

		public static final int context_wheel_fav = 0x7f020037;

		public static final int context_wheel_fav_remove = 0x7f020038;

		public static final int context_wheel_fav_remove_s = 0x7f020039;

		public static final int context_wheel_fav_s = 0x7f02003a;

		public static final int context_wheel_reload = 0x7f02003b;

		public static final int context_wheel_reload_s = 0x7f02003c;

		public static final int context_wheel_share = 0x7f02003d;

		public static final int context_wheel_share_s = 0x7f02003e;

		public static final int download_progress = 0x7f02003f;

		public static final int download_progress_failed = 0x7f020040;

		public static final int favorite = 0x7f020041;

		public static final int favorite_error = 0x7f020042;

		public static final int favorite_h = 0x7f020043;

		public static final int favorite_remove = 0x7f020044;

		public static final int favorite_remove_h = 0x7f020045;

		public static final int favorite_stars = 0x7f020046;

		public static final int flip_half_left_shadow = 0x7f020047;

		public static final int flip_half_right_shadow = 0x7f020048;

		public static final int greenstars = 0x7f020049;

		public static final int ic_large_no_network = 0x7f02004a;

		public static final int ic_launcher = 0x7f02004b;

		public static final int ic_plusone_medium_off_client = 0x7f02004c;

		public static final int ic_plusone_small_off_client = 0x7f02004d;

		public static final int ic_plusone_standard_off_client = 0x7f02004e;

		public static final int ic_plusone_tall_off_client = 0x7f02004f;

		public static final int ic_push = 0x7f020050;

		public static final int icon_arrow_right = 0x7f020051;

		public static final int icon_arrow_right_h = 0x7f020052;

		public static final int icon_arrow_right_s = 0x7f020053;

		public static final int icon_back = 0x7f020054;

		public static final int icon_back_h = 0x7f020055;

		public static final int icon_browse_left = 0x7f020056;

		public static final int icon_browse_left_d = 0x7f020057;

		public static final int icon_browse_left_h = 0x7f020058;

		public static final int icon_browse_refresh = 0x7f020059;

		public static final int icon_browse_refresh_h = 0x7f02005a;

		public static final int icon_browse_right = 0x7f02005b;

		public static final int icon_browse_right_d = 0x7f02005c;

		public static final int icon_browse_right_h = 0x7f02005d;

		public static final int icon_close = 0x7f02005e;

		public static final int icon_close_h = 0x7f02005f;

		public static final int icon_dropdown_downarrow = 0x7f020060;

		public static final int icon_dropdown_downarrow_h = 0x7f020061;

		public static final int icon_dummy_subscriptionpage = 0x7f020062;

		public static final int icon_greencheck = 0x7f020063;

		public static final int icon_login_password = 0x7f020064;

		public static final int icon_login_user = 0x7f020065;

		public static final int icon_logout = 0x7f020066;

		public static final int icon_logout_h = 0x7f020067;

		public static final int icon_menu = 0x7f020068;

		public static final int icon_menu_h = 0x7f020069;

		public static final int icon_minus = 0x7f02006a;

		public static final int icon_minus_h = 0x7f02006b;

		public static final int icon_plus = 0x7f02006c;

		public static final int icon_plus_h = 0x7f02006d;

		public static final int icon_quote = 0x7f02006e;

		public static final int icon_redcross = 0x7f02006f;

		public static final int icon_reload = 0x7f020070;

		public static final int icon_reload_h = 0x7f020071;

		public static final int icon_reload_white = 0x7f020072;

		public static final int icon_reload_white_h = 0x7f020073;

		public static final int icon_share = 0x7f020074;

		public static final int icon_share_d = 0x7f020075;

		public static final int icon_share_h = 0x7f020076;

		public static final int icon_spid_subscriptionpage = 0x7f020077;

		public static final int icon_verticalarrow = 0x7f020078;

		public static final int icon_video = 0x7f020079;

		public static final int icon_video_small = 0x7f02007a;

		public static final int image_shadow = 0x7f02007b;

		public static final int imageview_background = 0x7f02007c;

		public static final int list_cell_bg = 0x7f02007d;

		public static final int list_cell_bg_h = 0x7f02007e;

		public static final int list_dropdown_menu_divider = 0x7f02007f;

		public static final int list_footer_shadow = 0x7f020080;

		public static final int logo_home = 0x7f020081;

		public static final int logo_menu = 0x7f020082;

		public static final int logo_poweredby = 0x7f020083;

		public static final int logo_splash = 0x7f020084;

		public static final int menu_shadow = 0x7f020085;

		public static final int more = 0x7f020086;

		public static final int more_tapstate = 0x7f020087;

		public static final int popup = 0x7f020088;

		public static final int reload = 0x7f020089;

		public static final int reload_h = 0x7f02008a;

		public static final int rotate_spinner = 0x7f02008b;

		public static final int scale_shadow = 0x7f02008c;

		public static final int sel_btn_refresh = 0x7f02008d;

		public static final int sel_button = 0x7f02008e;

		public static final int sel_icon_back = 0x7f02008f;

		public static final int sel_icon_browse_left = 0x7f020090;

		public static final int sel_icon_browse_right = 0x7f020091;

		public static final int sel_icon_close = 0x7f020092;

		public static final int sel_icon_dropdown_downarrow = 0x7f020093;

		public static final int sel_icon_logout = 0x7f020094;

		public static final int sel_icon_menu = 0x7f020095;

		public static final int sel_icon_refresh = 0x7f020096;

		public static final int sel_icon_reload = 0x7f020097;

		public static final int sel_icon_reload_white = 0x7f020098;

		public static final int sel_icon_share = 0x7f020099;

		public static final int sel_list = 0x7f02009a;

		public static final int sel_list_bg_mid = 0x7f02009b;

		public static final int sel_menu_item_bottom = 0x7f02009c;

		public static final int sel_menu_item_indicator = 0x7f02009d;

		public static final int sel_menu_item_indicator_thin = 0x7f02009e;

		public static final int sel_menu_item_middle = 0x7f02009f;

		public static final int sel_menu_item_single = 0x7f0200a0;

		public static final int sel_menu_item_text = 0x7f0200a1;

		public static final int sel_menu_item_top = 0x7f0200a2;

		public static final int sel_more = 0x7f0200a3;

		public static final int sel_submenu_item = 0x7f0200a4;

		public static final int sel_submenu_item_bottom = 0x7f0200a5;

		public static final int sel_trans_button = 0x7f0200a6;

		public static final int share_android = 0x7f0200a7;

		public static final int share_android_h = 0x7f0200a8;

		public static final int spinner = 0x7f0200a9;

		public static final int spinner_rotate_drawable = 0x7f0200aa;

		public static final int star0001 = 0x7f0200ab;

		public static final int star0002 = 0x7f0200ac;

		public static final int star0003 = 0x7f0200ad;

		public static final int star0004 = 0x7f0200ae;

		public static final int star0005 = 0x7f0200af;

		public static final int star0006 = 0x7f0200b0;

		public static final int star0007 = 0x7f0200b1;

		public static final int star0008 = 0x7f0200b2;

		public static final int star0009 = 0x7f0200b3;

		public static final int star0010 = 0x7f0200b4;

		public static final int star0011 = 0x7f0200b5;

		public static final int star0012 = 0x7f0200b6;

		public static final int star0013 = 0x7f0200b7;

		public static final int star0014 = 0x7f0200b8;

		public static final int star0015 = 0x7f0200b9;

		public static final int star0016 = 0x7f0200ba;

		public static final int star0017 = 0x7f0200bb;

		public static final int star0018 = 0x7f0200bc;

		public static final int star0019 = 0x7f0200bd;

		public static final int star0020 = 0x7f0200be;

		public static final int star0021 = 0x7f0200bf;

		public static final int star0022 = 0x7f0200c0;

		public static final int star0023 = 0x7f0200c1;

		public static final int starred_anim = 0x7f0200c2;

		public static final int state_button_text = 0x7f0200c3;

		public static final int tutorial_fav_has_been_done = 0x7f0200c4;

		public static final int webviewpager_overlayview_logo = 0x7f0200c5;

		public static final int white_circle = 0x7f0200c6;

		public static final int white_circle_50pt = 0x7f0200c7;

	};

	public static final class bool {

		public static final int autosendcrashreports = 0x7f070000;

		public static final int chrome_debug_enabled = 0x7f070001;

		public static final int isTablet = 0x7f070002;

		public static final int tablet_features_active = 0x7f070003;

	};

	public static final class array {

		public static final int IvyTextViewFonts = 0x7f060000;

	};

	public static final class color {

		public static final int article_background = 0x7f080000;

		public static final int black = 0x7f080001;

		public static final int common_action_bar_splitter = 0x7f080002;

		public static final int common_signin_btn_dark_text_default = 0x7f080003;

		public static final int common_signin_btn_dark_text_disabled = 0x7f080004;

		public static final int common_signin_btn_dark_text_focused = 0x7f080005;

		public static final int common_signin_btn_dark_text_pressed = 0x7f080006;

		public static final int common_signin_btn_default_background = 0x7f080007;

		public static final int common_signin_btn_light_text_default = 0x7f080008;

		public static final int common_signin_btn_light_text_disabled = 0x7f080009;

		public static final int common_signin_btn_light_text_focused = 0x7f08000a;

		public static final int common_signin_btn_light_text_pressed = 0x7f08000b;

		public static final int common_signin_btn_text_dark = 0x7f080019;

		public static final int common_signin_btn_text_light = 0x7f08001a;

		public static final int dark_grey = 0x7f08000c;

		public static final int default_primary_color = 0x7f08000d;

		public static final int default_secondary_color = 0x7f08000e;

		public static final int fragment_background_light = 0x7f08000f;

		public static final int grey = 0x7f080010;

		public static final int light_grey = 0x7f080011;

		public static final int menu_background_light = 0x7f080012;

		public static final int offline_tutorial_box_color = 0x7f080013;

		public static final int offline_tutorial_box_confirm_color = 0x7f080014;

		public static final int trans = 0x7f080015;

		public static final int transp_black = 0x7f080016;

		public static final int white = 0x7f080017;

		public static final int white_50t = 0x7f080018;

	};

	public static final class attr {

		public static final int font = 0x7f010001;

		public static final int minTextSize = 0x7f010000;

		public static final int imageAspectRatioAdjust = 0x7f010002;

		public static final int imageAspectRatio = 0x7f010003;

		public static final int circleCrop = 0x7f010004;

		public static final int behindOffset = 0x7f010008;

		public static final int behindScrollScale = 0x7f01000a;

		public static final int behindWidth = 0x7f010009;

		public static final int fadeDegree = 0x7f010010;

		public static final int fadeEnabled = 0x7f01000f;

		public static final int mode = 0x7f010005;

		public static final int selectorDrawable = 0x7f010012;

		public static final int selectorEnabled = 0x7f010011;

		public static final int shadowDrawable = 0x7f01000d;

		public static final int shadowWidth = 0x7f01000e;

		public static final int touchModeAbove = 0x7f01000b;

		public static final int touchModeBehind = 0x7f01000c;

		public static final int viewAbove = 0x7f010006;

		public static final int viewBehind = 0x7f010007;

		public static final int tutorialBoxStyle = 0x7f010013;

		public static final int radius = 0x7f010014;

		public static final int touchIndicatorRadius = 0x7f010016;

		public static final int yOffset = 0x7f010015;

	};

	/** Animation resources */
	public static final class anim {

		public static final int no_anim = 0x7f040000;

		public static final int scale_down_from_large_size = 0x7f040001;

		public static final int scale_up_from_reg_size = 0x7f040002;

		public static final int slide_in_from_bottom = 0x7f040003;

		public static final int slide_in_from_left = 0x7f040004;

		public static final int slide_in_from_right = 0x7f040005;

		public static final int slide_out_to_bottom = 0x7f040006;

		public static final int slide_out_to_left = 0x7f040007;

		public static final int slide_out_to_right = 0x7f040008;

	};
}
