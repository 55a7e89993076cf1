package com.dramebex.common;

public final class R {
  /**
   * Drawable resource IDs in the Android 0xPPTTEEEE layout: the top byte is the package, the next
   * byte is the resource type, and the low 16 bits are the entry index. Fields are sorted by name,
   * and their IDs rise in the same order. Each number must match the resource table packaged with
   * the app. A changed value would make a lookup return a different drawable or throw
   * Resources.NotFoundException.
   */
  public static final class drawable {
    /**
     * Worked split of this value: 0x7f070006 gives package 0x7f, type 0x07 and entry 0x0006, which
     * is the seventh entry counting from zero.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
    public static final int abc_action_bar_item_background_material = 0x7f070007;
    public static final int abc_btn_borderless_material = 0x7f070008;
    public static final int abc_btn_check_material = 0x7f070009;
    public static final int abc_btn_check_material_anim = 0x7f07000a;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
    public static final int abc_btn_colored_material = 0x7f07000d;
    public static final int abc_btn_default_mtrl_shape = 0x7f07000e;
    public static final int abc_btn_radio_material = 0x7f07000f;
    public static final int abc_btn_radio_material_anim = 0x7f070010;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
    public static final int abc_cab_background_internal_bg = 0x7f070015;
    public static final int abc_cab_background_top_material = 0x7f070016;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;
    public static final int abc_control_background_material = 0x7f070018;
    public static final int abc_dialog_material_background = 0x7f070019;
    public static final int abc_edit_text_material = 0x7f07001a;
    public static final int abc_ic_ab_back_material = 0x7f07001b;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
    public static final int abc_ic_clear_material = 0x7f07001d;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
    public static final int abc_ic_go_search_api_material = 0x7f07001f;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
    public static final int abc_ic_menu_overflow_material = 0x7f070022;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
    public static final int abc_ic_search_api_material = 0x7f070026;
    public static final int abc_ic_star_black_16dp = 0x7f070027;
    public static final int abc_ic_star_black_36dp = 0x7f070028;
    public static final int abc_ic_star_black_48dp = 0x7f070029;
    public static final int abc_ic_star_half_black_16dp = 0x7f07002a;
    public static final int abc_ic_star_half_black_36dp = 0x7f07002b;
    public static final int abc_ic_star_half_black_48dp = 0x7f07002c;
    public static final int abc_ic_voice_search_api_material = 0x7f07002d;
    public static final int abc_item_background_holo_dark = 0x7f07002e;
    public static final int abc_item_background_holo_light = 0x7f07002f;
    public static final int abc_list_divider_material = 0x7f070030;
    public static final int abc_list_divider_mtrl_alpha = 0x7f070031;
    public static final int abc_list_focused_holo = 0x7f070032;
    public static final int abc_list_longpressed_holo = 0x7f070033;
    public static final int abc_list_pressed_holo_dark = 0x7f070034;
    public static final int abc_list_pressed_holo_light = 0x7f070035;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f070036;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f070037;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f070038;
    public static final int abc_list_selector_disabled_holo_light = 0x7f070039;
    public static final int abc_list_selector_holo_dark = 0x7f07003a;
    public static final int abc_list_selector_holo_light = 0x7f07003b;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f07003c;
    public static final int abc_popup_background_mtrl_mult = 0x7f07003d;
    public static final int abc_ratingbar_indicator_material = 0x7f07003e;
    public static final int abc_ratingbar_material = 0x7f07003f;
    public static final int abc_ratingbar_small_material = 0x7f070040;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070041;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070042;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070043;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070044;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f070045;
    public static final int abc_seekbar_thumb_material = 0x7f070046;
    public static final int abc_seekbar_tick_mark_material = 0x7f070047;
    public static final int abc_seekbar_track_material = 0x7f070048;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f070049;
    public static final int abc_spinner_textfield_background_material = 0x7f07004a;
    public static final int abc_switch_thumb_material = 0x7f07004b;
    public static final int abc_switch_track_mtrl_alpha = 0x7f07004c;
    public static final int abc_tab_indicator_material = 0x7f07004d;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004e;
    public static final int abc_text_cursor_material = 0x7f07004f;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f070050;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f070051;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070052;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f070053;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f070054;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f070055;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f070056;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f070057;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070058;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070059;
    public static final int abc_textfield_search_material = 0x7f07005a;
    public static final int abc_vector_test = 0x7f07005b;
    public static final int ali_feedback_common_back_btn_bg = 0x7f07005c;
    public static final int ali_feedback_common_back_btn_normal = 0x7f07005d;
    public static final int ali_feedback_common_back_btn_pressed = 0x7f07005e;
    public static final int ali_feedback_commont_title_btn_text = 0x7f07005f;
    public static final int ali_feedback_ic_element_noresult = 0x7f070060;
    public static final int ali_feedback_icon_back_white = 0x7f070061;
    public static final int ali_feedback_icon_more = 0x7f070062;
    public static final int ali_feedback_icon_redpoint = 0x7f070063;
    public static final int ali_feedback_popup_bg = 0x7f070064;
    public static final int ali_feedback_progress_bar_states = 0x7f070065;
    public static final int ali_feedback_pub_btn_white_nor = 0x7f070066;
    public static final int avd_hide_password = 0x7f070067;
    public static final int avd_show_password = 0x7f070068;
    /**
     * IDs are not contiguous. Here 0x7f070069 to 0x7f07006b are skipped, and similar gaps follow,
     * such as 0x7f070070, 0x7f07007f to 0x7f070081, and 0x7f07009d. Never derive one ID from another
     * by adding an offset; always use the named field.
     */
    public static final int bg_gradient_blue_red = 0x7f07006c;
    public static final int bg_gradient_green_blue = 0x7f07006d;
    public static final int bg_gradient_orange_yellow = 0x7f07006e;
    public static final int bg_gradient_purple_wathet = 0x7f07006f;
    public static final int btn_checkbox_checked_mtrl = 0x7f070071;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070072;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f070073;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070074;
    public static final int btn_radio_off_mtrl = 0x7f070075;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070076;
    public static final int btn_radio_on_mtrl = 0x7f070077;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f070078;
    public static final int design_bottom_navigation_item_background = 0x7f070079;
    public static final int design_fab_background = 0x7f07007a;
    public static final int design_ic_visibility = 0x7f07007b;
    public static final int design_ic_visibility_off = 0x7f07007c;
    public static final int design_password_eye = 0x7f07007d;
    public static final int design_snackbar_background = 0x7f07007e;
    public static final int gdt_ic_back = 0x7f070082;
    public static final int gdt_ic_browse = 0x7f070083;
    public static final int gdt_ic_download = 0x7f070084;
    public static final int gdt_ic_enter_fullscreen = 0x7f070085;
    public static final int gdt_ic_exit_fullscreen = 0x7f070086;
    public static final int gdt_ic_express_back_to_port = 0x7f070087;
    public static final int gdt_ic_express_close = 0x7f070088;
    public static final int gdt_ic_express_enter_fullscreen = 0x7f070089;
    public static final int gdt_ic_express_pause = 0x7f07008a;
    public static final int gdt_ic_express_play = 0x7f07008b;
    public static final int gdt_ic_express_volume_off = 0x7f07008c;
    public static final int gdt_ic_express_volume_on = 0x7f07008d;
    public static final int gdt_ic_pause = 0x7f07008e;
    public static final int gdt_ic_play = 0x7f07008f;
    public static final int gdt_ic_progress_thumb_normal = 0x7f070090;
    public static final int gdt_ic_replay = 0x7f070091;
    public static final int gdt_ic_seekbar_background = 0x7f070092;
    public static final int gdt_ic_seekbar_progress = 0x7f070093;
    public static final int gdt_ic_volume_off = 0x7f070094;
    public static final int gdt_ic_volume_on = 0x7f070095;
    public static final int ic_album = 0x7f070096;
    /**
     * Unlike every other field here, ic_back has no initializer, so it is not a compile-time
     * constant. Other classes read it at run time instead of copying the number into their own code.
     * It also cannot serve as a switch case label or an annotation value. As a blank final it must
     * be assigned exactly once, which the static block below does.
     */
    public static final int ic_back;
    public static final int ic_back_black = 0x7f070098;
    public static final int ic_circle = 0x7f070099;
    public static final int ic_copy = 0x7f07009a;
    public static final int ic_copy_black = 0x7f07009b;
    public static final int ic_delete = 0x7f07009c;
    public static final int ic_favorite_black = 0x7f07009e;
    public static final int ic_favorite_normal = 0x7f07009f;
    public static final int ic_favorite_select = 0x7f0700a0;
    public static final int ic_favorite_select2 = 0x7f0700a1;
    public static final int ic_feedback = 0x7f0700a2;
    public static final int ic_float_close = 0x7f0700a3;
    public static final int ic_float_home = 0x7f0700a4;
    public static final int ic_float_music = 0x7f0700a5;
    public static final int ic_float_music2 = 0x7f0700a6;
    public static final int ic_float_record = 0x7f0700a7;
    public static final int ic_float_reni = 0x7f0700a8;
    public static final int ic_inquiry = 0x7f0700a9;
    public static final int ic_mtrl_chip_checked_black = 0x7f0700ab;
    public static final int ic_mtrl_chip_checked_circle = 0x7f0700ac;
    public static final int ic_mtrl_chip_close_circle = 0x7f0700ad;
    public static final int ic_net_err = 0x7f0700ae;
    public static final int ic_net_err11 = 0x7f0700af;
    public static final int ic_no_favorite = 0x7f0700b0;
    public static final int ic_no_history = 0x7f0700b1;
    public static final int ic_notice = 0x7f0700b2;
    public static final int ic_notice_2 = 0x7f0700b3;
    public static final int ic_play = 0x7f0700b4;
    public static final int ic_play1 = 0x7f0700b5;
    public static final int ic_play_black = 0x7f0700b6;
    public static final int ic_privacy = 0x7f0700b7;
    public static final int ic_rank = 0x7f0700b8;
    public static final int ic_rank_favorite_normal = 0x7f0700b9;
    public static final int ic_rank_favorite_selected = 0x7f0700ba;
    public static final int ic_rank_first = 0x7f0700bb;
    public static final int ic_rank_second = 0x7f0700bc;
    public static final int ic_rank_third = 0x7f0700bd;
    public static final int ic_score = 0x7f0700be;
    public static final int ic_score_black = 0x7f0700bf;
    public static final int ic_setting = 0x7f0700c0;
    public static final int ic_share_black = 0x7f0700c1;
    public static final int ic_singer = 0x7f0700c2;
    public static final int ic_singer_black = 0x7f0700c3;
    public static final int ic_splash_logo = 0x7f0700c4;
    public static final int ic_splash_title = 0x7f0700c5;
    public static final int iic_score = 0x7f0700c6;
    public static final int iic_singer = 0x7f0700c7;
    public static final int mtrl_snackbar_background = 0x7f0700c8;
    public static final int mtrl_tabs_default_indicator = 0x7f0700c9;
    /**
     * Same split for a later entry: 0x7f0700ca gives entry 0x00ca, which is 202 in decimal.
     */
    public static final int music = 0x7f0700ca;
    public static final int navigation_empty_icon = 0x7f0700cb;
    public static final int notification_action_background = 0x7f0700cc;
    public static final int notification_bg = 0x7f0700cd;
    public static final int notification_bg_low = 0x7f0700ce;
    public static final int notification_bg_low_normal = 0x7f0700cf;
    public static final int notification_bg_low_pressed = 0x7f0700d0;
    public static final int notification_bg_normal = 0x7f0700d1;
    public static final int notification_bg_normal_pressed = 0x7f0700d2;
    public static final int notification_icon_background = 0x7f0700d3;
    public static final int notification_template_icon_bg = 0x7f0700d4;
    public static final int notification_template_icon_low_bg = 0x7f0700d5;
    public static final int notification_tile_bg = 0x7f0700d6;
    public static final int notify_panel_notification_icon_bg = 0x7f0700d7;
    public static final int pinduoduo = 0x7f0700d8;
    public static final int shape_ad_foreground = 0x7f0700dc;
    public static final int shape_ad_rect = 0x7f0700dd;
    public static final int shape_search_image = 0x7f0700e2;
    public static final int timg = 0x7f0700e4;
    public static final int timg2 = 0x7f0700e5;
    public static final int timg3 = 0x7f0700e6;
    public static final int timg4 = 0x7f0700e7;
    public static final int timg5 = 0x7f0700e8;
    public static final int timg6 = 0x7f0700e9;
    public static final int timg7 = 0x7f0700ea;
    public static final int tooltip_frame_dark = 0x7f0700eb;
    public static final int tooltip_frame_light = 0x7f0700ec;

    static {
      // This is the only assignment of ic_back. It runs during class initialization, so ic_back
      // holds 0x7f070097 before any other class can read it. The value keeps the sorted order,
      // falling between ic_album (0x7f070096) and ic_back_black (0x7f070098).
      ic_back = 0x7f070097;
    }

    /**
     * The constructor is private because the class holds only static constants and is never
     * instantiated.
     */
    private drawable() {
    }
  }
}
