package com.appspot.swisscodemonkeys.leetfree;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int themes=0x7f060000;
        public static final int values=0x7f060001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int bg_matrix2=0x7f020000;
        public static final int bg_metal=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int na=0x7f020003;
        public static final int theme_black_button=0x7f020004;
        public static final int theme_black_button_pressed=0x7f020005;
        public static final int theme_black_button_style=0x7f020006;
        public static final int theme_blue_button=0x7f020007;
        public static final int theme_blue_button_style=0x7f020008;
        public static final int theme_green_button=0x7f020009;
        public static final int theme_green_button_style=0x7f02000a;
        public static final int theme_yellow_button=0x7f02000b;
    }
    public static final class id {
        public static final int ConvertSpinner=0x7f090017;
        public static final int CowSpinner=0x7f090004;
        public static final int LinearLayout01=0x7f090014;
        public static final int LinearLayout02=0x7f090003;
        public static final int LinearLayout03=0x7f09000e;
        public static final int LinearLayout04=0x7f09001d;
        public static final int LinearLayoutButtons=0x7f09001a;
        public static final int TextView01=0x7f090001;
        public static final int TextView03=0x7f090006;
        public static final int background=0x7f09000d;
        public static final int cowButton=0x7f090011;
        public static final int cowOptions=0x7f090000;
        public static final int cow_output=0x7f090007;
        public static final int cow_text=0x7f090002;
        public static final int decoration=0x7f090022;
        public static final int edit_text=0x7f090015;
        public static final int emptyHistory=0x7f09000a;
        public static final int entry=0x7f09000b;
        public static final int history=0x7f090008;
        public static final int historyButton=0x7f090012;
        public static final int historyDelete=0x7f09000c;
        public static final int historyList=0x7f090009;
        public static final int nameOptions=0x7f090020;
        public static final int namesButton=0x7f090010;
        public static final int next=0x7f09001c;
        public static final int nick_text=0x7f090021;
        public static final int prev=0x7f09001b;
        public static final int send=0x7f09001f;
        public static final int show_text=0x7f090019;
        public static final int small=0x7f090005;
        public static final int smsSafe=0x7f09001e;
        public static final int spaced=0x7f090018;
        public static final int special=0x7f090016;
        public static final int spinnerTarget=0x7f090023;
        public static final int text=0x7f090024;
        public static final int texterButton=0x7f09000f;
        public static final int texterOptions=0x7f090013;
    }
    public static final class layout {
        public static final int cow=0x7f030000;
        public static final int decoration=0x7f030001;
        public static final int history=0x7f030002;
        public static final int log_entry=0x7f030003;
        public static final int main=0x7f030004;
        public static final int name=0x7f030005;
        public static final int spinner=0x7f030006;
        public static final int text=0x7f030007;
    }
    public static final class raw {
        public static final int cat=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int app_name_free=0x7f070001;
        public static final int defaultFooter=0x7f070008;
        public static final int deleteDialog=0x7f070004;
        public static final int deleteFromHistory=0x7f070003;
        public static final int emptyHistory=0x7f070002;
        public static final int smsExplanation=0x7f070006;
        public static final int smsExplanationTitle=0x7f070007;
        public static final int smsWarning=0x7f070005;
    }
    public static final class style {
        public static final int ButtonBlack=0x7f080006;
        public static final int ButtonBlue=0x7f080003;
        public static final int ButtonGreen=0x7f080000;
        public static final int SpinnerBlack=0x7f080007;
        public static final int SpinnerBlue=0x7f080004;
        public static final int SpinnerGreen=0x7f080001;
        public static final int ThemeBlack=0x7f080008;
        public static final int ThemeBlue=0x7f080005;
        public static final int ThemeGreen=0x7f080002;
    }
    public static final class xml {
        public static final int free_preferences=0x7f040000;
        public static final int preferences=0x7f040001;
    }
}
