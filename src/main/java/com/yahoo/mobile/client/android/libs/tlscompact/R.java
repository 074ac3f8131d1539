package com.yahoo.mobile.client.android.libs.tlscompact;

public final class R {
    private R() {}

    public static final class attr {
        public static final int adSize = 2130968612;
        public static final int adSizes = 2130968613;
        public static final int adUnitId = 2130968614;
        public static final int ambientEnabled = 2130968625;
        public static final int appTheme = 2130968627;
        public static final int buttonSize = 2130968698;
        public static final int buyButtonAppearance = 2130968703;
        public static final int buyButtonHeight = 2130968704;
        public static final int buyButtonText = 2130968705;
        public static final int buyButtonWidth = 2130968706;
        public static final int cameraBearing = 2130968708;
        public static final int cameraTargetLat = 2130968711;
        public static final int cameraTargetLng = 2130968712;
        public static final int cameraTilt = 2130968713;
        public static final int cameraZoom = 2130968714;
        public static final int circleCrop = 2130968749;
        public static final int colorScheme = 2130968781;
        public static final int environment = 2130968853;
        public static final int fragmentMode = 2130968916;
        public static final int fragmentStyle = 2130968917;
        public static final int imageAspectRatio = 2130968951;
        public static final int imageAspectRatioAdjust = 2130968952;
        public static final int liteMode = 2130969106;
        public static final int mapType = 2130969128;
        public static final int maskedWalletDetailsBackground = 2130969129;
        public static final int maskedWalletDetailsButtonBackground = 2130969130;
        public static final int maskedWalletDetailsButtonTextAppearance = 2130969131;
        public static final int maskedWalletDetailsHeaderTextAppearance = 2130969132;
        public static final int maskedWalletDetailsLogoImageType = 2130969133;
        public static final int maskedWalletDetailsLogoTextColor = 2130969134;
        public static final int maskedWalletDetailsTextAppearance = 2130969135;
        public static final int scopeUris = 2130969293;
        public static final int toolbarTextColorStyle = 2130969458;
        public static final int uiCompass = 2130969474;
        public static final int uiMapToolbar = 2130969475;
        public static final int uiRotateGestures = 2130969476;
        public static final int uiScrollGestures = 2130969477;
        public static final int uiTiltGestures = 2130969479;
        public static final int uiZoomControls = 2130969480;
        public static final int uiZoomGestures = 2130969481;
        public static final int useViewLifecycle = 2130969485;
        public static final int windowTransitionStyle = 2130969509;
        public static final int zOrderOnTop = 2130969550;

        private attr() {}
    }

    public static final class bool {
        public static final int ENABLE_CIPHER = 2131034113;
        public static final int ENABLE_TELEMETRY = 2131034116;
        public static final int FILE_LOGGING_ENABLED = 2131034117;

        private bool() {}
    }

