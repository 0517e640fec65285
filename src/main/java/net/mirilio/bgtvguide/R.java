package net.mirilio.bgtvguide;

public final class R {
  private R() {}

  public static final class anim {
    public static int left_in = 0x7f01001d;

    public static int left_out = 0x7f01001e;

    public static int right_in = 0x7f01002c;

    public static int right_out = 0x7f01002d;

    private anim() {}
  }

  public static final class array {
    public static int list_preference_entries = 0x7f030000;

    public static int list_preference_entry_values = 0x7f030001;

    public static int multi_select_list_preference_default_value = 0x7f030002;

    public static int pref_example_list_titles = 0x7f030003;

    public static int pref_example_list_values = 0x7f030004;

    public static int pref_notifications_entries = 0x7f030005;

    public static int pref_notifications_values = 0x7f030006;

    public static int pref_sync_frequency_titles = 0x7f030007;

    public static int pref_sync_frequency_values = 0x7f030008;

    private array() {}
  }

  public static final class attr {
    public static int pstsDividerColor = 0x7f040348;

    public static int pstsDividerPadding = 0x7f040349;

    public static int pstsIndicatorColor = 0x7f04034b;

    public static int pstsIndicatorHeight = 0x7f04034c;

    public static int pstsScrollOffset = 0x7f04034e;

    public static int pstsShouldExpand = 0x7f04034f;

    public static int pstsTabBackground = 0x7f040350;

    public static int pstsTabPaddingLeftRight = 0x7f040351;

    public static int pstsTextAllCaps = 0x7f040352;

    public static int pstsUnderlineColor = 0x7f040357;

    public static int pstsUnderlineHeight = 0x7f040358;

    private attr() {}
  }

  public static final class bool {
    public static int isTablet = 0x7f050005;

    private bool() {}
  }

  public static final class color {
    public static int DrawerBackgroundColor = 0x7f060000;

    public static int action_icon = 0x7f06001c;

    public static int background_tab_pressed = 0x7f060023;

    public static int colorIcons = 0x7f060032;

    public static int colorIndicator = 0x7f060033;

    public static int colorPrimary = 0x7f060034;

    public static int colorPrimary1 = 0x7f060035;

    public static int colorPrimaryDark = 0x7f060036;

    public static int colorPrimaryDark1 = 0x7f060037;

    public static int colorTransWhite = 0x7f060038;

    public static int colorWhite = 0x7f060039;

    public static int genre = 0x7f060068;

    public static int ic_launcher_background = 0x7f06006b;

    public static int kids = 0x7f06006c;

    public static int list_divider = 0x7f06006d;

    public static int list_row_end_color = 0x7f06006e;

    public static int list_row_hover_end_color = 0x7f06006f;

    public static int list_row_hover_start_color = 0x7f060070;

    public static int list_row_start_color = 0x7f060071;

    public static int movies = 0x7f0602aa;

    public static int music = 0x7f0602e2;

    public static int news = 0x7f0602e3;

    public static int science = 0x7f0602f2;

    public static int series = 0x7f0602f7;

    public static int show = 0x7f0602f8;

    public static int sport = 0x7f0602f9;

    public static int tabIndicator = 0x7f060300;

    public static int tab_highlight = 0x7f060301;

    public static int transparent = 0x7f060304;

    public static int year = 0x7f060305;

    private color() {}
  }

  public static final class dimen {
    public static int activity_horizontal_margin = 0x7f070051;

    public static int activity_vertical_margin = 0x7f070052;

    public static int channel_item_width = 0x7f070057;

    public static int elevation_high = 0x7f070093;

    public static int elevation_low = 0x7f070094;

    public static int fab_bottom_margin = 0x7f070095;

    public static int fab_button_diameter = 0x7f070096;

    public static int fab_button_margin_bottom = 0x7f070097;

    public static int fab_button_margin_right = 0x7f070098;

    public static int fab_margin = 0x7f070099;

    public static int genre = 0x7f07009d;

    public static int item_height = 0x7f0700a5;

    public static int item_width = 0x7f0700a9;

    public static int rating = 0x7f07030c;

    public static int rv_bottom_padding = 0x7f07030d;

    public static int series_item_height = 0x7f07030e;

    public static int series_item_width = 0x7f07030f;

    public static int series_recycler_view_padding = 0x7f070310;

    public static int spacing_large = 0x7f070311;

    public static int title = 0x7f070316;

    public static int width_cat_Fragment = 0x7f07031f;

    public static int year = 0x7f070320;

    private dimen() {}
  }

  public static final class drawable {
    public static int add_channel = 0x7f080077;

