package com.briratec.app.android;

import com.briratec.app.android.datastructures.AgreementLevel;
import com.briratec.app.android.datastructures.UiType;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sonicboomwellness.sonicboom";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sbw";
  public static final String VERSION_NAME = "1.0.710p";
  public static final int VERSION_CODE = 710;
  public static final boolean TOUCH_ENABLED = true;
  public static final boolean FUSION_ENABLED = false;
  public static final boolean PLAY_ENABLED = false;
  public static final boolean BAND_ENABLED = false;
  public static final boolean LITE_ENABLED = false;
  public static final boolean WALGREENS_ENABLED = false;
  public static final boolean TUTORIAL_ENABLED = false;
  public static final boolean EDITABLE_USER_NAME = false;
  public static final boolean BUY_ENABLED = false;
  public static final boolean SHOW_TUTORIAL_MENU_ITEM = false;
  public static final boolean SHOW_PROFILE_MENU_ITEM = true;
  public static final boolean SHOW_RATE_APP_ITEM = true;
  public static final boolean SHOW_FEEDBACK_MENU_ITEM = true;
  public static final boolean SHOW_TIPS_BANNER = false;
  public static final boolean SHOW_SELECT_DEVICE_GRID = false;
  public static final boolean BIO_ENABLED = false;
  public static final AgreementLevel AGREEMENT_LEVEL = AgreementLevel.NONE;
  public static final UiType UI_TYPE = UiType.DEFAULT;
  public static final boolean HIDE_SLEEP_HEADER = true;
  public static final boolean HAS_SNID = false;
  public static final String DEFAULT_VENDOR_NAME = "sbw";
  public static final String DEFAULT_DEVICE_SCREEN = "touch";
  public static final boolean HIDE_DISCLAIMER = false;
  public static final boolean MOBI_FEEDBACK = false;
  public static final String GAE_DEFAULT_SERVER = "https://backend.example";
  public static final String GAE_VERSIONED_SERVER = "https://%d-dot-backend.example";
  public static final String SBW_SERVER = "https://partner.example";
}