    public static final class color {
        public static final int almost_fully_transparent_background = 2131099681;
        public static final int black = 2131099701;
        public static final int blue = 2131099704;
        public static final int common_google_signin_btn_text_dark = 2131099744;
        public static final int common_google_signin_btn_text_dark_default = 2131099745;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099746;
        public static final int common_google_signin_btn_text_dark_focused = 2131099747;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099748;
        public static final int common_google_signin_btn_text_light = 2131099749;
        public static final int common_google_signin_btn_text_light_default = 2131099750;
        public static final int common_google_signin_btn_text_light_disabled = 2131099751;
        public static final int common_google_signin_btn_text_light_focused = 2131099752;
        public static final int common_google_signin_btn_text_light_pressed = 2131099753;
        public static final int gray = 2131099966;
        public static final int green = 2131099970;
        public static final int label_txt_blue = 2131099995;
        public static final int login_background_dark = 2131100033;
        public static final int login_footer_dark = 2131100035;
        public static final int nav_btn_color_selector = 2131100122;
        public static final int nav_text_purple = 2131100123;
        public static final int popup_background_gray = 2131100254;
        public static final int red = 2131100273;
        public static final int screen_background_black = 2131100293;
        public static final int solid_blue = 2131100320;
        public static final int solid_green = 2131100321;
        public static final int solid_orange = 2131100322;
        public static final int solid_red = 2131100323;
        public static final int solid_white = 2131100324;
        public static final int solid_yellow = 2131100325;
        public static final int translucent_background = 2131100373;
        public static final int transparent_background = 2131100377;
        public static final int wallet_bright_foreground_disabled_holo_light = 2131100410;
        public static final int wallet_bright_foreground_holo_dark = 2131100411;
        public static final int wallet_bright_foreground_holo_light = 2131100412;
        public static final int wallet_dim_foreground_disabled_holo_dark = 2131100413;
        public static final int wallet_dim_foreground_holo_dark = 2131100414;
        public static final int wallet_highlighted_text_holo_dark = 2131100415;
        public static final int wallet_highlighted_text_holo_light = 2131100416;
        public static final int wallet_hint_foreground_holo_dark = 2131100417;
        public static final int wallet_hint_foreground_holo_light = 2131100418;
        public static final int wallet_holo_blue_light = 2131100419;
        public static final int wallet_link_text_light = 2131100420;
        public static final int wallet_primary_text_holo_light = 2131100421;
        public static final int wallet_secondary_text_holo_dark = 2131100422;
        public static final int yahoo_purple = 2131100428;
        public static final int yapps_purple_accent = 2131100429;
        public static final int yellow = 2131100430;

        private color() {}
    }

    public static final class drawable {
        public static final int back_arrow = 2131230828;
        public static final int common_full_open_on_phone = 2131230882;
        public static final int common_google_signin_btn_icon_dark = 2131230883;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230884;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230885;
        public static final int common_google_signin_btn_icon_light = 2131230888;
        public static final int common_google_signin_btn_icon_light_focused = 2131230889;
        public static final int common_google_signin_btn_icon_light_normal = 2131230890;
        public static final int common_google_signin_btn_text_dark = 2131230892;
        public static final int common_google_signin_btn_text_dark_focused = 2131230893;
        public static final int common_google_signin_btn_text_dark_normal = 2131230894;
        public static final int common_google_signin_btn_text_light = 2131230897;
        public static final int common_google_signin_btn_text_light_focused = 2131230898;
        public static final int common_google_signin_btn_text_light_normal = 2131230899;
        public static final int nav_back = 2131230998;
        public static final int nav_back_resource = 2131230999;
        public static final int nav_btn = 2131231000;
        public static final int nav_btn_cancel = 2131231001;
        public static final int nav_btn_cancel_focus = 2131231002;
        public static final int nav_btn_cancel_pressed = 2131231003;
        public static final int nav_btn_cancel_selector = 2131231004;
        public static final int nav_btn_focus = 2131231005;
        public static final int nav_btn_pressed = 2131231006;
        public static final int nav_btn_selector = 2131231007;

        private drawable() {}
    }

