package com.mivetro;

public final class R {
    public static final class attr {
        public static final int adUnitId = 2130772009;
        public static final int adUnitType = 2130772008;
        public static final int ad_marker_color = 2130772152;
        public static final int ad_marker_width = 2130772143;
        public static final int auto_show = 2130772179;
        public static final int bar_height = 2130772141;
        public static final int buffered_color = 2130772150;
        public static final int buttonSize = 2130772195;
        public static final int circleCrop = 2130772167;
        public static final int colorScheme = 2130772196;
        public static final int controller_layout_id = 2130771968;
        public static final int default_artwork = 2130772175;
        public static final int fastforward_increment = 2130771970;
        public static final int hide_during_ads = 2130772178;
        public static final int hide_on_touch = 2130772177;
        public static final int imageAspectRatio = 2130772166;
        public static final int imageAspectRatioAdjust = 2130772165;
        public static final int played_ad_marker_color = 2130772153;
        public static final int played_color = 2130772148;
        public static final int player_layout_id = 2130771973;
        public static final int repeat_toggle_modes = 2130771974;
        public static final int resize_mode = 2130771975;
        public static final int rewind_increment = 2130771976;
        public static final int scopeUris = 2130772197;
        public static final int scrubber_color = 2130772149;
        public static final int scrubber_disabled_size = 2130772145;
        public static final int scrubber_dragged_size = 2130772146;
        public static final int scrubber_drawable = 2130772147;
        public static final int scrubber_enabled_size = 2130772144;
        public static final int show_shuffle_button = 2130771977;
        public static final int show_timeout = 2130771978;
        public static final int shutter_background_color = 2130772174;
        public static final int surface_type = 2130771979;
        public static final int touch_target_height = 2130772142;
        public static final int unplayed_color = 2130772151;
        public static final int use_artwork = 2130772173;
        public static final int use_controller = 2130772176;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131361894;
        public static final int common_google_signin_btn_text_dark_default = 2131361792;
        public static final int common_google_signin_btn_text_dark_disabled = 2131361793;
        public static final int common_google_signin_btn_text_dark_focused = 2131361794;
        public static final int common_google_signin_btn_text_dark_pressed = 2131361795;
        public static final int common_google_signin_btn_text_light = 2131361895;
        public static final int common_google_signin_btn_text_light_default = 2131361796;
        public static final int common_google_signin_btn_text_light_disabled = 2131361797;
        public static final int common_google_signin_btn_text_light_focused = 2131361798;
        public static final int common_google_signin_btn_text_light_pressed = 2131361799;
        public static final int common_google_signin_btn_tint = 2131361896;
        public static final int exo_edit_mode_background_color = 2131361845;
    }

    public static final class dimen {
        public static final int exo_media_button_height = 2131165278;
        public static final int exo_media_button_width = 2131165279;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837608;
        public static final int common_google_signin_btn_icon_dark = 2130837609;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837610;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837611;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837612;
        public static final int common_google_signin_btn_icon_disabled = 2130837613;
        public static final int common_google_signin_btn_icon_light = 2130837614;
        public static final int common_google_signin_btn_icon_light_focused = 2130837615;
        public static final int common_google_signin_btn_icon_light_normal = 2130837616;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837617;
        public static final int common_google_signin_btn_text_dark = 2130837618;
        public static final int common_google_signin_btn_text_dark_focused = 2130837619;
        public static final int common_google_signin_btn_text_dark_normal = 2130837620;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837621;
        public static final int common_google_signin_btn_text_disabled = 2130837622;
        public static final int common_google_signin_btn_text_light = 2130837623;
        public static final int common_google_signin_btn_text_light_focused = 2130837624;
        public static final int common_google_signin_btn_text_light_normal = 2130837625;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837626;
        public static final int exo_controls_fastforward = 2130837628;
        public static final int exo_controls_fullscreen_enter = 2130837629;
        public static final int exo_controls_fullscreen_exit = 2130837630;
        public static final int exo_controls_next = 2130837631;
        public static final int exo_controls_pause = 2130837632;
        public static final int exo_controls_play = 2130837633;
        public static final int exo_controls_previous = 2130837634;
        public static final int exo_controls_repeat_all = 2130837635;
        public static final int exo_controls_repeat_off = 2130837636;
        public static final int exo_controls_repeat_one = 2130837637;
        public static final int exo_controls_rewind = 2130837638;
        public static final int exo_controls_shuffle = 2130837639;
        public static final int exo_edit_mode_logo = 2130837640;
        public static final int googleg_disabled_color_18 = 2130837641;
        public static final int googleg_standard_color_18 = 2130837642;
        public static final int test_ad = 2130837656;
    }

