package com.calnoria.webviewpager;

public final class R {

    public static final class color {
        public static final int article_background = 2131230720;
        public static final int dark_grey = 2131230732;
        public static final int grey = 2131230736;
        public static final int light_grey = 2131230737;
        public static final int white = 2131230743;
    }

    public static final class dimen {
        public static final int appbar_height = 2131296256;
    }

    public static final class drawable {
        public static final int btn_refresh_article_i = 2130837525;
        public static final int btn_refresh_article_p = 2130837526;
        public static final int flip_half_left_shadow = 2130837575;
        public static final int flip_half_right_shadow = 2130837576;
        public static final int ic_large_no_network = 2130837578;
        public static final int rotate_spinner = 2130837643;
        public static final int scale_shadow = 2130837644;
        public static final int sel_btn_refresh = 2130837645;
        public static final int spinner = 2130837673;
        public static final int webviewpager_overlayview_logo = 2130837701;
    }

    public static final class id {
        public static final int logo = 2131427503;
        public static final int mainText = 2131427504;
        public static final int progressBar = 2131427393;
        public static final int refreshButton = 2131427506;
        public static final int subText = 2131427505;
        public static final int textContainer = 2131427502;
    }

    public static final class integer {
        public static final int loading_view_fadout_delay = 2131492868;
        public static final int loading_view_fadout_duration = 2131492869;
    }

    public static final class layout {
        public static final int webviewpager_overlayview = 2130903109;
    }

    public static final class string {
        public static final int webviewpager_overlayview_error_integration_maintext = 2131624056;
        public static final int webviewpager_overlayview_error_integration_subtext = 2131624057;
        public static final int webviewpager_overlayview_error_maintext = 2131624058;
        public static final int webviewpager_overlayview_error_subtext = 2131624059;
        public static final int webviewpager_overlayview_loading_subtext = 2131624060;
    }
}