    public static final class id {
        public static final int HeaderRoot = 2131296259;
        public static final int adjust_height = 2131296382;
        public static final int adjust_width = 2131296383;
        public static final int android_pay = 2131296391;
        public static final int android_pay_dark = 2131296392;
        public static final int android_pay_light = 2131296393;
        public static final int android_pay_light_with_border = 2131296394;
        public static final int auto = 2131296422;
        public static final int book_now = 2131296455;
        public static final int button = 2131296486;
        public static final int buyButton = 2131296498;
        public static final int buy_now = 2131296500;
        public static final int buy_with = 2131296504;
        public static final int buy_with_google = 2131296505;
        public static final int center = 2131296534;
        public static final int classic = 2131296555;
        public static final int dark = 2131296691;
        public static final int donate_with = 2131296756;
        public static final int donate_with_google = 2131296757;
        public static final int google_wallet_classic = 2131296860;
        public static final int google_wallet_grayscale = 2131296861;
        public static final int google_wallet_monochrome = 2131296862;
        public static final int grayscale = 2131296864;
        public static final int headerImage = 2131296873;
        public static final int headerImageLeft = 2131296874;
        public static final int headerSubTitle = 2131296876;
        public static final int headerTitle = 2131296877;
        public static final int holo_dark = 2131296883;
        public static final int holo_light = 2131296884;
        public static final int hybrid = 2131296895;
        public static final int icon_only = 2131296898;
        public static final int leftCancelButton = 2131297016;
        public static final int leftNavButton = 2131297017;
        public static final int light = 2131297024;
        public static final int logo_only = 2131297053;
        public static final int match_parent = 2131297080;
        public static final int monochrome = 2131297128;
        public static final int none = 2131297148;
        public static final int normal = 2131297151;
        public static final int production = 2131297277;
        public static final int progressBar = 2131297278;
        public static final int radio = 2131297305;
        public static final int rightCancelButton = 2131297342;
        public static final int rightNavButton = 2131297343;
        public static final int sandbox = 2131297359;
        public static final int satellite = 2131297360;
        public static final int selectionDetails = 2131297404;
        public static final int slide = 2131297450;
        public static final int spinner = 2131297473;
        public static final int standard = 2131297480;
        public static final int strict_sandbox = 2131297515;
        public static final int terrain = 2131297542;
        public static final int test = 2131297543;
        public static final int text = 2131297545;
        public static final int text2 = 2131297546;
        public static final int titleSubtitle = 2131297567;
        public static final int wide = 2131297739;
        public static final int wrap_content = 2131297742;

        private id() {}
    }

    public static final class integer {
        public static final int DEBUG_LEVEL = 2131361792;
        public static final int LOG_FILE_MAX_SIZE = 2131361793;
        public static final int google_play_services_version = 2131361816;

        private integer() {}
    }

    public static final class layout {
        public static final int share_activity_header = 2131493207;
        public static final int share_activity_header_rightnav_only = 2131493208;

        private layout() {}
    }

    public static final class string {
        public static final int BUILD_TYPE = 2131755013;
        public static final int app_name = 2131755111;
        public static final int cancel = 2131755189;
        public static final int common_google_play_services_enable_button = 2131755204;
        public static final int common_google_play_services_enable_text = 2131755205;
        public static final int common_google_play_services_enable_title = 2131755206;
        public static final int common_google_play_services_install_button = 2131755207;
        public static final int common_google_play_services_install_title = 2131755209;
        public static final int common_google_play_services_notification_ticker = 2131755211;
        public static final int common_google_play_services_unknown_issue = 2131755212;
        public static final int common_google_play_services_unsupported_text = 2131755213;
        public static final int common_google_play_services_update_button = 2131755214;
        public static final int common_google_play_services_update_text = 2131755215;
        public static final int common_google_play_services_update_title = 2131755216;
        public static final int common_google_play_services_updating_text = 2131755217;
        public static final int common_google_play_services_wear_update_text = 2131755218;
        public static final int common_open_on_phone = 2131755219;
        public static final int common_signin_button_text = 2131755220;
        public static final int common_signin_button_text_long = 2131755221;
        public static final int loading = 2131755421;
        public static final int wallet_buy_button_place_holder = 2131755865;
        public static final int yapps_cancel = 2131755877;
        public static final int yapps_date_format_month_day = 2131755878;
        public static final int yapps_date_format_month_day_year = 2131755879;
        public static final int yapps_date_time_format_long = 2131755880;
        public static final int yapps_date_time_format_long_24 = 2131755881;
        public static final int yapps_date_time_format_short = 2131755882;
        public static final int yapps_date_time_format_short_24 = 2131755883;
        public static final int yapps_day_1 = 2131755884;
        public static final int yapps_day_n = 2131755885;
        public static final int yapps_duration_format_hours = 2131755886;
        public static final int yapps_duration_format_minutes = 2131755887;
        public static final int yapps_duration_format_seconds = 2131755888;
        public static final int yapps_edit = 2131755889;
        public static final int yapps_hr_1 = 2131755890;
        public static final int yapps_hr_n = 2131755891;
        public static final int yapps_loading = 2131755892;
        public static final int yapps_min_1 = 2131755893;
        public static final int yapps_min_n = 2131755894;
        public static final int yapps_month_1 = 2131755895;
        public static final int yapps_month_n = 2131755896;
        public static final int yapps_sec_1 = 2131755897;
        public static final int yapps_sec_n = 2131755898;
        public static final int yapps_short_time_format = 2131755899;
        public static final int yapps_year_1 = 2131755900;
        public static final int yapps_year_n = 2131755901;

