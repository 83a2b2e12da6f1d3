/*
 * Holds named int identifiers for text entries, laid out like the drawable table. Most fields are
 * initialized static final ints that the compiler inlines into callers, and three are blank finals
 * set in the static block and read from this class at run time. Values strictly increase in
 * declaration order, the static-block ones included, so each field has its own value.
 */
package app.resid;

public final class StringRes {
    public static final int abc_action_bar_home_description = 2131820544;
    public static final int abc_action_bar_up_description = 2131820545;
    public static final int abc_action_menu_overflow_description = 2131820546;
    public static final int abc_action_mode_done = 2131820547;
    public static final int abc_activity_chooser_view_see_all = 2131820548;
    public static final int abc_activitychooserview_choose_application = 2131820549;
    public static final int abc_capital_off = 2131820550;
    public static final int abc_capital_on = 2131820551;
    public static final int abc_menu_alt_shortcut_label = 2131820552;
    public static final int abc_menu_ctrl_shortcut_label = 2131820553;
    public static final int abc_menu_delete_shortcut_label = 2131820554;
    public static final int abc_menu_enter_shortcut_label = 2131820555;
    public static final int abc_menu_function_shortcut_label = 2131820556;
    public static final int abc_menu_meta_shortcut_label = 2131820557;
    public static final int abc_menu_shift_shortcut_label = 2131820558;
    public static final int abc_menu_space_shortcut_label = 2131820559;
    public static final int abc_menu_sym_shortcut_label = 2131820560;
    public static final int abc_prepend_shortcut_label = 2131820561;
    public static final int abc_search_hint = 2131820562;
    public static final int abc_searchview_description_clear = 2131820563;
    public static final int abc_searchview_description_query = 2131820564;
    public static final int abc_searchview_description_search = 2131820565;
    public static final int abc_searchview_description_submit = 2131820566;
    public static final int abc_searchview_description_voice = 2131820567;
    public static final int abc_shareactionprovider_share_with = 2131820568;
    public static final int abc_shareactionprovider_share_with_application = 2131820569;
    public static final int abc_toolbar_collapse_description = 2131820570;
    /**
     * The abc_ group ends at 2131820570 and this field starts the mr_ group at 2131820814, leaving
     * no field for the values in between.
     */
    public static final int mr_button_content_description = 2131820814;
    public static final int mr_cast_button_connected = 2131820815;
    public static final int mr_cast_button_connecting = 2131820816;
    public static final int mr_cast_button_disconnected = 2131820817;
    public static final int mr_cast_dialog_title_view_placeholder = 2131820818;
    public static final int mr_chooser_searching = 2131820819;
    public static final int mr_chooser_title = 2131820820;
    public static final int mr_controller_album_art = 2131820821;
    public static final int mr_controller_casting_screen = 2131820822;
    public static final int mr_controller_close_description = 2131820823;
    /**
     * This is a blank final, so callers read it from this class at run time instead of getting an
     * inlined copy, and it cannot be a switch case label. Its value, 2131820824, sits between its
     * neighbours 2131820823 and 2131820825.
     */
    public static final int mr_controller_collapse_group;
    public static final int mr_controller_disconnect = 2131820825;
    public static final int mr_controller_expand_group;
    public static final int mr_controller_no_info_available = 2131820827;
    public static final int mr_controller_no_media_selected = 2131820828;
    public static final int mr_controller_pause = 2131820829;
    public static final int mr_controller_play = 2131820830;
    public static final int mr_controller_stop = 2131820831;
    public static final int mr_controller_stop_casting = 2131820832;
    public static final int mr_controller_volume_slider = 2131820833;
    public static final int mr_dialog_device_header = 2131820834;
    public static final int mr_dialog_route_header = 2131820835;
    public static final int mr_system_route_name = 2131820836;
    /**
     * This is the third blank final, set to 2131820837 in the static block, one above
     * mr_system_route_name.
     */
    public static final int mr_user_route_category_name;
    /**
     * The last two fields are not adjacent: 2131820964 and 2131820997 differ by 33.
     */
    public static final int search_menu_title = 2131820964;
    public static final int status_bar_notification_info_overflow = 2131820997;

    static {
        // This block runs once on class initialization and must assign each of the three blank
        // finals exactly once, or the class fails to compile. Reads of the inlined constants above
        // do not trigger it.
        mr_controller_collapse_group = 2131820824;
        mr_controller_expand_group = 2131820826;
        mr_user_route_category_name = 2131820837;
    }
}
