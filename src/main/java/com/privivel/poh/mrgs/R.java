package com.privivel.poh.mrgs;

public final class R
{
  public static final class drawable
  {
    public static final int close_button_background = 2130837588;
    public static final int close_button_bg_normal = 2130837589;
    public static final int close_button_bg_pressed = 2130837590;
    public static final int close_button_bg_selected = 2130837591;
    public static final int ic_banner_close = 2130837639;
    public static final int ic_banner_sound_off = 2130837640;
    public static final int ic_banner_sound_on = 2130837641;
    public static final int ic_launcher = 2130837643;
  }
  
  public static final class string
  {
    public static final int app_name = 2131099717;
  }
  
  public static final class style
  {
    public static final int AppBaseTheme = 2131230885;
    public static final int AppTheme = 2131230886;
  }
}
