/*
 * Shadows ContextImpl so that Robolectric's service intent check runs only when the app targets
 * SDK 21 or higher. Below that target, every service intent, implicit ones included, passes
 * without the check.
 */
package com.oppo.secure;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/** Android allows implicit service intents below target 21; Robolectric refuses them always. */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class LegacyServiceIntentShadow extends ShadowContextImpl {
    @Implementation
    @Override
    protected void validateServiceIntent(Intent service) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
            super.validateServiceIntent(service);
        }
    }
}
