package com.xm4399.hxjy.tf;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f060000;

	public static final int just_now = 0x7f060088;

	public static final int hours_ago = 0x7f060085;

	public static final int identifier_hiad_str_2 = 0x7f060086;

	public static final int identifier_hiad_str_3 = 0x7f060087;

	public static final int minutes_ago = 0x7f0600ab;

    }
    public static final class drawable {
	public static final int base_login_btn_refresh_red = 0x7f020056;
	public static final int exit_dlg_btn_close = 0x7f020067;
	public static final int fnsdk_pop_loading_circle = 0x7f020068;
	public static final int fnsdk_pop_loading_text = 0x7f020069;
	public static final int fnsdk_pop_webview_btn_back = 0x7f02006a;
	public static final int fnsdk_pop_webview_btn_back_red = 0x7f02006b;
	public static final int fnsdk_pop_webview_btn_back_selector = 0x7f02006c;
	public static final int fnsdk_pop_webview_btn_back_white = 0x7f02006d;
	public static final int fnsdk_pop_webview_btn_close_red = 0x7f02006e;
	public static final int fnsdk_pop_webview_btn_close_selector = 0x7f02006f;
	public static final int fnsdk_pop_webview_btn_close_white = 0x7f020070;
	public static final int fnsdk_pop_webview_btn_forward = 0x7f020071;
	public static final int fnsdk_pop_webview_btn_forward_red = 0x7f020072;
	public static final int fnsdk_pop_webview_btn_forward_selector = 0x7f020073;
	public static final int fnsdk_pop_webview_btn_forward_white = 0x7f020074;
	public static final int fnsdk_pop_webview_btn_refresh = 0x7f020075;
	public static final int fnsdk_pop_webview_btn_refresh_red = 0x7f020076;
	public static final int fnsdk_pop_webview_btn_refresh_selector = 0x7f020077;
	public static final int fnsdk_pop_webview_btn_refresh_white = 0x7f020078;
	public static final int fnsdk_pop_webview_progressbar = 0x7f020079;
    }
    public static final class color {
	public static final int tm = 0x7f01007a;
    }
    public static final class layout {
	public static final int fnsdk_pop_webview_dialog = 0x7f040027;
	public static final int fnsdk_pop_webview_helper_include = 0x7f040028;
    }
    public static final class id {
	public static final int fn_webview_btn_back = 0x7f030124;
	public static final int fn_webview_btn_close = 0x7f030125;
	public static final int fn_webview_btn_forward = 0x7f030126;
	public static final int fn_webview_btn_refresh = 0x7f030127;
	public static final int fnsdk_pop_webview = 0x7f030128;
	public static final int fnsdk_progressbar = 0x7f030129;
	public static final int fnsdk_webview_frame = 0x7f03012a;
	public static final int fnsdk_webview_helper = 0x7f03012b;
	public static final int video_fullView = 0x7f0301c6;
    }
}