    public static final class id {
        public static final int Banner = 2131427374;
        public static final int adjust_height = 2131427384;
        public static final int adjust_width = 2131427385;
        public static final int auto = 2131427394;
        public static final int button = 2131427401;
        public static final int center = 2131427405;
        public static final int closeButton = 2131427484;
        public static final int dark = 2131427395;
        public static final int exo_artwork = 2131427332;
        public static final int exo_content_frame = 2131427333;
        public static final int exo_controller = 2131427334;
        public static final int exo_controller_placeholder = 2131427335;
        public static final int exo_duration = 2131427336;
        public static final int exo_ffwd = 2131427337;
        public static final int exo_next = 2131427338;
        public static final int exo_overlay = 2131427339;
        public static final int exo_pause = 2131427340;
        public static final int exo_play = 2131427341;
        public static final int exo_position = 2131427342;
        public static final int exo_prev = 2131427343;
        public static final int exo_progress = 2131427344;
        public static final int exo_repeat_toggle = 2131427345;
        public static final int exo_rew = 2131427346;
        public static final int exo_shuffle = 2131427347;
        public static final int exo_shutter = 2131427348;
        public static final int exo_subtitles = 2131427349;
        public static final int fill = 2131427358;
        public static final int fit = 2131427359;
        public static final int fixed_height = 2131427360;
        public static final int fixed_width = 2131427361;
        public static final int fullScreenButton = 2131427461;
        public static final int fullScreenImageButton = 2131427483;
        public static final int icon_only = 2131427391;
        public static final int light = 2131427396;
        public static final int none = 2131427356;
        public static final int normal = 2131427366;
        public static final int player_view = 2131427482;
        public static final int radio = 2131427439;
        public static final int skipButton = 2131427464;
        public static final int soundButton = 2131427465;
        public static final int standard = 2131427392;
        public static final int surface_view = 2131427363;
        public static final int text = 2131427496;
        public static final int text2 = 2131427494;
        public static final int texture_view = 2131427364;
        public static final int timerButton = 2131427463;
        public static final int topContainer = 2131427462;
        public static final int videoView = 2131427460;
        public static final int wide = 2131427393;
        public static final int wrap_content = 2131427375;
        public static final int zoom = 2131427362;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131296260;
    }

    public static final class layout {
        public static final int exo_play_video_layout = 2130903071;
        public static final int exo_playback_control_view = 2130903072;
        public static final int exo_player_control_view = 2130903073;
        public static final int exo_player_view = 2130903074;
        public static final int exo_simple_player_view = 2130903075;
        public static final int interstitial_layout = 2130903076;
        public static final int post_video_layout = 2130903091;
        public static final int activity_video = 2130903065;
    }

    public static final class string {
        public static final int app_name = 2131034170;
        public static final int common_google_play_services_enable_button = 2131034148;
        public static final int common_google_play_services_enable_text = 2131034149;
        public static final int common_google_play_services_enable_title = 2131034150;
        public static final int common_google_play_services_install_button = 2131034151;
        public static final int common_google_play_services_install_text = 2131034152;
        public static final int common_google_play_services_install_title = 2131034153;
        public static final int common_google_play_services_notification_ticker = 2131034155;
        public static final int common_google_play_services_unknown_issue = 2131034156;
        public static final int common_google_play_services_unsupported_text = 2131034157;
        public static final int common_google_play_services_update_button = 2131034158;
        public static final int common_google_play_services_update_text = 2131034159;
        public static final int common_google_play_services_update_title = 2131034160;
        public static final int common_google_play_services_updating_text = 2131034161;
        public static final int common_google_play_services_wear_update_text = 2131034162;
        public static final int common_open_on_phone = 2131034163;
        public static final int common_signin_button_text = 2131034164;
        public static final int common_signin_button_text_long = 2131034165;
        public static final int exo_controls_fastforward_description = 2131034179;
        public static final int exo_controls_next_description = 2131034180;
        public static final int exo_controls_pause_description = 2131034181;
        public static final int exo_controls_play_description = 2131034182;
        public static final int exo_controls_previous_description = 2131034183;
        public static final int exo_controls_repeat_all_description = 2131034184;
        public static final int exo_controls_repeat_off_description = 2131034185;
        public static final int exo_controls_repeat_one_description = 2131034186;
        public static final int exo_controls_rewind_description = 2131034187;
        public static final int exo_controls_shuffle_description = 2131034188;
        public static final int exo_controls_stop_description = 2131034189;
        public static final int fcm_fallback_notification_channel_label = 2131034166;
    }

