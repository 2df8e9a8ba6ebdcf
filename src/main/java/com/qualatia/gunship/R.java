package com.qualatia.gunship;

public final class R {
    private R() {
    }

    public static final class xml {
        public static int network_security_config = 2131820546;

        private xml() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131689477;

        private style() {
        }
    }

    public static final class mipmap {
        public static int app_icon_mipmap = 2131492864;
        public static int ic_launcher = 2131492865;

        private mipmap() {
        }
    }

    public static final class layout {
        public static int dm_admob = 2131361827;
        public static int dm_featureview = 2131361828;
        public static int dm_featureview_layout = 2131361829;
        public static int dm_featureview_layout_admob = 2131361830;
        public static int dm_featureview_layout_icon = 2131361831;
        public static int dm_featureview_layout_small = 2131361832;
        public static int dm_fullscreen_small = 2131361833;
        public static int dm_moregames_layout = 2131361834;
        public static int example_dialog = 2131361836;
        public static int gamecenter_main = 2131361837;
        public static int loading = 2131361842;

        private layout() {
        }
    }

    public static final class id {
        public static int dm_fullscreen_framelayout = 2131165355;
        public static int dm_fullscreen_image = 2131165356;
        public static int dm_fullscreen_imagelayout = 2131165357;
        public static int dm_fullscreen_mask = 2131165358;
        public static int dm_fullscreen_relativelayout = 2131165359;
        public static int dm_moregames_linelayout = 2131165360;
        public static int dm_moregames_title = 2131165361;
        public static int dm_moregames_webview = 2131165362;
        public static int download_image = 2131165363;
        public static int fake_loading = 2131165382;
        public static int feature_companyname = 2131165383;
        public static int feature_gamename = 2131165384;
        public static int feature_image = 2131165385;
        public static int feature_pic = 2131165386;
        public static int featurebar = 2131165387;
        public static int featureview = 2131165388;
        public static int featureview1 = 2131165389;
        public static int featureview2 = 2131165390;
        public static int featureview_horizontal = 2131165391;
        public static int location = 2131165436;
        public static int moregames = 2131165442;
        public static int moregames_layout = 2131165443;
        public static int show_all = 2131165520;
        public static int show_next = 2131165523;
        public static int title = 2131165570;

        private id() {
        }
    }

    public static final class dimen {
        public static int padding_large = 2131034256;
        public static int padding_medium = 2131034257;
        public static int padding_small = 2131034258;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int border = 2131099796;
        public static int dm_arrows = 2131099824;
        public static int dm_black = 2131099825;
        public static int dm_featured_game = 2131099826;
        public static int dm_featured_game_48 = 2131099827;
        public static int dm_featureview_layout_admob_arraw = 2131099828;
        public static int dm_featureview_layout_admob_bg = 2131099829;
        public static int dm_fullscreen_frame = 2131099830;
        public static int ic_launcher_foreground = 2131099841;
        public static int icon = 2131099842;
        public static int loading = 2131099843;

        private drawable() {
        }
    }

    public static final class color {
        public static int ic_launcher_background = 2130968675;

        private color() {
        }
    }

    public static final class string {
        public static int app_name = 2131623965;
        public static int cancelled = 2131623984;
        public static int filter_title_viewplatform = 2131624007;
        public static int game_view_content_description = 2131624008;
        public static int ok = 2131624023;
        public static int permission_not_granted = 2131624024;

        private string() {
        }
    }
}
