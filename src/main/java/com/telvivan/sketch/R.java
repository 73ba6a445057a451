package com.telvivan.sketch;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static final int black = 0x7f050021;
        public static final int ic_launcher_background = 0x7f050043;
        public static final int purple_200 = 0x7f05005a;
        public static final int purple_500 = 0x7f05005b;
        public static final int purple_700 = 0x7f05005c;
        public static final int teal_200 = 0x7f050069;
        public static final int teal_700 = 0x7f05006a;
        public static final int white = 0x7f05006d;
    }
    public static final class drawable {
        private drawable() {}
        public static final int ic_launcher_background = 0x7f07006f;
        public static final int ic_launcher_foreground = 0x7f070070;
    }
    public static final class id {
        private id() {}
        public static final int RelativeLayoutInner = 0x7f080005;
        public static final int buttonOnline2 = 0x7f080064;
        public static final int google_bottom_main = 0x7f08009f;
        public static final int imageView = 0x7f0800b0;
        public static final int prBarLoading = 0x7f0800de;
        public static final int prBarLoadingH = 0x7f0800df;
        public static final int resize_button = 0x7f0800e5;
        public static final int resize_button2 = 0x7f0800e6;
        public static final int switchFastSave = 0x7f080119;
        public static final int textViewDirDescr = 0x7f08012c;
        public static final int textViewDirectory = 0x7f08012d;
        public static final int textViewProgress = 0x7f08012e;
        public static final int upload_button = 0x7f08013c;
        public static final int uploadbutton2 = 0x7f08013d;
        public static final int viewLineImage = 0x7f080140;
    }
    public static final class layout {
        private layout() {}
        public static final int activity_main = 0x7f0b001c;
    }
    public static final class mipmap {
        private mipmap() {}
        public static final int ic_launcher = 0x7f0c0000;
        public static final int ic_launcher_foreground = 0x7f0c0001;
        public static final int ic_launcher_round = 0x7f0c0002;
        public static final int ic_telvivan_launcher = 0x7f0c0003;
        public static final int ic_telvivan_launcher_background = 0x7f0c0004;
        public static final int ic_telvivan_launcher_foreground = 0x7f0c0005;
        public static final int ic_telvivan_launcher_round = 0x7f0c0006;
        public static final int ic_moonpictrans_launcher = 0x7f0c0007;
        public static final int ic_moonpictrans_launcher_background = 0x7f0c0008;
        public static final int ic_moonpictrans_launcher_foreground = 0x7f0c0009;
        public static final int ic_moonpictrans_launcher_round = 0x7f0c000a;
    }
    public static final class string {
        private string() {}
        public static final int app_name = 0x7f0e001c;
        public static final int gcm_defaultSenderId = 0x7f0e0033;
        public static final int google_api_key = 0x7f0e0034;
        public static final int google_app_id = 0x7f0e0035;
        public static final int google_crash_reporting_api_key = 0x7f0e0036;
        public static final int google_storage_bucket = 0x7f0e0037;
        public static final int project_id = 0x7f0e0045;
    }
    public static final class style {
        private style() {}
        public static final int Theme_ResizePhotoResolution = 0x7f0f010b;
    }
    public static final class xml {
        private xml() {}
        public static final int backup_rules = 0x7f110000;
        public static final int data_extraction_rules = 0x7f110001;
    }
}
