/*
 * Holds int identifiers for named drawable-style entries as public static final fields, with no
 * methods or instance state; other code reads them by name. Fields with a constant initializer are
 * compile-time constants, while the rest are blank finals that receive their values only when the
 * static block runs at class initialization. With those assigned values put back in declaration
 * order, the fields run strictly upward, unbroken from 0x7f07000a to 0x7f07005f and then in
 * smaller groups up to 0x7f070222, so every value is distinct.
 */
package app.res;

/**
 * Being final with only static members, the class works purely as a name-to-number table. Reading
 * a blank final field, not a compile-time constant one, is what forces the static block to run.
 */
public final class Drawable {
  /**
   * This is the first blank final. The static block sets it to 0x7f07000a, one below the
   * initialized value of the next field, so blank and initialized fields share one numbering.
   */
  public static final int abc_ab_share_pack_mtrl_alpha;
  /**
   * Changing an initialized value like this one reaches other code only when that code is
   * recompiled, because the value is copied into it at compile time. A change to a blank final's
   * assignment is seen at run time.
   */
  public static final int abc_action_bar_item_background_material = 0x7f07000b;
  public static final int abc_btn_borderless_material;
  /**
   * These two blank finals receive 0x7f07000d and 0x7f07000e, leaving 0x7f07000f for the
   * initialized field after them.
   */
  public static final int abc_btn_check_material;
  public static final int abc_btn_check_material_anim;
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000f;
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f070010;
  public static final int abc_btn_colored_material;
  public static final int abc_btn_default_mtrl_shape;
  public static final int abc_btn_radio_material;
  public static final int abc_btn_radio_material_anim;
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070015;
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070016;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070017;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070018;
  /**
   * Like every blank final here, this trio cannot be used where Java demands a constant
   * expression, such as a switch case label or an annotation element value.
   */
  public static final int abc_cab_background_internal_bg;
  public static final int abc_cab_background_top_material;
  public static final int abc_cab_background_top_mtrl_alpha;
  public static final int abc_control_background_material = 0x7f07001c;
  public static final int abc_dialog_material_background;
  public static final int abc_edit_text_material;
  public static final int abc_ic_ab_back_material;
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f070020;
  public static final int abc_ic_clear_material = 0x7f070021;
  public static final int abc_ic_commit_search_api_mtrl_alpha;
  public static final int abc_ic_go_search_api_material = 0x7f070023;
  public static final int abc_ic_menu_copy_mtrl_am_alpha;
  public static final int abc_ic_menu_cut_mtrl_alpha;
  public static final int abc_ic_menu_overflow_material = 0x7f070026;
  public static final int abc_ic_menu_paste_mtrl_am_alpha;
  public static final int abc_ic_menu_selectall_mtrl_alpha;
  public static final int abc_ic_menu_share_mtrl_alpha;
  public static final int abc_ic_search_api_material = 0x7f07002a;
  public static final int abc_ic_star_black_16dp = 0x7f07002b;
  public static final int abc_ic_star_black_36dp = 0x7f07002c;
  public static final int abc_ic_star_black_48dp = 0x7f07002d;
  public static final int abc_ic_star_half_black_16dp = 0x7f07002e;
  public static final int abc_ic_star_half_black_36dp = 0x7f07002f;
  public static final int abc_ic_star_half_black_48dp = 0x7f070030;
  public static final int abc_ic_voice_search_api_material = 0x7f070031;
  public static final int abc_item_background_holo_dark = 0x7f070032;
  public static final int abc_item_background_holo_light = 0x7f070033;
  public static final int abc_list_divider_material = 0x7f070034;
  public static final int abc_list_divider_mtrl_alpha;
  public static final int abc_list_focused_holo = 0x7f070036;
  public static final int abc_list_longpressed_holo = 0x7f070037;
  public static final int abc_list_pressed_holo_dark = 0x7f070038;
  public static final int abc_list_pressed_holo_light = 0x7f070039;
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f07003a;
  public static final int abc_list_selector_background_transition_holo_light = 0x7f07003b;
  public static final int abc_list_selector_disabled_holo_dark = 0x7f07003c;
  public static final int abc_list_selector_disabled_holo_light = 0x7f07003d;
  public static final int abc_list_selector_holo_dark = 0x7f07003e;
  public static final int abc_list_selector_holo_light = 0x7f07003f;
  public static final int abc_menu_hardkey_panel_mtrl_mult;
  public static final int abc_popup_background_mtrl_mult;
  public static final int abc_ratingbar_indicator_material;
  public static final int abc_ratingbar_material;
  public static final int abc_ratingbar_small_material;
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070045;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070046;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070047;
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070048;
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f070049;
  public static final int abc_seekbar_thumb_material;
  public static final int abc_seekbar_tick_mark_material;
  public static final int abc_seekbar_track_material;
  public static final int abc_spinner_mtrl_am_alpha;
  public static final int abc_spinner_textfield_background_material;
  public static final int abc_switch_thumb_material;
  public static final int abc_switch_track_mtrl_alpha;
  public static final int abc_tab_indicator_material;
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f070052;
  public static final int abc_text_cursor_material;
  public static final int abc_text_select_handle_left_mtrl_dark;
  public static final int abc_text_select_handle_left_mtrl_light;
  public static final int abc_text_select_handle_middle_mtrl_dark;
  public static final int abc_text_select_handle_middle_mtrl_light;
  public static final int abc_text_select_handle_right_mtrl_dark;
  public static final int abc_text_select_handle_right_mtrl_light;
  public static final int abc_textfield_activated_mtrl_alpha;
  public static final int abc_textfield_default_mtrl_alpha;
  public static final int abc_textfield_search_activated_mtrl_alpha;
  public static final int abc_textfield_search_default_mtrl_alpha;
  public static final int abc_textfield_search_material;
  /**
   * This is the last value of the unbroken run that starts at 0x7f07000a; the next field jumps to
   * 0x7f0700ae.
   */
  public static final int abc_vector_test = 0x7f07005f;
  public static final int btn_checkbox_checked_mtrl = 0x7f0700ae;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0700af;
  public static final int btn_checkbox_unchecked_mtrl = 0x7f0700b0;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0700b1;
  /**
   * No field holds the values 0x7f0700b2 to 0x7f0700b5, which are skipped before this group, so
   * this group does not continue the one above.
   */
  public static final int btn_radio_off_mtrl = 0x7f0700b6;
  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0700b7;
  public static final int btn_radio_on_mtrl = 0x7f0700b8;
  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0700b9;
  /**
   * A wide jump from 0x7f0700b9 to 0x7f0701e6 comes here. Within the following group, 0x7f0701e7
   * to 0x7f0701e9 and 0x7f0701f0 to 0x7f0701f2 are held by no field.
   */
  public static final int notification_action_background = 0x7f0701e6;
  public static final int notification_bg = 0x7f0701ea;
  public static final int notification_bg_low = 0x7f0701eb;
  public static final int notification_bg_low_normal = 0x7f0701ec;
  public static final int notification_bg_low_pressed = 0x7f0701ed;
  public static final int notification_bg_normal = 0x7f0701ee;
  public static final int notification_bg_normal_pressed = 0x7f0701ef;
  public static final int notification_icon_background = 0x7f0701f3;
  public static final int notification_template_icon_bg = 0x7f0701f4;
  public static final int notification_template_icon_low_bg = 0x7f0701f5;
  public static final int notification_tile_bg = 0x7f0701f6;
  public static final int notify_panel_notification_icon_bg = 0x7f0701f7;
  /**
   * The final pair, 0x7f070221 and 0x7f070222, follows another jump from 0x7f0701f7 and holds the
   * class's highest values.
   */
  public static final int tooltip_frame_dark = 0x7f070221;
  public static final int tooltip_frame_light = 0x7f070222;

