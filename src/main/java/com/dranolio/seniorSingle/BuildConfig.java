package com.dranolio.seniorSingle;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dranolio.seniorSingle";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "1.0.20";
  public static final String admob_appOpenAd = "YOUR_ADMOB_APP_OPEN_AD_UNIT_ID";
  public static final String admob_large_banner = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
  public static final String admob_intersticial = "";
  public static final String admob_rewarded_video = "";
  public static final String admob_rewarded_intersticial = "YOUR_ADMOB_REWARDED_INTERSTITIAL_AD_UNIT_ID";
  public static final String admob_banner_adaptative = "";
  public static final String admob_banner_1_main_activity = "YOUR_ADMOB_MAIN_BANNER_AD_UNIT_ID";
  public static final String admob_banner_2_match_activity = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
  public static final String admob_banner_3_buscar_activity = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
  public static final String admob_banner_4_contactos_activity = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
  public static final String admob_banner_5_perfil_checkin_matched = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
}
