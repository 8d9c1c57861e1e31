package tech.wellera.shieldingtester.android;

public final class R {

    private R() {
    }

    public final static class color {
        public static final int action_100 = 2131034139;
        public static final int background = 2131034142;
        public static final int black = 2131034147;
        public static final int dark = 2131034172;
        public static final int gray = 2131034219;
        public static final int main_color_blue = 2131034222;
        public static final int popup_text_color = 2131034311;
        public static final int popup_text_field_background = 2131034312;
        public static final int purple_200 = 2131034321;
        public static final int purple_500 = 2131034322;
        public static final int purple_700 = 2131034323;
        public static final int red = 2131034325;
        public static final int slider_gray = 2131034332;
        public static final int slider_green = 2131034333;
        public static final int teal_200 = 2131034342;
        public static final int teal_700 = 2131034343;
        public static final int white = 2131034350;
        public static final int window_background_black_blue = 2131034351;

        private color() {
        }
    }

    public final static class dimen {
        public static final int bottom_nav_height = 2131099731;
        public static final int default_padding_16 = 2131099745;
        public static final int default_padding_36 = 2131099746;
        public static final int layout_padding_8 = 2131099809;

        private dimen() {
        }
    }

    public final static class drawable {
        public static final int arrows = 2131165321;
        public static final int background = 2131165324;
        public static final int google_icon = 2131165357;
        public static final int ic_back_arrow_blue = 2131165361;
        public static final int ic_back_arrow_white = 2131165362;
        public static final int ic_baseline_bluetooth_24 = 2131165363;
        public static final int ic_baseline_check_24 = 2131165364;
        public static final int ic_baseline_mic_24 = 2131165365;
        public static final int ic_baseline_signal_cellular_alt_24 = 2131165366;
        public static final int ic_baseline_wifi_24 = 2131165367;
        public static final int ic_bottom_naw_history = 2131165368;
        public static final int ic_bottom_naw_settings = 2131165369;
        public static final int ic_bottom_naw_shop = 2131165370;
        public static final int ic_bottom_naw_tests = 2131165371;
        public static final int ic_cell = 2131165372;
        public static final int ic_launcher_background = 2131165375;
        public static final int ic_launcher_foreground = 2131165376;
        public static final int ic_logo_loader = 2131165377;
        public static final int ic_measurment_fr_help_center = 2131165378;
        public static final int ic_noise_logo_white = 2131165383;
        public static final int ic_refresh = 2131165384;
        public static final int ic_result_details_arrow = 2131165385;
        public static final int ic_result_test_blocked = 2131165386;
        public static final int ic_result_test_n_a = 2131165387;
        public static final int ic_result_test_not_blocked = 2131165388;
        public static final int ic_results_delete = 2131165389;
        public static final int ic_save_test_result_white = 2131165390;
        public static final int ic_send_report_white = 2131165391;
        public static final int ic_setting_arrow_right_white = 2131165392;
        public static final int ic_setting_help_white = 2131165393;
        public static final int ic_setting_log_out_red = 2131165394;
        public static final int ic_setting_night_theme = 2131165395;
        public static final int ic_signal_bluetooth_blue = 2131165396;
        public static final int ic_signal_sell_green = 2131165397;
        public static final int ic_sky = 2131165398;
        public static final int ic_slider_arrow = 2131165399;
        public static final int ic_small_arrow_for_slider = 2131165400;
        public static final int ic_temp_avatar = 2131165401;
        public static final int ic_warning_red = 2131165402;
        public static final int image_earth = 2131165403;
        public static final int login_screen_gray_line = 2131165404;
        public static final int phone_express = 2131165438;
        public static final int phone_step0 = 2131165439;
        public static final int phone_step4 = 2131165440;
        public static final int rounded_shape = 2131165441;
        public static final int rounded_shape_text_field = 2131165442;
        public static final int shadow_tutorial = 2131165443;
        public static final int tutorial_background = 2131165451;

        private drawable() {
        }
    }

    public final static class font {
        public static final int montserrat = 2131230720;
        public static final int montserrat_bold = 2131230721;
        public static final int montserrat_light = 2131230722;
        public static final int montserrat_medium = 2131230723;
        public static final int montserrat_semibold = 2131230724;
        public static final int roboto = 2131230725;

        private font() {
        }
    }

