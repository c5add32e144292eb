package dalravex.dom;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int dalravex_bt_backapp = 2131230867;
        public static final int dalravex_bt_download = 2131230868;
        public static final int dalravex_bt_edit = 2131230869;
        public static final int dalravex_bt_finish = 2131230870;
        public static final int dalravex_bt_fullscreen = 2131230871;
        public static final int dalravex_bt_initial = 2131230872;
        public static final int dalravex_bt_left = 2131230873;
        public static final int dalravex_bt_right = 2131230874;
        public static final int dalravex_bt_rotate = 2131230875;
        public static final int dalravex_bt_takephoto = 2131230876;
        public static final int dalravex_inital_full_selector = 2131230877;
        public static final int dalravex_logo = 2131230878;
        public static final int dalravex_logo1 = 2131230879;
        public static final int dalravex_view_back = 2131230880;
        public static final int dalravex_view_change = 2131230881;
        public static final int dalravex_view_flash = 2131230882;
        public static final int dalravex_view_flashon = 2131230883;
        public static final int dalravex_view_magnifier = 2131230884;
        public static final int dalravex_view_photo = 2131230885;
        public static final int dalravex_view_quadback = 2131230886;
        public static final int dalravex_view_quadflash = 2131230887;
        public static final int dalravex_view_quadflashon = 2131230888;
        public static final int dalravex_view_quadphoto = 2131230889;
        public static final int dalravex_view_scan_line = 2131230890;
        public static final int dalravex_view_tipsbackground = 2131230891;

        private drawable() {
        }
    }

    public static final class id {
        public static final int IDpreview_view = 2131296261;
        public static final int activity_idcard = 2131296288;
        public static final int bottom_ll_id = 2131296308;
        public static final int capature = 2131296347;
        public static final int client_logo_rtv_id = 2131296359;
        public static final int crop_id = 2131296369;
        public static final int edit_bar_id = 2131296391;
        public static final int edited_tv_id = 2131296393;
        public static final int edt_cb_id = 2131296394;
        public static final int dalravex_msg_autofocus = 2131296401;
        public static final int dalravex_msg_decode = 2131296402;
        public static final int dalravex_msg_decode_failed = 2131296403;
        public static final int dalravex_msg_decode_succeeded = 2131296404;
        public static final int dalravex_msg_launch_product_query = 2131296405;
        public static final int dalravex_msg_quit = 2131296406;
        public static final int dalravex_msg_restart_preview = 2131296407;
        public static final int dalravex_msg_return_scan_result = 2131296408;
        public static final int fl_id = 2131296419;
        public static final int framlayout = 2131296426;
        public static final int iv_back_id = 2131296531;
        public static final int iv_flash_id = 2131296535;
        public static final int native_IDpreview_view = 2131296610;
        public static final int ok_tv_id = 2131296620;
        public static final int pb_id = 2131296626;
        public static final int rl_edit = 2131296661;
        public static final int roll_left_id = 2131296666;
        public static final int roll_right_id = 2131296667;
        public static final int roll_tv_id = 2131296668;
        public static final int rotate_iv_id = 2131296669;
        public static final int save_tv_id = 2131296675;
        public static final int title_bar_id = 2131296749;
        public static final int top_ll_id = 2131296759;
        public static final int touch_bar_id = 2131296760;
        public static final int viewfinder_viewID = 2131296845;

        private id() {
        }
    }

    public static final class dimen {
        public static final int dalravex_text_size = 2131165321;

        private dimen() {
        }
    }

    public static final class layout {
        public static final int dalravex_activity_client_edit = 2131492914;
        public static final int dalravex_activity_client_show = 2131492915;
        public static final int dalravex_client_preview = 2131492916;
        public static final int dalravex_id_preview = 2131492917;
        public static final int dalravex_native_preview = 2131492918;

        private layout() {
        }
    }

    public static final class xml {
        public static final int file_paths = 2131886082;

        private xml() {
        }
    }
}
