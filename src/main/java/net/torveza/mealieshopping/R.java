package net.torveza.mealieshopping;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 2130837508;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground = 2130968582;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131230720;

    public static int ic_launcher_round = 2131230721;
  }

  public static final class plurals {
    private plurals() {}

    public static int widget_items_left = 2131427328;
  }

  public static final class string {
    private string() {}

    public static int action_cancel = 2131296256;

    public static int action_delete = 2131296257;

    public static int action_logout = 2131296258;

    public static int action_refresh = 2131296259;

    public static int app_name = 2131296261;

    public static int cd_add_item = 2131296269;

    public static int cd_switch_list = 2131296270;

    public static int clear_checked = 2131296271;

    public static int clear_checked_confirm = 2131296272;

    public static int clear_checked_message = 2131296273;

    public static int clear_checked_title = 2131296274;

    public static int delete_item_message = 2131296279;

    public static int delete_item_title = 2131296280;

    public static int error_invalid_url = 2131296282;

    public static int error_missing_token = 2131296283;

    public static int error_network = 2131296284;

    public static int error_server = 2131296285;

    public static int error_unauthorized = 2131296286;

    public static int error_unknown = 2131296287;

    public static int login_button = 2131296290;

    public static int login_subtitle = 2131296291;

    public static int login_title = 2131296292;

    public static int login_token_label = 2131296293;

    public static int login_token_placeholder = 2131296294;

    public static int login_url_label = 2131296295;

    public static int login_url_placeholder = 2131296296;

    public static int main_add_failed = 2131296353;

    public static int main_add_placeholder = 2131296354;

    public static int main_clear_failed = 2131296355;

    public static int main_delete_failed = 2131296356;

    public static int main_empty = 2131296357;

    public static int main_error = 2131296358;

    public static int main_no_lists = 2131296359;

    public static int main_refresh_failed = 2131296360;

    public static int main_retry = 2131296361;

    public static int main_update_failed = 2131296362;

    public static int sync_error_auth = 2131296363;

    public static int widget_empty = 2131296364;

    public static int widget_item_row = 2131296365;

    public static int widget_logged_out = 2131296366;

    public static int widget_no_lists = 2131296367;

    public static int widget_not_synced = 2131296368;

    public static int widget_overflow_more = 2131296369;

    public static int widget_title_fallback = 2131296370;
  }

  public static final class style {
    private style() {}

    public static int Theme_MealieShopping = 2131361800;
  }

  public static final class xml {
    private xml() {}

    public static int shopping_list_widget_info = 2131492864;
  }
}