        private string() {}
    }

    public static final class style {
        public static final int HavHeaderTitleBaseStyle = 2131820767;
        public static final int NavHeaderLeftTitleImageStyle = 2131820779;
        public static final int NavHeaderTitleHighlightedStyle = 2131820780;
        public static final int NavHeaderTitleImageStyle = 2131820781;
        public static final int NavHeaderTitleStyle = 2131820782;
        public static final int RightNavButtonStyle = 2131820826;
        public static final int Theme_IAPTheme = 2131820973;
        public static final int WalletFragmentDefaultButtonTextAppearance = 2131821032;
        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 2131821033;
        public static final int WalletFragmentDefaultDetailsTextAppearance = 2131821034;
        public static final int WalletFragmentDefaultStyle = 2131821035;

        private style() {}
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {2130968612, 2130968613, 2130968614};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] CustomWalletTheme = {2130968812, 2130969458, 2130969509};
        public static final int CustomWalletTheme_customThemeStyle = 0;
        public static final int CustomWalletTheme_toolbarTextColorStyle = 1;
        public static final int CustomWalletTheme_windowTransitionStyle = 2;
        public static final int[] LoadingImageView = {2130968749, 2130968951, 2130968952};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] MapAttrs = {2130968625, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968982, 2130968983, 2130968984, 2130968985, 2130969106, 2130969128, 2130969474, 2130969475, 2130969476, 2130969477, 2130969478, 2130969479, 2130969480, 2130969481, 2130969485, 2130969550};
        public static final int MapAttrs_ambientEnabled = 0;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraMaxZoomPreference = 2;
        public static final int MapAttrs_cameraMinZoomPreference = 3;
        public static final int MapAttrs_cameraTargetLat = 4;
        public static final int MapAttrs_cameraTargetLng = 5;
        public static final int MapAttrs_cameraTilt = 6;
        public static final int MapAttrs_cameraZoom = 7;
        public static final int MapAttrs_latLngBoundsNorthEastLatitude = 8;
        public static final int MapAttrs_latLngBoundsNorthEastLongitude = 9;
        public static final int MapAttrs_latLngBoundsSouthWestLatitude = 10;
        public static final int MapAttrs_latLngBoundsSouthWestLongitude = 11;
        public static final int MapAttrs_liteMode = 12;
        public static final int MapAttrs_mapType = 13;
        public static final int MapAttrs_uiCompass = 14;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 16;
        public static final int MapAttrs_uiScrollGestures = 17;
        public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 18;
        public static final int MapAttrs_uiTiltGestures = 19;
        public static final int MapAttrs_uiZoomControls = 20;
        public static final int MapAttrs_uiZoomGestures = 21;
        public static final int MapAttrs_useViewLifecycle = 22;
        public static final int MapAttrs_zOrderOnTop = 23;
        public static final int[] SignInButton = {2130968698, 2130968781, 2130969293};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] WalletFragmentOptions = {2130968627, 2130968853, 2130968916, 2130968917};
        public static final int WalletFragmentOptions_appTheme = 0;
        public static final int WalletFragmentOptions_environment = 1;
        public static final int WalletFragmentOptions_fragmentMode = 2;
        public static final int WalletFragmentOptions_fragmentStyle = 3;
        public static final int[] WalletFragmentStyle = {2130968703, 2130968704, 2130968705, 2130968706, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135};
        public static final int WalletFragmentStyle_buyButtonAppearance = 0;
        public static final int WalletFragmentStyle_buyButtonHeight = 1;
        public static final int WalletFragmentStyle_buyButtonText = 2;
        public static final int WalletFragmentStyle_buyButtonWidth = 3;
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 4;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 5;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 6;
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 7;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 8;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 10;

        private styleable() {}
    }
}
