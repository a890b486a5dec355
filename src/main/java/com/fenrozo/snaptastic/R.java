package com.fenrozo.snaptastic;

public final class R {
    public static final class anim {
        public static final int buttonarea_in=0x7f040000;
        public static final int buttonarea_out=0x7f040001;
        public static final int logo_in=0x7f040002;
        public static final int tip_in=0x7f040003;
        public static final int tip_out=0x7f040004;
    }
    public static final class array {
        public static final int imagesize_entries=0x7f060000;
        public static final int imagesize_entryvalues=0x7f060001;
        public static final int jpegquality_entries=0x7f060002;
        public static final int jpegquality_entryvalues=0x7f060003;
    }
    public static final class attr {
        public static final int closedBgDrawable=0x7f010004;
        public static final int closedDrawable=0x7f010002;
        public static final int expandableGroup=0x7f010006;
        public static final int labelDrawable=0x7f010000;
        public static final int openBgDrawable=0x7f010005;
        public static final int openDrawable=0x7f010003;
        public static final int percentPadding=0x7f010001;
        public static final int selectedDrawable=0x7f010007;
    }
    public static final class color {
        public static final int dark_blue1=0x7f07000b;
        public static final int dark_blue2=0x7f07000c;
        public static final int dark_blue3=0x7f07000d;
        public static final int dark_button_blue1=0x7f070007;
        public static final int dark_button_blue2=0x7f070008;
        public static final int dark_grey1=0x7f070004;
        public static final int dark_grey2=0x7f070005;
        public static final int dark_grey3=0x7f070006;
        public static final int dark_temp1=0x7f070010;
        public static final int dark_temp2=0x7f070011;
        public static final int dark_tint1=0x7f070014;
        public static final int dark_tint2=0x7f070015;
        public static final int light_blue1=0x7f07000e;
        public static final int light_blue2=0x7f07000f;
        public static final int light_button_blue1=0x7f070009;
        public static final int light_button_blue2=0x7f07000a;
        public static final int light_temp1=0x7f070012;
        public static final int light_temp2=0x7f070013;
        public static final int light_tint1=0x7f070016;
        public static final int light_tint2=0x7f070017;
        public static final int menu_group_bg=0x7f070018;
        public static final int tab_black1=0x7f070002;
        public static final int tab_black2=0x7f070003;
        public static final int tip_black1=0x7f070000;
        public static final int tip_black2=0x7f070001;
    }
    public static final class drawable {
        public static final int border_off_thumb=0x7f020000;
        public static final int border_regular_black=0x7f020001;
        public static final int border_regular_black_thumb=0x7f020002;
        public static final int border_regular_white=0x7f020003;
        public static final int border_regular_white_thumb=0x7f020004;
        public static final int border_rounded_black=0x7f020005;
        public static final int border_rounded_black_thumb=0x7f020006;
        public static final int border_rounded_white=0x7f020007;
        public static final int border_rounded_white_thumb=0x7f020008;
        public static final int border_squircle_black=0x7f020009;
        public static final int border_squircle_black_thumb=0x7f02000a;
        public static final int border_squircle_white=0x7f02000b;
        public static final int border_squircle_white_thumb=0x7f02000c;
        public static final int buttons=0x7f02000d;
        public static final int crop1=0x7f02000e;
        public static final int crop2=0x7f02000f;
        public static final int icon=0x7f020010;
        public static final int label_adjustments_closed=0x7f020011;
        public static final int label_adjustments_open=0x7f020012;
        public static final int label_blackpoint=0x7f020013;
        public static final int label_border=0x7f020014;
        public static final int label_border_checked=0x7f020015;
        public static final int label_brightness=0x7f020016;
        public static final int label_clarity=0x7f020017;
        public static final int label_col_mono_small=0x7f020018;
        public static final int label_col_regular_small=0x7f020019;
        public static final int label_col_test_small=0x7f02001a;
        public static final int label_colour_closed=0x7f02001b;
        public static final int label_colour_open=0x7f02001c;
        public static final int label_colourstyle=0x7f02001d;
        public static final int label_contrast=0x7f02001e;
        public static final int label_crop=0x7f02001f;
        public static final int label_crop_checked=0x7f020020;
        public static final int label_drawer=0x7f020021;
        public static final int label_drawer2=0x7f020022;
        public static final int label_exposure=0x7f020023;
        public static final int label_file_closed=0x7f020024;
        public static final int label_file_open=0x7f020025;
        public static final int label_filllight=0x7f020026;
        public static final int label_modify_closed=0x7f020027;
        public static final int label_modify_open=0x7f020028;
        public static final int label_newfromcamera=0x7f020029;
        public static final int label_newfromgallery=0x7f02002a;
        public static final int label_overwrite=0x7f02002b;
        public static final int label_preset_small=0x7f02002c;
        public static final int label_rgbintensity=0x7f02002d;
        public static final int label_rotate=0x7f02002e;
        public static final int label_save=0x7f02002f;
        public static final int label_save_small=0x7f020030;
        public static final int label_saveasnew=0x7f020031;
        public static final int label_savepreset=0x7f020032;
        public static final int label_selectpreset=0x7f020033;
        public static final int label_settings=0x7f020034;
        public static final int label_share=0x7f020035;
        public static final int label_share_small=0x7f020036;
        public static final int label_showoriginal=0x7f020037;
        public static final int label_temperature=0x7f020038;
        public static final int label_tint=0x7f020039;
        public static final int label_vignetting=0x7f02003a;
        public static final int label_whitepoint=0x7f02003b;
        public static final int leimakuva=0x7f02003c;
        public static final int loadingimage=0x7f02003d;
        public static final int logo=0x7f02003e;
        public static final int menu_background_landscape=0x7f02003f;
        public static final int menu_background_portrait=0x7f020040;
        public static final int menu_button=0x7f020041;
        public static final int menu_button_down=0x7f020042;
        public static final int menu_buttonarea_portrait=0x7f020043;
        public static final int menu_buttongrey=0x7f020044;
        public static final int menu_buttongrey_down=0x7f020045;
        public static final int menu_buttons=0x7f020046;
        public static final int menu_buttons_grey=0x7f020047;
        public static final int menu_label_newfromcamera=0x7f020048;
        public static final int menu_label_newfromgallery=0x7f020049;
        public static final int menu_label_resumeprevious=0x7f02004a;
        public static final int menu_label_settings=0x7f02004b;
        public static final int menu_logo=0x7f02004c;
        public static final int menu_tip_1=0x7f02004d;
        public static final int menu_tip_2=0x7f02004e;
        public static final int menu_tip_3=0x7f02004f;
        public static final int menu_tip_4=0x7f020050;
        public static final int menu_tip_5=0x7f020051;
        public static final int n0=0x7f020052;
        public static final int n1=0x7f020053;
        public static final int n2=0x7f020054;
        public static final int n3=0x7f020055;
        public static final int n4=0x7f020056;
        public static final int n5=0x7f020057;
        public static final int n6=0x7f020058;
        public static final int n7=0x7f020059;
        public static final int n8=0x7f02005a;
        public static final int n9=0x7f02005b;
        public static final int np=0x7f02005c;
        public static final int preset_bizarre=0x7f02005d;
        public static final int preset_bright=0x7f02005e;
        public static final int preset_cheapo_single_use=0x7f02005f;
        public static final int preset_contrasty=0x7f020060;
        public static final int preset_custom=0x7f020061;
        public static final int preset_dark_bw=0x7f020062;
        public static final int preset_dark_to_bright=0x7f020063;
        public static final int preset_hdr=0x7f020064;
        public static final int preset_high_contrast_bw=0x7f020065;
        public static final int preset_holiday_snap=0x7f020066;
        public static final int preset_low_contrast_bw=0x7f020067;
        public static final int preset_mauve=0x7f020068;
        public static final int preset_overexposed_film=0x7f020069;
        public static final int preset_reset_all=0x7f02006a;
        public static final int preset_science_fiction=0x7f02006b;
        public static final int preset_sunset=0x7f02006c;
        public static final int preset_the_70s=0x7f02006d;
        public static final int preset_the_80s=0x7f02006e;
        public static final int preset_toy_cam_cold=0x7f02006f;
        public static final int preset_toy_cam_warm=0x7f020070;
        public static final int preset_vibrant=0x7f020071;
        public static final int seekbar=0x7f020072;
        public static final int seekbar_temp=0x7f020073;
        public static final int seekbar_tint=0x7f020074;
        public static final int selectors=0x7f020075;
        public static final int selectors_always_pressed=0x7f020076;
        public static final int shadowl=0x7f020077;
        public static final int shadowp=0x7f020078;
        public static final int slider_down=0x7f020079;
        public static final int slider_temperature_down=0x7f02007a;
        public static final int slider_temperature_up=0x7f02007b;
        public static final int slider_tint_down=0x7f02007c;
        public static final int slider_tint_up=0x7f02007d;
        public static final int slider_up=0x7f02007e;
        public static final int snaptasticalertshape=0x7f02007f;
        public static final int snaptasticalertshape2=0x7f020080;
        public static final int sourceimage=0x7f020081;
        public static final int tab_background_closed=0x7f020082;
        public static final int tab_background_open=0x7f020083;
        public static final int tip_background=0x7f020084;
    }
    public static final class id {
        public static final int adjustment_blackpoint=0x7f09001a;
        public static final int adjustment_brightness=0x7f090014;
        public static final int adjustment_clarity=0x7f090019;
        public static final int adjustment_contrast=0x7f090015;
        public static final int adjustment_exposure=0x7f090016;
        public static final int adjustment_filllight=0x7f090017;
        public static final int adjustment_rgbintensity=0x7f090021;
        public static final int adjustment_temperature=0x7f09001f;
        public static final int adjustment_tint=0x7f090020;
        public static final int adjustment_vignetting=0x7f090018;
        public static final int adjustment_whitepoint=0x7f09001b;
        public static final int border=0x7f09000f;
        public static final int buttonarea=0x7f090026;
        public static final int camera=0x7f090028;
        public static final int content=0x7f090005;
        public static final int crop=0x7f09000e;
        public static final int gallery=0x7f090027;
        public static final int imgtipview=0x7f090024;
        public static final int loadingimageview=0x7f090000;
        public static final int mainLayout=0x7f090001;
        public static final int mainmenuLayout=0x7f090022;
        public static final int menu_adjustments=0x7f090012;
        public static final int menu_buttons=0x7f090025;
        public static final int menu_color=0x7f09001c;
        public static final int menu_colorselect=0x7f09001e;
        public static final int menu_group_adjustments=0x7f090013;
        public static final int menu_group_color=0x7f09001d;
        public static final int menu_group_modify=0x7f09000b;
        public static final int menu_hide_button=0x7f090004;
        public static final int menu_modify=0x7f09000a;
        public static final int menu_shadow=0x7f090003;
        public static final int menulogo=0x7f090023;
        public static final int mmsettings=0x7f09002a;
        public static final int photoviewer=0x7f090002;
        public static final int preset_row=0x7f09002b;
        public static final int preset_row_img=0x7f09002c;
        public static final int preset_row_name=0x7f09002d;
        public static final int resume=0x7f090029;
        public static final int rotate=0x7f09000d;
        public static final int save=0x7f090009;
        public static final int savepreset=0x7f090011;
        public static final int scrollviewchild=0x7f090006;
        public static final int selectpreset=0x7f090007;
        public static final int settings=0x7f090010;
        public static final int share=0x7f090008;
        public static final int show_source=0x7f09000c;
    }
    public static final class layout {
        public static final int loading=0x7f030000;
        public static final int main=0x7f030001;
        public static final int mainmenu=0x7f030002;
        public static final int preset_row=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f080001;
        public static final int hello=0x7f080000;
        public static final int pref_autocrop=0x7f080008;
        public static final int pref_autolevel=0x7f080007;
        public static final int pref_autoquit=0x7f080009;
        public static final int pref_captionsummary=0x7f08000a;
        public static final int pref_imageSize=0x7f080005;
        public static final int pref_onlyFromMainmenu=0x7f080006;
        public static final int presets=0x7f080004;
        public static final int savePath=0x7f080003;
        public static final int savePrefix=0x7f080002;
    }
    public static final class styleable {
        public static final int AdjustmentSeekBar_labelDrawable = 0;
        public static final int AdjustmentSeekBar_percentPadding = 1;
        public static final int ExpandableMenuButton_closedBgDrawable = 2;
        public static final int ExpandableMenuButton_closedDrawable = 0;
        public static final int ExpandableMenuButton_expandableGroup = 4;
        public static final int ExpandableMenuButton_openBgDrawable = 3;
        public static final int ExpandableMenuButton_openDrawable = 1;
        public static final int ExpandableMenuButton_selectedDrawable = 5;
        public static final int[] AdjustmentSeekBar = {
            0x7f010000, 0x7f010001
        };
        public static final int[] ExpandableMenuButton = {
            0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
            0x7f010006, 0x7f010007
        };
    }
    public static final class xml {
        public static final int preferences=0x7f050000;
    }
}
