/*
 * Declares the remote configuration entries read through the RemoteConfigField annotation. Each
 * public string field binds one remote key to a local storage key named by spKey and is flagged
 * required. The field's initializer gives its default value.
 */
package com.game.fastfun.config;

import com.android.manager.remoteconf.RemoteConfigField;

public class RemoteConfigFields {
    @RemoteConfigField(key = "gc_ad", spKey = "REMOTE_GC_CONFIG", isRequired = true)
    public String gcConfigField = "gc";

    @RemoteConfigField(key = "gc_sp", spKey = "REMOTE_SPLASH_CONFIG", isRequired = true)
    public String splashConfigField ="splash";

    @RemoteConfigField(key = "gc_home", spKey = "REMOTE_HOME_CONFIG", isRequired = true)
    public String homeConfigField ="home";

    @RemoteConfigField(key = "gc_hot", spKey = "REMOTE_HOT_CONFIG", isRequired = true)
    public String hotConfigField ="hot";

    @RemoteConfigField(key = "gc_setting", spKey = "REMOTE_SETTING_CONFIG", isRequired = true)
    public String settingConfigField ="setting";

    @RemoteConfigField(key = "gc_push", spKey = "REMOTE_PUSH_CONFIG", isRequired = true)
    public String pushConfigField ="push";

    @RemoteConfigField(key = "gc_cat", spKey = "REMOTE_CATEGORY_CONFIG", isRequired = true)
    public String catConfigField ="cat";

    @RemoteConfigField(key = "gc_detail", spKey = "REMOTE_DETAIL_CONFIG", isRequired = true)
    public String detailConfigField ="cat";
}