    public static int add_favorite = 0x7f080078;

    public static int background_tab = 0x7f08007b;

    public static int bookmark = 0x7f08007c;

    public static int container_dropshadow = 0x7f080085;

    public static int drawer_shadow = 0x7f08008b;

    public static int fab_shape = 0x7f08008c;

    public static int football = 0x7f08008d;

    public static int headerbg = 0x7f08008e;

    public static int ic_info_black_24dp = 0x7f080098;

    public static int ic_launcher = 0x7f08009a;

    public static int ic_notifications_black_24dp = 0x7f0800a2;

    public static int ic_sync_black_24dp = 0x7f0800a4;

    public static int icon = 0x7f0800a5;

    public static int info_icon = 0x7f0800a6;

    public static int iradio = 0x7f0800a7;

    public static int katalozi = 0x7f0800a8;

    public static int list_row_bg = 0x7f0800a9;

    public static int list_row_bg_hover = 0x7f0800aa;

    public static int list_row_selector = 0x7f0800ab;

    public static int megaphone = 0x7f0800c1;

    public static int movie = 0x7f0800c2;

    public static int music = 0x7f0800e8;

    public static int my_program_retina = 0x7f0800e9;

    public static int news = 0x7f0800eb;

    public static int picture = 0x7f0800f8;

    public static int progress = 0x7f0800f9;

    public static int remove_channel = 0x7f0800fb;

    public static int tab_bar_background = 0x7f0800fc;

    private drawable() {}
  }

  public static final class id {
    public static int action_back = 0x7f090031;

    public static int action_filter = 0x7f09003c;

    public static int action_forward = 0x7f09003d;

    public static int action_notify = 0x7f090044;

    public static int action_open = 0x7f090045;

    public static int action_search = 0x7f090046;

    public static int action_settings = 0x7f090047;

    public static int adView = 0x7f09004b;

    public static int addButton = 0x7f09004d;

    public static int back_bb = 0x7f09005b;

    public static int banner = 0x7f09005c;

    public static int build = 0x7f090065;

    public static int card_view = 0x7f090069;

    public static int cat_image = 0x7f09006a;

    public static int cat_info = 0x7f09006b;

    public static int cat_text = 0x7f09006c;

    public static int content_frame = 0x7f090082;

    public static int day_num = 0x7f09008c;

    public static int day_text = 0x7f09008d;

    public static int detailsText = 0x7f090098;

    public static int drawer = 0x7f0900a6;

    public static int episodes = 0x7f0900b4;

    public static int event_cat = 0x7f0900b5;

    public static int event_info = 0x7f0900b6;

    public static int event_text = 0x7f0900b7;

    public static int event_time = 0x7f0900b8;

    public static int fab_image_button = 0x7f0900bc;

    public static int favs = 0x7f0900be;

    public static int filter_button = 0x7f0900c3;

    public static int filter_edit_day_button = 0x7f0900c4;

    public static int filter_edit_time_button = 0x7f0900c5;

    public static int filter_favs_switch = 0x7f0900c6;

    public static int filter_text = 0x7f0900c7;

    public static int filter_text_day = 0x7f0900c8;

    public static int filter_text_time = 0x7f0900c9;

    public static int fragment_container = 0x7f0900d3;

    public static int icon = 0x7f0900e2;

    public static int image = 0x7f0900e7;

    public static int imageButton = 0x7f0900e8;

    public static int imdb_bb = 0x7f0900e9;

    public static int info = 0x7f0900eb;

    public static int infoImg = 0x7f0900ec;

    public static int left_drawer = 0x7f0900f8;

    public static int logo = 0x7f0900ff;

    public static int more_bb = 0x7f090123;

    public static int more_info_bb = 0x7f090124;

    public static int name = 0x7f09013e;

    public static int next_event = 0x7f090147;

    public static int now_event = 0x7f09014e;

    public static int number = 0x7f09014f;

    public static int progressBar = 0x7f090164;

    public static int rating = 0x7f090169;

    public static int recyclerView = 0x7f09016a;

    public static int recycler_view = 0x7f09016b;

    public static int relative_container = 0x7f09016c;

    public static int remainLabel = 0x7f09016d;

    public static int remain_num = 0x7f09016e;

    public static int remain_time = 0x7f09016f;

    public static int runtime = 0x7f090179;

    public static int sectionText = 0x7f09019c;

    public static int selection = 0x7f09019f;

    public static int separator = 0x7f0901a1;

    public static int series_bbs = 0x7f0901a2;

    public static int simalar_text = 0x7f0901a7;

    public static int site = 0x7f0901a9;

