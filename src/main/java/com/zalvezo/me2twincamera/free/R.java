package com.zalvezo.me2twincamera.free;

public final class R {
    public static final class attr {
        public static final int camera_id = 0x7f010001;
        public static final int show_fps = 0x7f010000;
    }
    public static final class bool {
        public static final int ga_autoActivityTracking = 0x7f080000;
        public static final int ga_reportUncaughtExceptions = 0x7f080001;
    }
    public static final class color {
        public static final int black = 0x7f090001;
        public static final int btn_action_bar_pressed = 0x7f090002;
        public static final int white = 0x7f090000;
    }
    public static final class dimen {
        public static final int ab_width = 0x7f0a0000;
        public static final int activity_horizontal_margin = 0x7f0a0001;
    }
    public static final class drawable {
        public static final int ab_left_camera = 0x7f020000;
        public static final int ab_right_camera = 0x7f020001;
        public static final int btn_custom_action_bar = 0x7f020002;
        public static final int btn_take = 0x7f020003;
        public static final int btn_take_normal = 0x7f020004;
        public static final int btn_take_pressed = 0x7f020005;
        public static final int ic_action_flash_automatic = 0x7f020006;
        public static final int ic_action_flash_off = 0x7f020007;
        public static final int ic_action_flash_on = 0x7f020008;
        public static final int ic_action_settings = 0x7f020009;
        public static final int ic_action_switch_camera = 0x7f02000a;
        public static final int ic_action_time = 0x7f02000b;
        public static final int ic_buy = 0x7f02000c;
        public static final int ic_contact = 0x7f02000d;
        public static final int ic_launcher = 0x7f02000e;
        public static final int ic_like = 0x7f02000f;
    }
    public static final class id {
        public static final int action_settings = 0x7f06000e;
        public static final int any = 0x7f060000;
        public static final int back = 0x7f060001;
        public static final int camera_preview = 0x7f060003;
        public static final int flash_btn = 0x7f06000b;
        public static final int front = 0x7f060002;
        public static final int gallery_btn = 0x7f06000d;
        public static final int left_action_bar = 0x7f060007;
        public static final int left_preview_frame = 0x7f060005;
        public static final int preview_frame_container = 0x7f060004;
        public static final int right_preview_frame = 0x7f060006;
        public static final int settings_btn = 0x7f06000a;
        public static final int switch_camera_btn = 0x7f060008;
        public static final int take_pic_btn = 0x7f06000c;
        public static final int time_btn = 0x7f060009;
    }
    public static final class layout {
        public static final int activity_camera = 0x7f030000;
    }
    public static final class menu {
        public static final int camera = 0x7f0c0000;
    }
    public static final class raw {
        public static final int camera_long_beep = 0x7f050000;
    }
    public static final class string {
        public static final int action_settings = 0x7f070002;
        public static final int app_name = 0x7f070001;
        public static final int desc_flash_btn = 0x7f07000a;
        public static final int desc_gallery_btn = 0x7f07000f;
        public static final int desc_settings_btn = 0x7f070009;
        public static final int desc_switch_camera_btn = 0x7f070007;
        public static final int desc_take_pic_btn = 0x7f07000b;
        public static final int desc_time_btn = 0x7f070008;
        public static final int ga_trackingId = 0x7f070000;
        public static final int label_buy_btn = 0x7f070012;
        public static final int label_later_btn = 0x7f070011;
        public static final int label_ok_btn = 0x7f070005;
        public static final int label_rate_btn = 0x7f070018;
        public static final int prefs_buy = 0x7f070015;
        public static final int prefs_contact = 0x7f070016;
        public static final int prefs_like = 0x7f070017;
        public static final int tips_camera_failed = 0x7f070004;
        public static final int tips_cannot_create_folder = 0x7f070006;
        public static final int tips_exceed_max_pic_number = 0x7f070013;
        public static final int tips_google_play_rate = 0x7f07001a;
        public static final int tips_second_shoot = 0x7f07000d;
        public static final int tips_stitch_failed = 0x7f07000e;
        public static final int title_activity_settings = 0x7f070014;
        public static final int title_buy_now_dialog = 0x7f070010;
        public static final int title_processing_dialog = 0x7f07000c;
        public static final int title_rate_dialog = 0x7f070019;
        public static final int title_warning_dialog = 0x7f070003;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0b0000;
        public static final int AppTheme = 0x7f0b0001;
        public static final int SettingsTheme = 0x7f0b0002;
        public static final int custom_action_bar_btn = 0x7f0b0003;
    }
    public static final class styleable {
        public static final int[] CameraBridgeViewBase = { 0x7f010000, 0x7f010001 };
        public static final int CameraBridgeViewBase_camera_id = 1;
        public static final int CameraBridgeViewBase_show_fps = 0;
    }
    public static final class xml {
        public static final int preferences = 0x7f040000;
    }
}
