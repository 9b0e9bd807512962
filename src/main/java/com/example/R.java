package com.example;

public final class R {

    private R() {
    }

    public static final class color {
        public static int aivora_icon_navy = 2131099676;
        public static int aivora_deep_navy = 2131099675;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131230837;
        public static int ic_launcher_foreground = 2131230838;
        public static int aivora_app_icon_fg_1796284116721 = 2131230799;
        public static int img_aivora_cosmos = 2131230843;
        public static int ic_stat_aivora = 2131230842;

        private drawable() {
        }
    }

    public static final class font {
        public static int plus_jakarta_sans = 2131296257;
        public static int space_grotesk = 2131296258;
        public static int jetbrains_mono = 2131296256;

        private font() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755038;
        public static int gcm_defaultSenderId = 2131755089;
        public static int default_web_client_id = 2131755076;
        public static int cd_aivora_cosmos_backdrop = 2131755046;
        public static int cd_aivora_emblem = 2131755047;
        public static int cd_language_selector = 2131755049;
        public static int cd_profile_settings = 2131755050;
        public static int cd_back_button = 2131755048;
        public static int google_app_id = 2131755094;
        public static int firestore_database_id = 2131755088;
        public static int google_storage_bucket = 2131755096;
        public static int project_id = 2131755158;
        public static int google_api_key = 2131755093;
        public static int google_crash_reporting_api_key = 2131755095;
        public static int recaptcha_site_key = 2131755161;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_AIVORA = 2131820793;

        private style() {
        }
    }

    public static final class xml {
        public static int data_extraction_rules = 2131951617;
        public static int backup_rules = 2131951616;
        public static int file_paths = 2131951618;

        private xml() {
        }
    }
}
