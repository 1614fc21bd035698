package com.mobile.auth.gatewayauth;

/**
 * Stand-in for the one-click phone login SDK's page style; there is no carrier page here, so the
 * values are only kept.
 */
public class AuthUIConfig {
    public static class Builder {
        /**
         * Setters drop their values here; in the SDK they style the login page.
         */
        public Builder setLogBtnText(String text) { return this; }
        public Builder setLogBtnTextColor(int color) { return this; }
        public Builder setLogoHidden(boolean hidden) { return this; }
        public Builder setNavColor(int color) { return this; }
        public Builder setStatusBarColor(int color) { return this; }
        public Builder setNavText(String text) { return this; }
        public Builder setNavTextColor(int color) { return this; }
        public Builder setNumberColor(int color) { return this; }
        public Builder setNumberSize(int size) { return this; }
        public Builder setLogoImgPath(String path) { return this; }

        public AuthUIConfig create() {
            return new AuthUIConfig();
        }
    }
}