    public static final class style {
        public static final int ExoMediaButton = 2131230908;
        public static final int ExoMediaButton_FastForward = 2131230909;
        public static final int ExoMediaButton_Next = 2131230910;
        public static final int ExoMediaButton_Pause = 2131230911;
        public static final int ExoMediaButton_Play = 2131230912;
        public static final int ExoMediaButton_Previous = 2131230913;
        public static final int ExoMediaButton_Rewind = 2131230914;
        public static final int ExoMediaButton_Shuffle = 2131230915;
    }

    public static final class styleable {
        public static final int[] AdView = {2130772008, 2130772009};
        public static final int AdView_adUnitId = 1;
        public static final int AdView_adUnitType = 0;
        public static final int[] AspectRatioFrameLayout = {2130771975};
        public static final int AspectRatioFrameLayout_resize_mode = 0;
        public static final int[] DefaultTimeBar = {2130772141, 2130772142, 2130772143, 2130772144, 2130772145, 2130772146, 2130772147, 2130772148, 2130772149, 2130772150, 2130772151, 2130772152, 2130772153};
        public static final int DefaultTimeBar_ad_marker_color = 11;
        public static final int DefaultTimeBar_ad_marker_width = 2;
        public static final int DefaultTimeBar_bar_height = 0;
        public static final int DefaultTimeBar_buffered_color = 9;
        public static final int DefaultTimeBar_played_ad_marker_color = 12;
        public static final int DefaultTimeBar_played_color = 7;
        public static final int DefaultTimeBar_scrubber_color = 8;
        public static final int DefaultTimeBar_scrubber_disabled_size = 4;
        public static final int DefaultTimeBar_scrubber_dragged_size = 5;
        public static final int DefaultTimeBar_scrubber_drawable = 6;
        public static final int DefaultTimeBar_scrubber_enabled_size = 3;
        public static final int DefaultTimeBar_touch_target_height = 1;
        public static final int DefaultTimeBar_unplayed_color = 10;
        public static final int[] LoadingImageView = {2130772165, 2130772166, 2130772167};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] PlayerControlView = {2130771968, 2130771970, 2130771974, 2130771976, 2130771977, 2130771978};
        public static final int PlayerControlView_controller_layout_id = 0;
        public static final int PlayerControlView_fastforward_increment = 1;
        public static final int PlayerControlView_repeat_toggle_modes = 2;
        public static final int PlayerControlView_rewind_increment = 3;
        public static final int PlayerControlView_show_shuffle_button = 4;
        public static final int PlayerControlView_show_timeout = 5;
        public static final int[] PlayerView = {2130771968, 2130771970, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130772173, 2130772174, 2130772175, 2130772176, 2130772177, 2130772178, 2130772179};
        public static final int PlayerView_auto_show = 15;
        public static final int PlayerView_default_artwork = 11;
        public static final int PlayerView_fastforward_increment = 1;
        public static final int PlayerView_hide_during_ads = 14;
        public static final int PlayerView_hide_on_touch = 13;
        public static final int PlayerView_player_layout_id = 2;
        public static final int PlayerView_repeat_toggle_modes = 3;
        public static final int PlayerView_resize_mode = 4;
        public static final int PlayerView_rewind_increment = 5;
        public static final int PlayerView_show_shuffle_button = 6;
        public static final int PlayerView_show_timeout = 7;
        public static final int PlayerView_shutter_background_color = 10;
        public static final int PlayerView_surface_type = 8;
        public static final int PlayerView_use_artwork = 9;
        public static final int PlayerView_use_controller = 12;
        public static final int[] SignInButton = {2130772195, 2130772196, 2130772197};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
