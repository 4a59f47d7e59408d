package com.google.android.gms.ads;

public final class R {

    public static final class raw {
        public static final int gtm_analytics = 2131034112;
    }

    public static final class drawable {
    	public final static int common_signin_btn_icon_dark = 2130837574;
    	public final static int common_signin_btn_icon_disabled_dark = 2130837575;
    	public final static int common_signin_btn_icon_disabled_focus_dark = 2130837576;
    	public final static int common_signin_btn_icon_disabled_focus_light = 2130837577;
    	public final static int common_signin_btn_icon_disabled_light = 2130837578;
    	public final static int common_signin_btn_icon_focus_dark = 2130837579;
    	public final static int common_signin_btn_icon_focus_light = 2130837580;
    	public final static int common_signin_btn_icon_light = 2130837581;
    	public final static int common_signin_btn_icon_normal_dark = 2130837582;
    	public final static int common_signin_btn_icon_normal_light = 2130837583;
    	public final static int common_signin_btn_icon_pressed_dark = 2130837584;
    	public final static int common_signin_btn_icon_pressed_light = 2130837585;
    	public final static int common_signin_btn_text_dark = 2130837586;
    	public final static int common_signin_btn_text_disabled_dark = 2130837587;
    	public final static int common_signin_btn_text_disabled_focus_dark = 2130837588;
    	public final static int common_signin_btn_text_disabled_focus_light = 2130837589;
    	public final static int common_signin_btn_text_disabled_light = 2130837590;
    	public final static int common_signin_btn_text_focus_dark = 2130837591;
    	public final static int common_signin_btn_text_focus_light = 2130837592;
    	public final static int common_signin_btn_text_light = 2130837593;
    	public final static int common_signin_btn_text_normal_dark = 2130837594;
    	public final static int common_signin_btn_text_normal_light = 2130837595;
    	public final static int common_signin_btn_text_pressed_dark = 2130837596;
    	public final static int common_signin_btn_text_pressed_light = 2130837597;
        public final static int common_full_open_on_phone = 2130837572;
        public final static int common_ic_googleplayservices = 2130837573;
        public final static int ic_plusone_medium_off_client = 2130837607;
        public final static int ic_plusone_small_off_client = 2130837608;
        public final static int ic_plusone_standard_off_client = 2130837609;
        public final static int ic_plusone_tall_off_client = 2130837610;
    }

    public static final class color {
    	public final static int common_action_bar_splitter = 2131492885;
    	public final static int common_signin_btn_dark_text_default = 2131492886;
    	public final static int common_signin_btn_dark_text_disabled = 2131492887;
    	public final static int common_signin_btn_dark_text_focused = 2131492888;
    	public final static int common_signin_btn_dark_text_pressed = 2131492889;
    	public final static int common_signin_btn_default_background = 2131492890;
    	public final static int common_signin_btn_light_text_default = 2131492891;
    	public final static int common_signin_btn_light_text_disabled = 2131492892;
    	public final static int common_signin_btn_light_text_focused = 2131492893;
    	public final static int common_signin_btn_light_text_pressed = 2131492894;
    	public final static int common_signin_btn_text_dark = 2131492939;
    	public final static int common_signin_btn_text_light = 2131492940;
    }

