package com.valbevan.vssmobile.home.devices.decicesetting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.valbevan.vssmobile.common.AppContext;

/**
 * The advanced page of DeviceSettingActivity, saved in settings mode 1. It registers itself in
 * AppContext like BasicConfig. It has no field of its own, so its save stores the device being
 * edited through the basic page.
 */
public class AdvancedConfig extends FrameLayout {

  public AdvancedConfig(Context context, AttributeSet set) {
    super(context, set);
    AppContext.getInstance().setAdvancedConfig(this);
  }

  public void save() {
    AppContext.getInstance().getBasicConfig().save();
  }
}