    public final static class id {
        public static final int action_fragmentAutentification_to_fragmentMesurements = 2131296315;
        public static final int action_fragmentConfirmationCode_to_fragmentAutentification = 2131296316;
        public static final int action_fragmentLoader_to_fragmentExpressTest = 2131296317;
        public static final int action_fragmentLoader_to_fragmentMesurements = 2131296318;
        public static final int action_fragmentLoader_to_fragmentTutorial = 2131296319;
        public static final int action_fragmentResult_to_fragmentMesurements = 2131296320;
        public static final int action_fragmentSettings_to_fragmentAutentification = 2131296321;
        public static final int action_global_fragmentAutentification = 2131296322;
        public static final int action_global_fragmentConfirmationCode = 2131296323;
        public static final int action_global_fragmentDetails = 2131296324;
        public static final int action_global_fragmentExpressTest = 2131296325;
        public static final int action_global_fragmentHistory = 2131296326;
        public static final int action_global_fragmentMesurements = 2131296327;
        public static final int action_global_fragmentResult = 2131296328;
        public static final int action_global_fragmentSettings = 2131296329;
        public static final int action_global_fragmentShop = 2131296330;
        public static final int button = 2131296367;
        public static final int compose_view = 2131296391;
        public static final int error_description = 2131296441;
        public static final int error_title = 2131296442;
        public static final int firstField = 2131296451;
        public static final int fragmentAutentification = 2131296457;
        public static final int fragmentConfirmationCode = 2131296458;
        public static final int fragmentDetails = 2131296459;
        public static final int fragmentExpressTest = 2131296460;
        public static final int fragmentHistory = 2131296461;
        public static final int fragmentLoader = 2131296462;
        public static final int fragmentMesurements = 2131296463;
        public static final int fragmentResult = 2131296464;
        public static final int fragmentSettings = 2131296465;
        public static final int fragmentShop = 2131296466;
        public static final int fragmentTutorial = 2131296467;
        public static final int loader = 2131296510;
        public static final int loading_msg = 2131296511;
        public static final int loginTextView = 2131296513;
        public static final int nav_host_fragment = 2131296572;
        public static final int navigation_instaanalytics_xml = 2131296579;
        public static final int progressbar = 2131296608;
        public static final int secondField = 2131296642;
        public static final int secondaryButton = 2131296643;
        public static final int slider_root = 2131296654;
        public static final int slider_stop_test = 2131296655;
        public static final int thirdField = 2131296719;

        private id() {
        }
    }

    public final static class layout {
        public static final int activity_main = 2131492892;
        public static final int error_dialog = 2131492909;
        public static final int fragment_compose = 2131492910;
        public static final int progressbar = 2131492969;
        public static final int slider_view = 2131492973;
        public static final int test_results_dyalog = 2131492981;

        private layout() {
        }
    }

    public final static class mipmap {
        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public final static class navigation {
        public static final int navigation_instaanalytics = 2131623936;

        private navigation() {
        }
    }

    public final static class raw {
        public static final int ae0a88bed6d4182 = 2131755008;
        public static final int blocked = 2131755009;
        public static final int radar = 2131755013;
        public static final int restorant = 2131755014;
        public static final int s1 = 2131755015;
        public static final int s2 = 2131755016;
        public static final int s3 = 2131755017;
        public static final int s4 = 2131755018;
        public static final int s5 = 2131755019;
        public static final int white_noise = 2131755020;

        private raw() {
        }
    }