    public static int snackbarPosition = 0x7f0901ac;

    public static int tabs = 0x7f0901c8;

    public static int text = 0x7f0901d6;

    public static int time = 0x7f0901e6;

    public static int time_channel = 0x7f0901e7;

    public static int timeshift = 0x7f0901e8;

    public static int title_text = 0x7f0901ec;

    public static int toolbar = 0x7f0901ee;

    public static int version = 0x7f0901ff;

    public static int viewpager = 0x7f090205;

    public static int web_view = 0x7f090208;

    private id() {}
  }

  public static final class layout {
    public static int activity_category = 0x7f0c001c;

    public static int activity_event_details = 0x7f0c001d;

    public static int activity_filter = 0x7f0c001e;

    public static int activity_main = 0x7f0c001f;

    public static int activity_my_program = 0x7f0c0020;

    public static int activity_search = 0x7f0c0021;

    public static int activity_select_favs = 0x7f0c0022;

    public static int activity_settings = 0x7f0c0023;

    public static int activity_web = 0x7f0c0024;

    public static int activity_week = 0x7f0c0025;

    public static int cardview_category = 0x7f0c0027;

    public static int category_list_row = 0x7f0c0028;

    public static int channel_select_row = 0x7f0c0029;

    public static int channels_list_row = 0x7f0c002a;

    public static int fragment_cat = 0x7f0c003b;

    public static int fragment_categories = 0x7f0c003c;

    public static int fragment_drawer = 0x7f0c003d;

    public static int fragment_event_details = 0x7f0c003e;

    public static int fragment_main = 0x7f0c003f;

    public static int fragment_series = 0x7f0c0040;

    public static int fragment_series_details = 0x7f0c0041;

    public static int fragment_web_view = 0x7f0c0042;

    public static int fragment_week_day = 0x7f0c0043;

    public static int grid_cat_item = 0x7f0c0044;

    public static int grid_info_cell = 0x7f0c0045;

    public static int grid_section = 0x7f0c0046;

    public static int notification_row = 0x7f0c007e;

    public static int search_tab = 0x7f0c008b;

    public static int series_grid_item = 0x7f0c008f;

    public static int tab_day = 0x7f0c0091;

    public static int week_custom_actionbar = 0x7f0c0092;

    public static int week_list_row = 0x7f0c0093;

    private layout() {}
  }

  public static final class menu {
    public static int channels = 0x7f0e0000;

    public static int main = 0x7f0e0001;

    public static int menu_category = 0x7f0e0002;

    public static int menu_event_details = 0x7f0e0003;

    public static int menu_my_program = 0x7f0e0004;

    public static int menu_search = 0x7f0e0005;

    public static int menu_select_favs = 0x7f0e0006;

    public static int menu_series = 0x7f0e0007;

    public static int menu_web = 0x7f0e0008;

    public static int menu_week = 0x7f0e0009;

    public static int settings = 0x7f0e000a;

    private menu() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0f0000;

    public static int ic_launcher_foreground = 0x7f0f0001;

    public static int ic_launcher_round = 0x7f0f0002;

    private mipmap() {}
  }

  public static final class string {
    public static int ENDPOINT = 0x7f110000;

    public static int action_notify = 0x7f11001c;

    public static int action_settings = 0x7f11001d;

    public static int ad_app_id = 0x7f11001e;

    public static int after = 0x7f11001f;

    public static int airs = 0x7f110020;

    public static int app_name = 0x7f110022;

    public static int banner_ad_unit_id = 0x7f110024;

    public static int begins = 0x7f110025;

    public static int details = 0x7f110038;

    public static int drawer_close = 0x7f110039;

    public static int drawer_open = 0x7f11003a;

    public static int episodes = 0x7f11003b;

    public static int event_more_info_bb = 0x7f11003e;

    public static int filter_button_text = 0x7f110042;

    public static int filter_fsvs_snackbar_text = 0x7f110043;

    public static int filter_help_text = 0x7f110044;

    public static int filter_snackbar_text = 0x7f110045;

    public static int filter_text_edit_day = 0x7f110046;

    public static int filter_text_edit_time = 0x7f110047;

    public static int filter_text_hint = 0x7f110048;

    public static int from = 0x7f110049;

    public static int hello_blank_fragment = 0x7f11004a;

    public static int hello_world = 0x7f11004b;

    public static int hours = 0x7f11004d;

    public static int minutes = 0x7f110075;

    public static int movies_no_internet_msg = 0x7f110076;

    public static int notification_error = 0x7f1100b5;

    public static int notification_error_permission = 0x7f1100b6;

    public static int now = 0x7f1100b7;

