/*
 * Holds int identifiers for named dimension-style entries as public static final fields, read by
 * name from elsewhere in the program. The class has no methods and no instance state. Most fields
 * are constant variables whose values are fixed by an initializer, while a handful are blank
 * finals that the static block assigns when the class is initialized. Read in declaration order,
 * with the static-block values put back in their places, the values rise strictly from 0x7f060006
 * to 0x7f06014a, so no two fields share a value. The numbering has gaps, so a field's value cannot
 * be worked out from its position.
 */
package app.res;

/**
 * Being final, the class cannot be extended. It declares no constructor, so Java supplies a
 * default one, but every member is static and needs no instance.
 */
public final class Dimen {
  /**
   * A field with a constant initializer like this one is a compile-time constant. Code that reads
   * it gets the value copied in when that code is compiled, so changing the number here takes
   * effect elsewhere only after the reading code is recompiled.
   */
  public static final int abc_action_bar_content_inset_material = 0x7f060006;
  public static final int abc_action_bar_content_inset_with_nav = 0x7f060007;
  public static final int abc_action_bar_default_height_material = 0x7f060008;
  public static final int abc_action_bar_default_padding_end_material = 0x7f060009;
  public static final int abc_action_bar_default_padding_start_material = 0x7f06000a;
  public static final int abc_action_bar_elevation_material = 0x7f06000b;
  public static final int abc_action_bar_icon_vertical_padding_material = 0x7f06000c;
  public static final int abc_action_bar_overflow_padding_end_material = 0x7f06000d;
  public static final int abc_action_bar_overflow_padding_start_material = 0x7f06000e;
  /**
   * Having no initializer makes this a blank final, which the static block sets to 0x7f06000f,
   * filling the slot between 0x7f06000e above and 0x7f060011 below. Other code reads it at run
   * time, and the first such read triggers class initialization.
   */
  public static final int abc_action_bar_stacked_max_height;
  public static final int abc_action_bar_stacked_tab_max_width;
  public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f060011;
  public static final int abc_action_bar_subtitle_top_margin_material = 0x7f060012;
  public static final int abc_action_button_min_height_material = 0x7f060013;
  public static final int abc_action_button_min_width_material = 0x7f060014;
  public static final int abc_action_button_min_width_overflow_material = 0x7f060015;
  public static final int abc_alert_dialog_button_bar_height = 0x7f060016;
  public static final int abc_alert_dialog_button_dimen = 0x7f060017;
  public static final int abc_button_inset_horizontal_material = 0x7f060018;
  public static final int abc_button_inset_vertical_material = 0x7f060019;
  public static final int abc_button_padding_horizontal_material = 0x7f06001a;
  public static final int abc_button_padding_vertical_material = 0x7f06001b;
  /**
   * Blank finals like this pair are not constant expressions, so unlike the initialized fields
   * around them they cannot serve as switch case labels or annotation element values. The static
   * block gives them 0x7f06001c and 0x7f06001d.
   */
  public static final int abc_cascading_menus_min_smallest_width;
  public static final int abc_config_prefDialogWidth;
  public static final int abc_control_corner_material = 0x7f06001e;
  public static final int abc_control_inset_material = 0x7f06001f;
  public static final int abc_control_padding_material = 0x7f060020;
  public static final int abc_dialog_corner_radius_material = 0x7f060021;
  public static final int abc_dialog_fixed_height_major = 0x7f060022;
  public static final int abc_dialog_fixed_height_minor = 0x7f060023;
  public static final int abc_dialog_fixed_width_major = 0x7f060024;
  public static final int abc_dialog_fixed_width_minor = 0x7f060025;
  public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7f060026;
  public static final int abc_dialog_list_padding_top_no_title = 0x7f060027;
  public static final int abc_dialog_min_width_major = 0x7f060028;
  public static final int abc_dialog_min_width_minor = 0x7f060029;
  public static final int abc_dialog_padding_material = 0x7f06002a;
  public static final int abc_dialog_padding_top_material = 0x7f06002b;
  public static final int abc_dialog_title_divider_material = 0x7f06002c;
  public static final int abc_disabled_alpha_material_dark = 0x7f06002d;
  public static final int abc_disabled_alpha_material_light = 0x7f06002e;
  public static final int abc_dropdownitem_icon_width;
  public static final int abc_dropdownitem_text_padding_left;
  public static final int abc_dropdownitem_text_padding_right = 0x7f060031;
  public static final int abc_edit_text_inset_bottom_material = 0x7f060032;
  public static final int abc_edit_text_inset_horizontal_material = 0x7f060033;
  public static final int abc_edit_text_inset_top_material = 0x7f060034;
  public static final int abc_floating_window_z = 0x7f060035;
  public static final int abc_list_item_height_large_material = 0x7f060036;
  public static final int abc_list_item_height_material = 0x7f060037;
  public static final int abc_list_item_height_small_material = 0x7f060038;
  public static final int abc_list_item_padding_horizontal_material = 0x7f060039;
  public static final int abc_panel_menu_list_width = 0x7f06003a;
  public static final int abc_progress_bar_height_material = 0x7f06003b;
  public static final int abc_search_view_preferred_height;
  public static final int abc_search_view_preferred_width;
  public static final int abc_seekbar_track_background_height_material = 0x7f06003e;
  public static final int abc_seekbar_track_progress_height_material = 0x7f06003f;
  public static final int abc_select_dialog_padding_start_material = 0x7f060040;
  public static final int abc_switch_padding = 0x7f060041;
  public static final int abc_text_size_body_1_material = 0x7f060042;
  public static final int abc_text_size_body_2_material = 0x7f060043;
  public static final int abc_text_size_button_material = 0x7f060044;
  public static final int abc_text_size_caption_material = 0x7f060045;
  public static final int abc_text_size_display_1_material = 0x7f060046;
  public static final int abc_text_size_display_2_material = 0x7f060047;
  public static final int abc_text_size_display_3_material = 0x7f060048;
  public static final int abc_text_size_display_4_material = 0x7f060049;
  public static final int abc_text_size_headline_material = 0x7f06004a;
  public static final int abc_text_size_large_material = 0x7f06004b;
  public static final int abc_text_size_medium_material = 0x7f06004c;
  public static final int abc_text_size_menu_header_material = 0x7f06004d;
  public static final int abc_text_size_menu_material = 0x7f06004e;
  public static final int abc_text_size_small_material = 0x7f06004f;
  public static final int abc_text_size_subhead_material = 0x7f060050;
  public static final int abc_text_size_subtitle_material_toolbar = 0x7f060051;
  public static final int abc_text_size_title_material = 0x7f060052;
  public static final int abc_text_size_title_material_toolbar = 0x7f060053;
  /**
   * The sequence jumps here from 0x7f060053 to 0x7f06006a, so the values are not a dense run and
   * adding an offset to an earlier field does not yield a later one.
   */
  public static final int compat_button_inset_horizontal_material = 0x7f06006a;
  public static final int compat_button_inset_vertical_material = 0x7f06006b;
  public static final int compat_button_padding_horizontal_material = 0x7f06006c;
  public static final int compat_button_padding_vertical_material = 0x7f06006d;
  public static final int compat_control_corner_material = 0x7f06006e;
  public static final int compat_notification_large_icon_max_height = 0x7f06006f;
  public static final int compat_notification_large_icon_max_width = 0x7f060070;
  public static final int disabled_alpha_material_dark = 0x7f060071;
  public static final int disabled_alpha_material_light = 0x7f060072;
  /**
   * Another jump, from 0x7f060072 to 0x7f0600db, separates this group from the one above.
   */
  public static final int highlight_alpha_material_colored = 0x7f0600db;
  public static final int highlight_alpha_material_dark = 0x7f0600dc;
  public static final int highlight_alpha_material_light = 0x7f0600dd;
  public static final int hint_alpha_material_dark = 0x7f0600de;
  public static final int hint_alpha_material_light = 0x7f0600df;
  public static final int hint_pressed_alpha_material_dark = 0x7f0600e0;
  public static final int hint_pressed_alpha_material_light = 0x7f0600e1;
  public static final int notification_action_icon_size = 0x7f0600fe;
  public static final int notification_action_text_size = 0x7f0600ff;
  public static final int notification_big_circle_margin = 0x7f060100;
  /**
   * Around this group the values 0x7f060101, 0x7f060102, 0x7f060104 and 0x7f06010e are held by no
   * field, so these entries do not form one unbroken run.
   */
  public static final int notification_content_margin_start = 0x7f060103;
  public static final int notification_large_icon_height = 0x7f060105;
  public static final int notification_large_icon_width = 0x7f060106;
  public static final int notification_main_column_padding_top = 0x7f060107;
  public static final int notification_media_narrow_margin = 0x7f060108;
  public static final int notification_right_icon_size = 0x7f060109;
  public static final int notification_right_side_padding_top = 0x7f06010a;
  public static final int notification_small_icon_background_padding = 0x7f06010b;
  public static final int notification_small_icon_size_as_large = 0x7f06010c;
  public static final int notification_subtext_size = 0x7f06010d;
  public static final int notification_top_pad = 0x7f06010f;
  public static final int notification_top_pad_large_text = 0x7f060110;
  public static final int tooltip_corner_radius = 0x7f060143;
  public static final int tooltip_horizontal_padding = 0x7f060144;
  public static final int tooltip_margin = 0x7f060145;
  /**
   * The static block sets this pair and the two tooltip fields after tooltip_vertical_padding to
   * 0x7f060146 through 0x7f06014a. It skips 0x7f060148, which is held by the initialized field
   * between them.
   */
  public static final int tooltip_precise_anchor_extra_offset;
  public static final int tooltip_precise_anchor_threshold;
  public static final int tooltip_vertical_padding = 0x7f060148;
  public static final int tooltip_y_offset_non_touch;
  public static final int tooltip_y_offset_touch;

  // Assigned at class initialization, so these are not compile-time constants.
  static {
    // Java requires each blank final above to be assigned exactly once here. Dropping a line
    // leaves a field unassigned and stops compilation, as does assigning one twice, so adding or
    // removing a blank field means editing both its declaration and this block.
    abc_action_bar_stacked_max_height = 0x7f06000f;
    abc_action_bar_stacked_tab_max_width = 0x7f060010;
    abc_cascading_menus_min_smallest_width = 0x7f06001c;
    abc_config_prefDialogWidth = 0x7f06001d;
    abc_dropdownitem_icon_width = 0x7f06002f;
    abc_dropdownitem_text_padding_left = 0x7f060030;
    abc_search_view_preferred_height = 0x7f06003c;
    abc_search_view_preferred_width = 0x7f06003d;
    // Nothing inside the block reads these fields, so reordering the assignments changes no
    // result.
    tooltip_precise_anchor_extra_offset = 0x7f060146;
    tooltip_precise_anchor_threshold = 0x7f060147;
    tooltip_y_offset_non_touch = 0x7f060149;
    tooltip_y_offset_touch = 0x7f06014a;
  }
}
