/*
 * Gathers fixed integer values into nested holder classes that declare only public static final
 * fields, with no methods and no state that changes. Most fields are plain int constants, and
 * apart from the index constants in h no two of them share a value. The nested class h also pairs
 * two int arrays with index constants that name positions within them. Literal-initialized static
 * final int fields are compile-time constants, so Java copies their values into each class that
 * uses them, and a changed value takes effect there only after that class is recompiled; the two
 * arrays are read at run time instead.
 */
package android.support.a;

public final class a_2 {
    /**
     * Each FontFamily_* constant picks a slot in FontFamily and each FontFamilyFont_* constant
     * picks a slot in FontFamilyFont, so FontFamily[FontFamily_fontProviderQuery] reads the last
     * of six entries, 2130903210.
     */
    public static final class h {
        /**
         * The slot comes from the value, not from where the field is declared: android_font is 0,
         * android_fontWeight 1 and android_fontStyle 2, although android_fontStyle is written
         * before android_fontWeight.
         */
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        /**
         * Six entries, matched by the six FontFamily_* indices 0 to 5 below; adding, removing or
         * reordering an entry means changing those indices with it, or lookups read the wrong slot
         * or run past the end.
         */
        public static final int[] FontFamily = new int[]{2130903205, 2130903206, 2130903207, 2130903208, 2130903209, 2130903210};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * Also six entries, matched by the FontFamilyFont_* indices 0 to 5 declared above it;
         * those indices are compile-time constants, so declaring the array after them changes
         * nothing.
         */
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130903203, 2130903211, 2130903212};
    }

    public static final class g {
        public static final int status_bar_notification_info_overflow = 2131492932;
    }

    /**
     * Declaration order says nothing about the values: notification_template_custom_big, listed
     * last, has a lower value than the three template fields before it.
     */
    public static final class f {
        public static final int notification_action = 2131361880;
        public static final int notification_action_tombstone = 2131361881;
        public static final int notification_template_icon_group = 2131361889;
        public static final int notification_template_part_chronometer = 2131361893;
        public static final int notification_template_part_time = 2131361894;
        public static final int notification_template_custom_big = 2131361888;
    }

    public static final class e {
        public static final int status_bar_notification_info_maxnum = 2131296266;
    }

    /**
     * Twenty-six constants; as in f, the last five sit out of numeric order, so look fields up by
     * name rather than by position.
     */
    public static final class d {
        public static final int action_container = 2131230734;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_text = 2131230743;
        public static final int actions = 2131230744;
        public static final int chronometer = 2131230769;
        public static final int icon = 2131230813;
        public static final int icon_group = 2131230814;
        public static final int info = 2131230818;
        public static final int line1 = 2131230840;
        public static final int line3 = 2131230841;
        public static final int notification_background = 2131230862;
        public static final int notification_main_column = 2131230863;
        public static final int notification_main_column_container = 2131230864;
        public static final int right_icon = 2131230891;
        public static final int right_side = 2131230892;
        public static final int tag_transition_group = 2131231000;
        public static final int text = 2131231001;
        public static final int text2 = 2131231002;
        public static final int time = 2131231008;
        public static final int title = 2131231029;
        public static final int async = 2131230751;
        public static final int blocking = 2131230755;
        public static final int forever = 2131230807;
        public static final int italic = 2131230835;
        public static final int normal = 2131230861;
    }

    public static final class c_2 {
        public static final int notification_action_background = 2131165295;
        public static final int notification_bg_low = 2131165297;
        public static final int notification_bg_low_normal = 2131165298;
        public static final int notification_bg_low_pressed = 2131165299;
        public static final int notification_bg_normal = 2131165300;
        public static final int notification_bg_normal_pressed = 2131165301;
        public static final int notification_template_icon_bg = 2131165303;
        public static final int notification_template_icon_low_bg = 2131165304;
        public static final int notification_tile_bg = 2131165305;
        public static final int notify_panel_notification_icon_bg = 2131165306;
        public static final int notification_bg = 2131165296;
        public static final int notification_icon_background = 2131165302;
    }

    /**
     * Twenty constants, again unsorted: the four compat_button_* values, placed in the middle, are
     * lower than every field above them.
     */
    public static final class b_2 {
        public static final int compat_control_corner_material = 2131099736;
        public static final int notification_action_icon_size = 2131099793;
        public static final int notification_action_text_size = 2131099794;
        public static final int notification_content_margin_start = 2131099796;
        public static final int notification_large_icon_height = 2131099797;
        public static final int notification_main_column_padding_top = 2131099799;
        public static final int notification_media_narrow_margin = 2131099800;
        public static final int notification_right_side_padding_top = 2131099802;
        public static final int compat_button_inset_horizontal_material = 2131099732;
        public static final int compat_button_inset_vertical_material = 2131099733;
        public static final int compat_button_padding_horizontal_material = 2131099734;
        public static final int compat_button_padding_vertical_material = 2131099735;
        public static final int notification_big_circle_margin = 2131099795;
        public static final int notification_large_icon_width = 2131099798;
        public static final int notification_right_icon_size = 2131099801;
        public static final int notification_small_icon_background_padding = 2131099803;
        public static final int notification_small_icon_size_as_large = 2131099804;
        public static final int notification_subtext_size = 2131099805;
        public static final int notification_top_pad = 2131099806;
        public static final int notification_top_pad_large_text = 2131099807;
    }

    public static final class a_3 {
        public static final int notification_icon_bg_color = 2131034402;
        public static final int ripple_material_light = 2131034478;
        public static final int secondary_text_default_material_light = 2131034480;
        public static final int notification_action_color_filter = 2131034401;
    }
}
