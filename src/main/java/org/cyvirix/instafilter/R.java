package org.cyvirix.instafilter;

public final class R {

	public static final class attr {
		public static final int fiterDividerWidth = 0x7f0100ec;
		public static final int fiterMaxFontSize = 0x7f0100e9;
		public static final int res_fiterDividerWidth = 0x7f0100eb;
		public static final int sysutil_dividerWidth = 0x7f010118;
	}
	public static final class array {
		public static final int entries_list_preference= 0x7f0d0000;
		public static final int entriesvalue_list_preference= 0x7f0d0001;
	}
	public static final class color {

		public static final int bg_bg_color = 0x7f0b0018;
		public static final int bg_bg_sel_color = 0x7f0b0019;
		public static final int bg_brown1 = 0x7f0b001a;
		public static final int bg_brown2 = 0x7f0b001b;
		public static final int bg_brown3 = 0x7f0b001c;
		public static final int bg_brown4 = 0x7f0b001d;
		public static final int bg_brown5 = 0x7f0b001e;
		public static final int bg_brown6 = 0x7f0b001f;
		public static final int bg_fresh1 = 0x7f0b0020;
		public static final int bg_fresh2 = 0x7f0b0023;
		public static final int bg_fresh3 = 0x7f0b0024;
		public static final int bg_fresh4 = 0x7f0b0025;
		public static final int bg_fresh5 = 0x7f0b0026;
		public static final int bg_fresh6 = 0x7f0b0027;
		public static final int bg_fresh7 = 0x7f0b0028;
		public static final int bg_fresh8 = 0x7f0b0029;
		public static final int bg_purple1 = 0x7f0b002b;
		public static final int bg_purple2 = 0x7f0b002c;
		public static final int bg_purple3 = 0x7f0b002d;
		public static final int bg_purple4 = 0x7f0b002e;
		public static final int bg_purple5 = 0x7f0b002f;
		public static final int bg_purple6 = 0x7f0b0030;
		public static final int black = 0x7f0b0031;
		public static final int bottom_bar = 0x7f0b0034;
		public static final int color_text = 0x7f0b0049;
		public static final int contact_nopressed = 0x7f0b004a;
		public static final int contact_pressed = 0x7f0b004b;
		public static final int crop_title_text = 0x7f0b004c;
		public static final int followme_nopressed = 0x7f0b006a;
		public static final int followme_pressed = 0x7f0b006b;
		public static final int grey = 0x7f0b0074;
		public static final int main_bg = 0x7f0b007e;
		public static final int main_text = 0x7f0b0080;
		public static final int setting_nopressed = 0x7f0b00a9;
		public static final int setting_pressed = 0x7f0b00aa;
		public static final int share_bg = 0x7f0b00ac;
		public static final int size_nopressed = 0x7f0b00af;
		public static final int size_pressed = 0x7f0b00b0;
		public static final int top_bar_filter = 0x7f0b00d4;
		public static final int top_gray = 0x7f0b00d7;
		public static final int transparent = 0x7f0b00d9;
		public static final int white = 0x7f0b00e7;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f08000c;
		public static final int activity_vertical_margin = 0x7f08000d;
	}
	public static final class drawable {
		public static final int back_normal = 0x7f02011e;
		public static final int back_pressed = 0x7f02011f;
		public static final int blackimg = 0x7f020120;
		public static final int download = 0x7f02006c;
		public static final int img_item_override_select = 0x7f020086;
		public static final int img_item_select = 0x7f020087;
		public static final int imglike = 0x7f020099;
		public static final int imgnew = 0x7f02009a;
		public static final int res_tranparent = 0x7f0200b9;
	}
	public static final class id {
		public static final int FrameLayout1 = 0x7f0e010f;
		public static final int frm_container = 0x7f0e0136;
		public static final int imageBackGround = 0x7f0e0139;
		public static final int imageDownload = 0x7f0e013d;
		public static final int imageLike = 0x7f0e013e;
		public static final int imageNew = 0x7f0e013b;
		public static final int imageOverrideSelect = 0x7f0e013c;
		public static final int imgItemSelect = 0x7f0e0140;
		public static final int item_icon = 0x7f0e0137;
		public static final int item_image = 0x7f0e0134;
		public static final int item_layout = 0x7f0e0138;
		public static final int item_text = 0x7f0e0135;
		public static final int progressBar = 0x7f0e013a;
		public static final int textView1 = 0x7f0e013f;
	}
	public static final class layout {

		public static final int res_view_image_item = 0x7f040064;
		public static final int res_view_widget_selectitem = 0x7f040065;
	}
	public static final class string {

		public static final int alert_dialog_cancel = 0x7f070045;
		public static final int alert_dialog_ok = 0x7f070046;
		public static final int app_name = 0x7f070048;
		public static final int dlg_processing = 0x7f070059;
		public static final int lens_blur_fragment_shader = 0x7f0700e3;
		public static final int lens_blur_vertex_shader = 0x7f0700e4;
		public static final int menu_settings = 0x7f07006b;
		public static final int tag_app_from = 0x7f070098;
		public static final int tag_made_with = 0x7f070099;
		public static final int warning_failed_connectnet = 0x7f0700b4;
		public static final int warning_failed_download = 0x7f0700b7;
		public static final int warning_failed_save = 0x7f0700b8;
		public static final int warning_failed_wallpaper = 0x7f0700b9;
		public static final int warning_no_camera = 0x7f0700ba;
		public static final int warning_no_gallery = 0x7f0700bb;
		public static final int warning_no_image = 0x7f0700bc;
		public static final int warning_no_installed = 0x7f0700bd;
		public static final int warning_no_memory = 0x7f0700be;
		public static final int warning_no_sd = 0x7f0700bf;
		public static final int warning_no_sdmemory = 0x7f0700c0;
		public static final int warning_weichat_no_installed = 0x7f0700c1;
	}
	public static final class style {

		public static final int AppBaseTheme = 0x7f09000c;
		public static final int AppTheme = 0x7f090041;
		public static final int bottom_tabs_divider = 0x7f090194;
		public static final int bottom_tabs_image = 0x7f090195;
		public static final int bottom_tabs_ld = 0x7f090196;
		public static final int bottom_tabs_ll = 0x7f090197;
		public static final int dialog = 0x7f090198;
		public static final int top_tabs_ll = 0x7f09019d;
	}
	public static final class styleable {
		public static final int[] FontFitTextView = {
			0x7f0100e9
		};
		public static final int FontFitTextView_fiterMaxFontSize = 0;
		public static final int[] HorizontalListView = {
			0x010100e0, 0x01010129, 0x010103a5, 0x7f0100eb,
			0x7f0100ec
		};
		public static final int HorizontalListView_android_divider = 1;
		public static final int HorizontalListView_android_fadingEdgeLength = 0;
		public static final int HorizontalListView_android_requiresFadingEdge = 2;
		public static final int HorizontalListView_res_fiterDividerWidth = 3;
		public static final int HorizontalListView_fiterDividerWidth = 4;
		public static final int[] SYSUtil_HorizontalListView = {
			0x010100e0, 0x01010129, 0x010103a5, 0x7f010118
		};
		public static final int SYSUtil_HorizontalListView_android_divider = 1;
		public static final int SYSUtil_HorizontalListView_android_fadingEdgeLength = 0;
		public static final int SYSUtil_HorizontalListView_android_requiresFadingEdge = 2;
		public static final int SYSUtil_HorizontalListView_sysutil_dividerWidth = 3;
	};
}