    public static int on = 0x7f1100b8;

    public static int pref_default_display_name = 0x7f1100be;

    public static int pref_description_social_recommendations = 0x7f1100bf;

    public static int pref_header_data_sync = 0x7f1100c0;

    public static int pref_header_general = 0x7f1100c1;

    public static int pref_header_notifications = 0x7f1100c2;

    public static int pref_notification_start_desc = 0x7f1100c3;

    public static int pref_notification_start_title = 0x7f1100c4;

    public static int pref_ringtone_silent = 0x7f1100c5;

    public static int pref_start_favs_title = 0x7f1100c6;

    public static int pref_title_add_friends_to_messages = 0x7f1100c7;

    public static int pref_title_display_name = 0x7f1100c8;

    public static int pref_title_new_message_notifications = 0x7f1100c9;

    public static int pref_title_ringtone = 0x7f1100ca;

    public static int pref_title_social_recommendations = 0x7f1100cb;

    public static int pref_title_sync_frequency = 0x7f1100cc;

    public static int pref_title_system_sync_settings = 0x7f1100cd;

    public static int pref_title_vibrate = 0x7f1100ce;

    public static int prefs_about_title = 0x7f1100cf;

    public static int remain = 0x7f1100d0;

    public static int similar = 0x7f1100d7;

    public static int start_notification = 0x7f1100d8;

    public static int stop_notification = 0x7f1100da;

    public static int text_only_favs_filter = 0x7f1100db;

    public static int title_activity_category = 0x7f1100dc;

    public static int title_activity_event_details = 0x7f1100dd;

    public static int title_activity_filter = 0x7f1100de;

    public static int title_activity_my_program = 0x7f1100df;

    public static int title_activity_search = 0x7f1100e0;

    public static int title_activity_select_favs = 0x7f1100e1;

    public static int title_activity_settings = 0x7f1100e2;

    public static int title_activity_web = 0x7f1100e3;

    public static int title_activity_week = 0x7f1100e4;

    public static int title_notification = 0x7f1100e5;

    public static int title_reload = 0x7f1100e6;

    public static int title_web_activity_more_info = 0x7f1100e7;

    public static int to = 0x7f1100e8;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 0x7f120009;

    public static int AppTheme_AppBarOverlay = 0x7f12000a;

    public static int AppTheme_Base = 0x7f12000b;

    public static int AppTheme_PopupOverlay = 0x7f12000c;

    public static int CustomToolbarTheme = 0x7f120120;

    public static int DialogTheme = 0x7f120121;

    public static int MyActionBarTabStyle = 0x7f120136;

    public static int SettingsFragmentStyle = 0x7f120156;

    private style() {}
  }

  public static final class styleable {
    public static int PagerSlidingTabStrip_pstsDividerColor = 0;

    public static int PagerSlidingTabStrip_pstsDividerPadding = 1;

    public static int PagerSlidingTabStrip_pstsDividerWidth = 2;

    public static int PagerSlidingTabStrip_pstsIndicatorColor = 3;

    public static int PagerSlidingTabStrip_pstsIndicatorHeight = 4;

    public static int PagerSlidingTabStrip_pstsPaddingMiddle = 5;

    public static int PagerSlidingTabStrip_pstsScrollOffset = 6;

    public static int PagerSlidingTabStrip_pstsShouldExpand = 7;

    public static int PagerSlidingTabStrip_pstsTabBackground = 8;

    public static int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 9;

    public static int PagerSlidingTabStrip_pstsTextAllCaps = 10;

    public static int PagerSlidingTabStrip_pstsTextAlpha = 11;

    public static int PagerSlidingTabStrip_pstsTextColorSelected = 12;

    public static int PagerSlidingTabStrip_pstsTextSelectedStyle = 13;

    public static int PagerSlidingTabStrip_pstsTextStyle = 14;

    public static int PagerSlidingTabStrip_pstsUnderlineColor = 15;

    public static int PagerSlidingTabStrip_pstsUnderlineHeight = 16;

    public static int[] PagerSlidingTabStrip = { 0x7f040348, 0x7f040349, 0x7f04034a, 0x7f04034b, 0x7f04034c,
        0x7f04034d, 0x7f04034e, 0x7f04034f, 0x7f040350, 0x7f040351, 0x7f040352, 0x7f040353, 0x7f040354, 0x7f040355,
        0x7f040356, 0x7f040357, 0x7f040358 };

    private styleable() {}
  }

  public static final class xml {
    public static int devpreferences = 0x7f140000;

    public static int preferences = 0x7f140001;

    private xml() {}
  }
}