  // Assigned at class initialization, so these are not compile-time constants.
  static {
    // Each blank final above must be assigned exactly once in this block or the class will not
    // compile. A blank field that is added or removed therefore needs a matching change here as
    // well as at its declaration.
    abc_ab_share_pack_mtrl_alpha = 0x7f07000a;
    abc_btn_borderless_material = 0x7f07000c;
    abc_btn_check_material = 0x7f07000d;
    abc_btn_check_material_anim = 0x7f07000e;
    abc_btn_colored_material = 0x7f070011;
    abc_btn_default_mtrl_shape = 0x7f070012;
    abc_btn_radio_material = 0x7f070013;
    abc_btn_radio_material_anim = 0x7f070014;
    abc_cab_background_internal_bg = 0x7f070019;
    abc_cab_background_top_material = 0x7f07001a;
    abc_cab_background_top_mtrl_alpha = 0x7f07001b;
    abc_dialog_material_background = 0x7f07001d;
    abc_edit_text_material = 0x7f07001e;
    abc_ic_ab_back_material = 0x7f07001f;
    abc_ic_commit_search_api_mtrl_alpha = 0x7f070022;
    abc_ic_menu_copy_mtrl_am_alpha = 0x7f070024;
    abc_ic_menu_cut_mtrl_alpha = 0x7f070025;
    abc_ic_menu_paste_mtrl_am_alpha = 0x7f070027;
    abc_ic_menu_selectall_mtrl_alpha = 0x7f070028;
    abc_ic_menu_share_mtrl_alpha = 0x7f070029;
    // This assignment fills 0x7f070035, the gap between the initialized fields holding 0x7f070034
    // and 0x7f070036, which keeps the declaration-order numbering unbroken.
    abc_list_divider_mtrl_alpha = 0x7f070035;
    abc_menu_hardkey_panel_mtrl_mult = 0x7f070040;
    abc_popup_background_mtrl_mult = 0x7f070041;
    abc_ratingbar_indicator_material = 0x7f070042;
    abc_ratingbar_material = 0x7f070043;
    abc_ratingbar_small_material = 0x7f070044;
    abc_seekbar_thumb_material = 0x7f07004a;
    abc_seekbar_tick_mark_material = 0x7f07004b;
    abc_seekbar_track_material = 0x7f07004c;
    abc_spinner_mtrl_am_alpha = 0x7f07004d;
    abc_spinner_textfield_background_material = 0x7f07004e;
    abc_switch_thumb_material = 0x7f07004f;
    abc_switch_track_mtrl_alpha = 0x7f070050;
    // Here 0x7f070051 fills the hole just below the initialized 0x7f070052, after which the block
    // resumes at 0x7f070053.
    abc_tab_indicator_material = 0x7f070051;
    abc_text_cursor_material = 0x7f070053;
    abc_text_select_handle_left_mtrl_dark = 0x7f070054;
    abc_text_select_handle_left_mtrl_light = 0x7f070055;
    abc_text_select_handle_middle_mtrl_dark = 0x7f070056;
    abc_text_select_handle_middle_mtrl_light = 0x7f070057;
    abc_text_select_handle_right_mtrl_dark = 0x7f070058;
    abc_text_select_handle_right_mtrl_light = 0x7f070059;
    abc_textfield_activated_mtrl_alpha = 0x7f07005a;
    abc_textfield_default_mtrl_alpha = 0x7f07005b;
    abc_textfield_search_activated_mtrl_alpha = 0x7f07005c;
    abc_textfield_search_default_mtrl_alpha = 0x7f07005d;
    // The last assignment gives 0x7f07005e, the value just before the initialized 0x7f07005f. No
    // statement in the block reads a field, so the order of these lines does not change any
    // result.
    abc_textfield_search_material = 0x7f07005e;
  }
}
