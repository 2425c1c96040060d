package com.soldeno.bizizgz;


public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int androidmarker=0x7f020000;
        public static final int androidmarker2=0x7f020001;
        public static final int buttona=0x7f020002;
        public static final int buttonb=0x7f020003;
        public static final int buttonf=0x7f020004;
        public static final int buttonm=0x7f020005;
        public static final int buttonr=0x7f020006;
        public static final int fondo=0x7f020007;
        public static final int fondo2=0x7f020008;
        public static final int gradient=0x7f020009;
        public static final int gradient2=0x7f02000a;
        public static final int gradient3=0x7f02000b;
        public static final int ic_launcher=0x7f02000c;
        public static final int infor=0x7f02000d;
        public static final int miscotronic=0x7f02000e;
        public static final int shape=0x7f02000f;
        public static final int splash=0x7f020010;
        public static final int tw=0x7f020011;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f07001f;
        public static final int LinearLayout02=0x7f070020;
        public static final int ListView01=0x7f070008;
        public static final int btnAdd=0x7f070007;
        public static final int btnRemove=0x7f070022;
        public static final int button1=0x7f07001b;
        public static final int button2=0x7f07001c;
        public static final int button3=0x7f07001d;
        public static final int buttonR=0x7f070005;
        public static final int buttonok=0x7f070026;
        public static final int editText1=0x7f070009;
        public static final int editText2=0x7f070019;
        public static final int imageButton5=0x7f070003;
        public static final int imageView1=0x7f07001e;
        public static final int imageView2=0x7f070025;
        public static final int imageView3=0x7f070024;
        public static final int mainLayoutAC=0x7f070000;
        public static final int mainLayoutAM0=0x7f070006;
        public static final int mainLayoutTE1=0x7f07000b;
        public static final int mainLayoutTE2=0x7f07000d;
        public static final int mainLayoutTE21=0x7f070013;
        public static final int mainLayoutTE22=0x7f070015;
        public static final int mapView=0x7f070001;
        public static final int menu_settings=0x7f070027;
        public static final int planets_spinner=0x7f070012;
        public static final int planets_spinner2=0x7f07001a;
        public static final int popup_element=0x7f070023;
        public static final int radio0=0x7f07000f;
        public static final int radio1=0x7f070011;
        public static final int radio2=0x7f070010;
        public static final int radio20=0x7f070017;
        public static final int radio21=0x7f070018;
        public static final int radioGroup1=0x7f07000e;
        public static final int radioGroup21=0x7f070016;
        public static final int relativeLayout1=0x7f070002;
        public static final int scrollView1=0x7f07000a;
        public static final int textView1=0x7f070004;
        public static final int textView2=0x7f07000c;
        public static final int textView3=0x7f070014;
        public static final int tvContact=0x7f070021;
    }
    public static final class layout {
        public static final int activity_check_data=0x7f030000;
        public static final int activity_favoritos=0x7f030001;
        public static final int activity_main=0x7f030002;
        public static final int activity_splash=0x7f030003;
        public static final int phone_row=0x7f030004;
        public static final int pop_up=0x7f030005;
    }
    public static final class menu {
        public static final int activity_check_data=0x7f060000;
        public static final int activity_favoritos=0x7f060001;
        public static final int activity_main=0x7f060002;
        public static final int activity_splash=0x7f060003;
    }
    public static final class string {
        public static final int about=0x7f040003;
        public static final int app_name=0x7f040000;
        public static final int hello_world=0x7f040001;
        public static final int menu_settings=0x7f040002;
        public static final int title_activity_favoritos=0x7f040004;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
    }
}
