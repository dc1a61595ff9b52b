package com.galvitia.timer2;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int pref_ring_entries=0x7f080000;
        public static final int pref_ring_entryValues=0x7f080001;
    }
    public static final class attr {
        public static final int custom_text_size=0x7f010000;
    }
    public static final class dimen {
        public static final int button_width=0x7f060005;
        public static final int numeral_button_text=0x7f060003;
        public static final int other_button_text=0x7f060004;
        public static final int padding_large=0x7f060007;
        public static final int padding_medium=0x7f060001;
        public static final int padding_small=0x7f060000;
        public static final int silkwood_software_text_size=0x7f060002;
        public static final int time_display_text=0x7f060006;
    }
    public static final class drawable {
        public static final int ic_dialog_alert=0x7f020000;
        public static final int ic_launcher=0x7f020001;
    }
    public static final class id {
        public static final int button_0=0x7f0b0011;
        public static final int button_1=0x7f0b000e;
        public static final int button_2=0x7f0b000f;
        public static final int button_3=0x7f0b0010;
        public static final int button_4=0x7f0b000b;
        public static final int button_5=0x7f0b000c;
        public static final int button_6=0x7f0b000d;
        public static final int button_7=0x7f0b0008;
        public static final int button_8=0x7f0b0009;
        public static final int button_9=0x7f0b000a;
        public static final int button_start=0x7f0b0003;
        public static final int button_stop_clear=0x7f0b0002;
        public static final int buttons=0x7f0b0004;
        public static final int main_layout=0x7f0b0000;
        public static final int numeral_button_grid=0x7f0b0007;
        public static final int ring_settings=0x7f0b0015;
        public static final int screen_lock=0x7f0b0013;
        public static final int textview=0x7f0b0005;
        public static final int time_display=0x7f0b0001;
        public static final int toggle_buttons=0x7f0b0014;
        public static final int toggle_buttons_local=0x7f0b0006;
        public static final int volume_switch=0x7f0b0012;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int numeral_buttons=0x7f030001;
        public static final int preferences=0x7f030002;
        public static final int toggle_buttons=0x7f030003;
    }
    public static final class menu {
        public static final int timer_menu=0x7f0a0000;
    }
    public static final class raw {
        public static final int alarm_1s=0x7f050000;
        public static final int alarm_20s=0x7f050001;
        public static final int alarm_4s=0x7f050002;
        public static final int alarm_60s=0x7f050003;
        public static final int alarm_chime2=0x7f050004;
        public static final int alarm_continuous=0x7f050005;
        public static final int alarm_intervals=0x7f050006;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int describe_1s=0x7f07000b;
        public static final int describe_20s=0x7f07000d;
        public static final int describe_4s=0x7f07000c;
        public static final int describe_60s=0x7f07000e;
        public static final int describe_inf_cont=0x7f070010;
        public static final int describe_inf_int=0x7f07000f;
        public static final int pref_repeat=0x7f070020;
        public static final int pref_ring_sound=0x7f070021;
        public static final int pref_ring_sound_name=0x7f07001f;
        public static final int prefs_title=0x7f07001e;
        public static final int repeat=0x7f070013;
        public static final int ring_details=0x7f07000a;
        public static final int ring_settings=0x7f070008;
        public static final int screen_lock=0x7f070004;
        public static final int screen_locked=0x7f070011;
        public static final int screen_unlocked=0x7f070012;
        public static final int silkwood_software=0x7f070022;
        public static final int start=0x7f070003;
        public static final int stop_clear=0x7f070002;
        public static final int string_0=0x7f07001d;
        public static final int string_1=0x7f070014;
        public static final int string_2=0x7f070015;
        public static final int string_3=0x7f070016;
        public static final int string_4=0x7f070017;
        public static final int string_5=0x7f070018;
        public static final int string_6=0x7f070019;
        public static final int string_7=0x7f07001a;
        public static final int string_8=0x7f07001b;
        public static final int string_9=0x7f07001c;
        public static final int title_activity_main=0x7f070001;
        public static final int title_activity_preferences=0x7f070009;
        public static final int volume_choice=0x7f070005;
        public static final int volume_high=0x7f070007;
        public static final int volume_low=0x7f070006;
    }
    public static final class style {
        public static final int AppTheme=0x7f090000;
        public static final int CustomTheme=0x7f090001;
    }
    public static final class styleable {
        /** Attributes that can be used with a RemainingTimeDisplay.
           @see #RemainingTimeDisplay_custom_text_size
         */
        public static final int[] RemainingTimeDisplay={
            0x7f010000
        };
        /**
          <p>This symbol is the offset where the {@link com.galvitia.timer2.R.attr#custom_text_size}
          attribute's value can be found in the {@link #RemainingTimeDisplay} array.
          @attr name com.galvitia.timer2:custom_text_size
        */
        public static final int RemainingTimeDisplay_custom_text_size=0;
    };
    public static final class xml {
        public static final int pref_headers=0x7f040000;
    }
}