    public final static class string {
        public static final int agree_with = 2131820571;
        public static final int appName = 2131820573;
        public static final int app_name = 2131820574;
        public static final int blocked = 2131820576;
        public static final int bluetooth = 2131820577;
        public static final int bluetooth_not_available = 2131820578;
        public static final int bluetooth_readings = 2131820579;
        public static final int bluetooth_signal = 2131820580;
        public static final int buy_pro_ver = 2131820583;
        public static final int cell = 2131820584;
        public static final int cell_readings = 2131820585;
        public static final int checkbox_proposals = 2131820589;
        public static final int code_has_been_send_to = 2131820594;
        public static final int code_will_be_send_to = 2131820595;
        public static final int com_google_firebase_crashlytics_mapping_file_id = 2131820596;
        public static final int comment = 2131820597;
        public static final int confirm_email = 2131820616;
        public static final int connection_checking = 2131820617;
        public static final int connection_type = 2131820618;
        public static final int connection_type_gsm_signal = 2131820619;
        public static final int connection_type_wifi_signal = 2131820620;
        public static final int dark_mode = 2131820621;
        public static final int db = 2131820622;
        public static final int dbm = 2131820623;
        public static final int dealog_send = 2131820624;
        public static final int default_web_client_id = 2131820627;
        public static final int delete_account = 2131820628;
        public static final int delete_test = 2131820629;
        public static final int details = 2131820630;
        public static final int device_name = 2131820631;
        public static final int dialog_comment = 2131820632;
        public static final int dialog_create_acc = 2131820633;
        public static final int dialog_delete_acc_desc = 2131820634;
        public static final int dialog_delete_acc_title = 2131820635;
        public static final int dialog_device = 2131820636;
        public static final int dialog_mail = 2131820637;
        public static final int dialog_please_login = 2131820638;
        public static final int dialog_test_name = 2131820639;
        public static final int enter_your_email = 2131820641;
        public static final int express_blocked = 2131820644;
        public static final int express_connection_blocked = 2131820645;
        public static final int express_non_blocked = 2131820646;
        public static final int express_preparation = 2131820647;
        public static final int express_switch_to_express = 2131820648;
        public static final int express_switch_to_full = 2131820649;
        public static final int express_testing = 2131820650;
        public static final int failed = 2131820653;
        public static final int faraday_cage = 2131820654;
        public static final int forgot_password = 2131820655;
        public static final int free_ver = 2131820656;
        public static final int gcm_defaultSenderId = 2131820657;
        public static final int general_back = 2131820658;
        public static final int general_cancel = 2131820659;
        public static final int general_confirm = 2131820660;
        public static final int general_delete = 2131820661;
        public static final int general_email = 2131820662;
        public static final int general_login = 2131820663;
        public static final int general_ok = 2131820664;
        public static final int general_password = 2131820665;
        public static final int general_register = 2131820666;
        public static final int general_reset = 2131820667;
        public static final int general_save = 2131820668;
        public static final int ghz = 2131820669;
        public static final int google_api_key = 2131820670;
        public static final int google_app_id = 2131820671;
        public static final int google_crash_reporting_api_key = 2131820672;
        public static final int google_storage_bucket = 2131820673;
        public static final int google_web_client = 2131820674;
        public static final int has_account = 2131820675;
        public static final int help = 2131820676;
        public static final int help_center = 2131820677;
        public static final int hide_password = 2131820679;
        public static final int history = 2131820680;
        public static final int history_need_to_login = 2131820681;
        public static final int history_tests_is_misssing = 2131820682;
        public static final int instructions_url = 2131820686;
        public static final int landing_1_text = 2131820688;
        public static final int landing_1_title = 2131820689;
        public static final int landing_2_text = 2131820690;
        public static final int landing_2_title = 2131820691;
        public static final int landing_3_text = 2131820692;
        public static final int landing_3_title = 2131820693;
        public static final int last_test = 2131820694;
        public static final int leave_your_comment = 2131820695;
        public static final int lets_go = 2131820696;
        public static final int log_out = 2131820697;
        public static final int login_to_acc = 2131820698;
        public static final int loud = 2131820699;
        public static final int low_signal = 2131820700;
        public static final int low_signal_strength = 2131820701;
        public static final int max = 2131820722;
        public static final int mic = 2131820723;
        public static final int mic_desc_ghz = 2131820724;
        public static final int min = 2131820725;
        public static final int min_signal_strength_gsm = 2131820726;
        public static final int muted = 2131820762;
        public static final int nav_express = 2131820765;
        public static final int nav_history = 2131820766;
        public static final int nav_settings = 2131820767;
        public static final int nav_shop = 2131820768;
        public static final int nav_tests = 2131820769;
        public static final int new_acc = 2131820771;
        public static final int new_passw = 2131820772;
        public static final int new_test = 2131820773;
        public static final int new_test_parameters = 2131820774;
        public static final int next = 2131820775;
        public static final int no_connection_desc = 2131820776;
        public static final int no_connection_label = 2131820777;
        public static final int no_data = 2131820778;
        public static final int no_signal = 2131820779;
        public static final int no_tests_yet = 2131820780;
        public static final int noise_generator = 2131820781;
        public static final int noisy = 2131820782;
        public static final int not_available = 2131820783;
        public static final int not_blocked = 2131820784;
        public static final int notification_content = 2131820786;
        public static final int ok = 2131820788;
        public static final int operator_name = 2131820790;
        public static final int or_continue_with = 2131820791;
        public static final int passed = 2131820792;
        public static final int phone_to_box = 2131820798;
        public static final int place_device_to_case = 2131820799;
        public static final int placeholder = 2131820800;
        public static final int play_sound = 2131820801;
        public static final int please_enter_email = 2131820802;
        public static final int privacy_policy = 2131820803;
        public static final int pro_ver = 2131820804;
        public static final int project_id = 2131820805;
        public static final int rationale_gsm = 2131820808;
        public static final int rationale_title = 2131820809;
        public static final int rationale_wifi = 2131820810;
        public static final int recent_tests = 2131820811;
        public static final int registred_users_test_count = 2131820812;
        public static final int report = 2131820813;
        public static final int report_body = 2131820814;
        public static final int report_email = 2131820815;
        public static final int report_filename = 2131820816;
        public static final int report_subject = 2131820817;
        public static final int resend_code = 2131820818;
        public static final int reset_passw = 2131820819;
        public static final int restoring_connection = 2131820820;
        public static final int rf_shielding_test = 2131820821;
        public static final int save_results = 2131820822;
        public static final int sec = 2131820824;
        public static final int send_report = 2131820826;
        public static final int send_resiults = 2131820827;
        public static final int setting_privacy_policy = 2131820828;
        public static final int setting_switch_warning = 2131820829;
        public static final int settings = 2131820830;
        public static final int setup_noise_level = 2131820831;
        public static final int shielding_level = 2131820832;
        public static final int shop_url = 2131820833;
        public static final int show_password = 2131820834;
        public static final int sign_in = 2131820835;
        public static final int signal_strength = 2131820836;
        public static final int silent = 2131820837;
        public static final int skip = 2131820838;
        public static final int slide_to_start_test = 2131820839;
        public static final int slide_to_stop = 2131820840;
        public static final int sound_success = 2131820841;
        public static final int start_new_test = 2131820842;
        public static final int status_pro = 2131820844;
        public static final int strong_signal = 2131820845;
        public static final int test_failed = 2131820849;
        public static final int test_passed = 2131820850;
        public static final int test_time = 2131820851;
        public static final int test_time_sec = 2131820852;
        public static final int testing = 2131820853;
        public static final int tests_per_month = 2131820854;
        public static final int time_passed = 2131820855;
        public static final int toast_acces_to_audio = 2131820856;
        public static final int toast_free_tests_limit = 2131820857;
        public static final int toast_no_wifi_connection = 2131820858;
        public static final int toast_noise_gen_not_available = 2131820859;
        public static final int toast_permission_requires = 2131820860;
        public static final int toast_sim_card_is_missing = 2131820861;
        public static final int toast_trial_tests_limit = 2131820862;
        public static final int toast_wifi_not_available = 2131820863;
        public static final int tutorial_next = 2131820864;
        public static final int tutorial_skip = 2131820865;
        public static final int tutorial_start = 2131820866;
        public static final int tutorial_step = 2131820867;
        public static final int tutorial_step_0 = 2131820868;
        public static final int tutorial_step_1 = 2131820869;
        public static final int tutorial_step_2 = 2131820870;
        public static final int tutorial_step_3 = 2131820871;
        public static final int tutorial_step_4 = 2131820872;
        public static final int unable_connect = 2131820873;
        public static final int unlim_tests = 2131820874;
        public static final int unlimited_tests_per_month = 2131820875;
        public static final int what_testing = 2131820876;
        public static final int wifi = 2131820877;
        public static final int wifi_desc_ghz = 2131820878;
        public static final int wifi_readings = 2131820879;

        private string() {
        }
    }

    public final static class style {
        public static final int CustomAlertDialog = 2131886311;
        public static final int Theme_MyApplication = 2131886556;

        private style() {
        }
    }

    public final static class xml {
        public static final int backup_rules = 2132017153;
        public static final int data_extraction_rules = 2132017155;
        public static final int provider_paths = 2132017156;

        private xml() {
        }
    }
}
