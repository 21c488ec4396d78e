package jp.brarilio.android.escrapfree;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
    }
    public static final class array {
        public static final int compress_format_array=0x7f060002;
        public static final int compress_format_value_array=0x7f060003;
        public static final int imagesize_array=0x7f060000;
        public static final int imagesize_value_array=0x7f060001;
        public static final int lcmenu_scrap=0x7f060004;
    }
    public static final class attr {
        /** <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
<code>#<i>argb</i></code>, "<code>#<i>rrggbb</i></code>", or
"<code>#<i>aarrggbb</i></code>".
<p>
          */
        public static final int backgroundColor=0x7f010000;
        public static final int keywords=0x7f010003;
        /** <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
<code>#<i>argb</i></code>, "<code>#<i>rrggbb</i></code>", or
"<code>#<i>aarrggbb</i></code>".
<p>
          */
        public static final int primaryTextColor=0x7f010001;
        public static final int refreshInterval=0x7f010004;
        /** <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
<code>#<i>argb</i></code>, "<code>#<i>rrggbb</i></code>", or
"<code>#<i>aarrggbb</i></code>".
<p>
          */
        public static final int secondaryTextColor=0x7f010002;
    }
    public static final class color {
        public static final int background=0x7f070003;
        public static final int button_text=0x7f070000;
        public static final int text=0x7f070002;
        public static final int textview_text=0x7f070001;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int button=0x7f020001;
        public static final int button_bigcamera=0x7f020002;
        public static final int button_bigcamera_left=0x7f020003;
        public static final int button_bigflash=0x7f020004;
        public static final int button_bigflash_left=0x7f020005;
        public static final int button_bigflash_off=0x7f020006;
        public static final int button_bigflash_off_left=0x7f020007;
        public static final int button_bigflash_on=0x7f020008;
        public static final int button_bigflash_on_left=0x7f020009;
        public static final int button_brightness=0x7f02000a;
        public static final int button_camera=0x7f02000b;
        public static final int button_camera_left=0x7f02000c;
        public static final int button_contrast=0x7f02000d;
        public static final int button_focused=0x7f02000e;
        public static final int button_normal=0x7f02000f;
        public static final int button_pressed=0x7f020010;
        public static final int button_search=0x7f020011;
        public static final int icon=0x7f020012;
        public static final int line=0x7f020013;
        public static final int popup_bottom_medium=0x7f020014;
        public static final int popup_center_medium=0x7f020015;
        public static final int sep=0x7f020016;
        public static final int tag=0x7f020017;
        public static final int titlebackground=0x7f020018;
    }
    public static final class id {
        public static final int BrightnessButton=0x7f0a0023;
        public static final int BrightnessSeekBar=0x7f0a0024;
        public static final int Button02=0x7f0a003e;
        public static final int ButtonsLayout=0x7f0a0016;
        public static final int CameraButton=0x7f0a0017;
        public static final int CancelButton=0x7f0a0014;
        public static final int ClearButton=0x7f0a002f;
        public static final int ConditionLinearLayout=0x7f0a0031;
        public static final int ContrastButton=0x7f0a0026;
        public static final int ContrastSeekBar=0x7f0a0027;
        public static final int CreatedDateTextView=0x7f0a0039;
        public static final int CurrentConditionLinearLayout=0x7f0a002d;
        public static final int EmptyLinearLayout=0x7f0a001f;
        public static final int EmptyTextView=0x7f0a0020;
        public static final int FlashToggleButton=0x7f0a000b;
        public static final int FrameLayout01=0x7f0a0021;
        public static final int ImageView01=0x7f0a0001;
        public static final int LinearLayout01=0x7f0a0000;
        public static final int LinearLayout02=0x7f0a0005;
        public static final int LinearLayout03=0x7f0a0009;
        public static final int LinearLayout04=0x7f0a000e;
        public static final int LinearLayout05=0x7f0a0010;
        public static final int LinearLayout06=0x7f0a0025;
        public static final int LinearLayout07=0x7f0a0033;
        public static final int LinearLayout08=0x7f0a0032;
        public static final int ListView01=0x7f0a003d;
        public static final int MainLayout=0x7f0a0015;
        public static final int NextButton=0x7f0a0028;
        public static final int OkButton=0x7f0a0013;
        public static final int PicEditParentLinearLayout=0x7f0a0022;
        public static final int PictureImageView=0x7f0a0029;
        public static final int ProgressBar01=0x7f0a000c;
        public static final int ProgressLinearLayout=0x7f0a001c;
        public static final int SaveButton=0x7f0a002e;
        public static final int SaveShareButton=0x7f0a0037;
        public static final int SavedListView=0x7f0a0030;
        public static final int ScrapListView=0x7f0a001d;
        public static final int ScrollView01=0x7f0a000d;
        public static final int SearchButton=0x7f0a001b;
        public static final int SeekBar=0x7f0a003a;
        public static final int ShutterButton=0x7f0a000a;
        public static final int SmoothZoomLinearLayout=0x7f0a002c;
        public static final int TagCheckBox=0x7f0a003c;
        public static final int TagTextView=0x7f0a0038;
        public static final int TagsEditText=0x7f0a0035;
        public static final int TagsSelectButton=0x7f0a0012;
        public static final int TagsText=0x7f0a0011;
        public static final int TagsTextView=0x7f0a001a;
        public static final int TextView=0x7f0a003b;
        public static final int TextView01=0x7f0a0002;
        public static final int TextView02=0x7f0a0004;
        public static final int TextView03=0x7f0a0006;
        public static final int TextView04=0x7f0a0007;
        public static final int TextView05=0x7f0a0008;
        public static final int TextView06=0x7f0a0003;
        public static final int ThumbnailImageView=0x7f0a0036;
        public static final int TitleEditText=0x7f0a0034;
        public static final int TitleLayout=0x7f0a0018;
        public static final int TitleText=0x7f0a000f;
        public static final int TitleTextView=0x7f0a0019;
        public static final int ViewAnimator=0x7f0a002a;
        public static final int ZoomControls=0x7f0a002b;
        public static final int ad=0x7f0a001e;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int camera_h=0x7f030001;
        public static final int camera_p=0x7f030002;
        public static final int camera_v=0x7f030003;
        public static final int edit=0x7f030004;
        public static final int editdialog=0x7f030005;
        public static final int main=0x7f030006;
        public static final int okcancel=0x7f030007;
        public static final int picedit=0x7f030008;
        public static final int picture=0x7f030009;
        public static final int savedsearch=0x7f03000a;
        public static final int savedsearchlist=0x7f03000b;
        public static final int scrapedit=0x7f03000c;
        public static final int scraplist=0x7f03000d;
        public static final int search=0x7f03000e;
        public static final int seek_bar_pref=0x7f03000f;
        public static final int seltagitem=0x7f030010;
        public static final int seltaglist=0x7f030011;
        public static final int tag=0x7f030012;
    }
    public static final class string {
        public static final int about_contact=0x7f080038;
        public static final int about_copyright=0x7f080037;
        public static final int about_email=0x7f08003a;
        public static final int about_probutton=0x7f08003b;
        public static final int about_prolink=0x7f08003c;
        public static final int about_website=0x7f080039;
        public static final int add=0x7f080019;
        public static final int app_name=0x7f080008;
        public static final int app_version=0x7f080009;
        public static final int cancel=0x7f08000c;
        public static final int clear=0x7f08003d;
        public static final int cmenu_delete=0x7f080027;
        public static final int cmenu_edit=0x7f080025;
        public static final int cmenu_share=0x7f080026;
        public static final int default_compress_format=0x7f080046;
        public static final int default_imagesize=0x7f080044;
        public static final int default_quality=0x7f080045;
        public static final int edit=0x7f08000a;
        public static final int empty_scrap=0x7f08001d;
        public static final int error_message_save=0x7f080041;
        public static final int error_title_save=0x7f080040;
        public static final int image_not_found_message=0x7f080043;
        public static final int image_not_found_title=0x7f080042;
        public static final int loading=0x7f080020;
        public static final int menu_about=0x7f080023;
        public static final int menu_help=0x7f080022;
        public static final int menu_settings=0x7f080024;
        public static final int more=0x7f08001e;
        public static final int next=0x7f08001a;
        public static final int not_mounted_sdard_button=0x7f08000e;
        public static final int not_mounted_sdard_message=0x7f080010;
        public static final int not_mounted_sdard_title=0x7f08000f;
        public static final int ok=0x7f08000d;
        public static final int pref_key_format=0x7f08002e;
        public static final int pref_key_grayscale=0x7f08002b;
        public static final int pref_key_imagesize=0x7f080028;
        public static final int pref_key_quality=0x7f080031;
        public static final int pref_key_sharpness=0x7f080034;
        public static final int pref_summary_format=0x7f080030;
        public static final int pref_summary_grayscale=0x7f08002d;
        public static final int pref_summary_imagesize=0x7f08002a;
        public static final int pref_summary_quality=0x7f080033;
        public static final int pref_summary_sharpness=0x7f080036;
        public static final int pref_title_format=0x7f08002f;
        public static final int pref_title_grayscale=0x7f08002c;
        public static final int pref_title_imagesize=0x7f080029;
        public static final int pref_title_quality=0x7f080032;
        public static final int pref_title_sharpness=0x7f080035;
        public static final int progress=0x7f08001f;
        public static final int save=0x7f08001b;
        public static final int save_this_condition=0x7f08003e;
        public static final int saveshare=0x7f08001c;
        public static final int saving=0x7f080021;
        public static final int search=0x7f08000b;
        public static final int search_conditions=0x7f08003f;
        public static final int sql_clean_tags=0x7f080007;
        public static final int sql_create_index_scrap_tag_001=0x7f080003;
        public static final int sql_create_index_scrap_tag_002=0x7f080004;
        public static final int sql_create_table_saved_search=0x7f080005;
        public static final int sql_create_table_scrap=0x7f080000;
        public static final int sql_create_table_scrap_tag=0x7f080002;
        public static final int sql_create_table_tag=0x7f080001;
        public static final int sql_where_exists_tag=0x7f080006;
        public static final int tags=0x7f080016;
        public static final int tags_all=0x7f080014;
        public static final int tags_detail=0x7f080017;
        public static final int tags_select=0x7f080018;
        public static final int tags_title=0x7f080012;
        public static final int title=0x7f080015;
        public static final int title_all=0x7f080013;
        public static final int title_title=0x7f080011;
    }
    public static final class style {
        public static final int Blue=0x7f090000;
        public static final int Blue_Button=0x7f090001;
        public static final int Theme=0x7f090002;
        public static final int Theme_Blue=0x7f090003;
    }
    public static final class styleable {
        /** Attributes that can be used with a com_admob_android_ads_AdView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_admob_android_ads_AdView_backgroundColor jp.brarilio.android.escrapfree:backgroundColor}</code></td><td></td></tr>
           <tr><td><code>{@link #com_admob_android_ads_AdView_keywords jp.brarilio.android.escrapfree:keywords}</code></td><td></td></tr>
           <tr><td><code>{@link #com_admob_android_ads_AdView_primaryTextColor jp.brarilio.android.escrapfree:primaryTextColor}</code></td><td></td></tr>
           <tr><td><code>{@link #com_admob_android_ads_AdView_refreshInterval jp.brarilio.android.escrapfree:refreshInterval}</code></td><td></td></tr>
           <tr><td><code>{@link #com_admob_android_ads_AdView_secondaryTextColor jp.brarilio.android.escrapfree:secondaryTextColor}</code></td><td></td></tr>
           </table>
           @see #com_admob_android_ads_AdView_backgroundColor
           @see #com_admob_android_ads_AdView_keywords
           @see #com_admob_android_ads_AdView_primaryTextColor
           @see #com_admob_android_ads_AdView_refreshInterval
           @see #com_admob_android_ads_AdView_secondaryTextColor
         */
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        /**
          <p>This symbol is the offset where the {@link jp.brarilio.android.escrapfree.R.attr#backgroundColor}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.

          <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
<code>#<i>argb</i></code>, "<code>#<i>rrggbb</i></code>", or
"<code>#<i>aarrggbb</i></code>".
<p>
          @attr description
          @see #com_admob_android_ads_AdView
         */
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        /**
          <p>This symbol is the offset where the {@link jp.brarilio.android.escrapfree.R.attr#keywords}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.


          <p>Must be a string value, using '\\;' to escape characters such as '\\n' or '\\uxxxx' for a unicode character.
          @attr description
          @see #com_admob_android_ads_AdView
         */
        public static final int com_admob_android_ads_AdView_keywords = 3;
        /**
          <p>This symbol is the offset where the {@link jp.brarilio.android.escrapfree.R.attr#primaryTextColor}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.

          <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
<code>#<i>argb</i></code>, "<code>#<i>rrggbb</i></code>", or
"<code>#<i>aarrggbb</i></code>".
<p>
          @attr description
          @see #com_admob_android_ads_AdView
         */
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        /**
          <p>This symbol is the offset where the {@link jp.brarilio.android.escrapfree.R.attr#refreshInterval}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.


          <p>Must be an integer value, such as "<code>30</code>".

          @attr description
          @see #com_admob_android_ads_AdView
         */
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        /**
          <p>This symbol is the offset where the {@link jp.brarilio.android.escrapfree.R.attr#secondaryTextColor}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.

          <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
<code>#<i>argb</i></code>, "<code>#<i>rrggbb</i></code>", or
"<code>#<i>aarrggbb</i></code>".
<p>
          @attr description
          @see #com_admob_android_ads_AdView
         */
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    };
    public static final class xml {
        public static final int pref=0x7f050000;
    }
}