    public static final class string {
        public final static int create_calendar_message = 2131099716;
        public final static int create_calendar_title = 2131099717;
        public final static int decline = 2131099719;
        public final static int accept = 2131099697;
        public final static int store_picture_message = 2131099752;
        public final static int store_picture_title = 2131099753;
        public final static int common_google_play_services_enable_button = 2131099665;
        public final static int common_google_play_services_enable_text = 2131099666;
        public final static int common_google_play_services_enable_title = 2131099667;
        public final static int common_google_play_services_install_button = 2131099669;
        public final static int common_google_play_services_install_text_phone = 2131099670;
        public final static int common_google_play_services_install_text_tablet = 2131099671;
        public final static int common_google_play_services_install_title = 2131099672;
        public final static int common_google_play_services_invalid_account_text = 2131099673;
        public final static int common_google_play_services_invalid_account_title = 2131099674;
        public final static int common_google_play_services_needs_enabling_title = 2131099675;
        public final static int common_google_play_services_network_error_text = 2131099676;
        public final static int common_google_play_services_network_error_title = 2131099677;
        public final static int common_google_play_services_notification_ticker = 2131099679;
        public final static int common_google_play_services_sign_in_failed_text = 2131099680;
        public final static int common_google_play_services_sign_in_failed_title = 2131099681;
        public final static int common_google_play_services_unsupported_text = 2131099683;
        public final static int common_google_play_services_unsupported_title = 2131099684;
        public final static int common_google_play_services_update_button = 2131099685;
        public final static int common_google_play_services_update_text = 2131099686;
        public final static int common_google_play_services_update_title = 2131099687;
        public final static int common_google_play_services_updating_text = 2131099688;
        public final static int common_google_play_services_updating_title = 2131099689;
        public final static int common_signin_button_text = 2131099691;
        public final static int common_signin_button_text_long = 2131099692;
        public final static int common_android_wear_notification_needs_update_text = 2131099661;
        public final static int common_android_wear_update_text = 2131099662;
        public final static int common_android_wear_update_title = 2131099663;
        public final static int common_google_play_services_notification_needs_update_title = 2131099678;
        public final static int common_google_play_services_unknown_issue = 2131099682;
        public final static int auth_google_play_services_client_facebook_display_name = 2131099707;
        public final static int auth_google_play_services_client_google_display_name = 2131099708;
        public final static int common_google_play_services_api_unavailable_text = 2131099664;
        public final static int common_google_play_services_error_notification_requested_by_msg = 2131099668;
        public final static int common_open_on_phone = 2131099690;
    }

    public static final class attr {
    	public final static int adSize = 2130771999;
    	public final static int adSizes = 2130772000;
    	public final static int adUnitId = 2130772001;
        public final static int imageAspectRatioAdjust = 2130772019;
        public final static int imageAspectRatio = 2130772020;
        public final static int circleCrop = 2130772021;
        public final static int mapType = 2130772022;
        public final static int cameraBearing = 2130772023;
        public final static int cameraTargetLat = 2130772024;
        public final static int cameraTargetLng = 2130772025;
        public final static int cameraTilt = 2130772026;
        public final static int cameraZoom = 2130772027;
        public final static int liteMode = 2130772028;
        public final static int uiCompass = 2130772029;
        public final static int uiRotateGestures = 2130772030;
        public final static int uiScrollGestures = 2130772031;
        public final static int uiTiltGestures = 2130772032;
        public final static int uiZoomControls = 2130772033;
        public final static int uiZoomGestures = 2130772034;
        public final static int useViewLifecycle = 2130772035;
        public final static int zOrderOnTop = 2130772036;
        public final static int uiMapToolbar = 2130772037;
    }

    public static final class style {
        public final static int Theme_IAPTheme = 2131230951;
    }
    
    public final static class integer {
    	public final static int google_play_services_version = 2131361796;
	}
    
    public final static class id {
        public final static int normal = 2131558410;
        public final static int none = 2131558414;
        public final static int hybrid = 2131558424;
        public final static int satellite = 2131558425;
        public final static int terrain = 2131558426;
        public final static int adjust_height = 2131558422;
        public final static int adjust_width = 2131558423;
        public final static int wrap_content = 2131558434;
    }

    public static final class styleable {
        public final static int[] AdsAttrs = { 2130771999, 2130772000, 2130772001 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = { 2130772019, 2130772020, 2130772021 };
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int[] MapAttrs = { 2130772022, 2130772023, 2130772024, 2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032, 2130772033, 2130772034, 2130772035, 2130772036, 2130772037 };
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int MapAttrs_uiMapToolbar = 15;
    }
}
