/*
 * Gathers the resource ids one activation screen uses into four nested holders, for drawables,
 * layouts, strings and views, each field holding the value of the generated R entry it names.
 * Nothing here is computed, and each field reads R by name, so renaming a resource means changing
 * its line here as well.
 */
package com.talribex.sctv.tv;

import com.velrilio.activity.R;

/** The resource ids this screen uses, by the names its code gives them, mapped onto the generated com.velrilio.activity.R. */
public class AppResources {
    /** Drawable ids. */
    public static class DrawableIds {
        /**
         * Three background drawables: button, root and secondary. Only their ids are held here,
         * not the drawables themselves.
         */
        public static final int buttonBackground = R.drawable.button_background;
        public static final int rootBackground = R.drawable.root_background;
        public static final int secondaryBackground = R.drawable.secondary_background;
    }

    /** Layout ids. */
    public static class LayoutIds {
        /**
         * The only layout id held here.
         */
        public static final int activation = R.layout.activation;
    }

    /** String ids. */
    public static class StringIds {
        /**
         * Points at the same R.string.connectionError entry as bc.StringIds.connectionError, so
         * both names give one id.
         */
        public static final int connectionError = R.string.connectionError;
        public static final int invalidOtp = R.string.invalidOtp;
        public static final int otpCountdownSuffix = R.string.otpCountdownSuffix;
    }

    /** View ids. */
    public static class ViewIds {
        /**
         * View ids map one to one onto R.id names and are sorted by name, not grouped by panel.
         */
        public static final int activateButton = R.id.activateButton;
        public static final int activationPanel = R.id.activationPanel;
        public static final int bannerImage = R.id.bannerImage;
        public static final int confirmOtpButton = R.id.confirmOtpButton;
        public static final int contentPanel = R.id.contentPanel;
        public static final int disconnectPanel = R.id.disconnectPanel;
        public static final int infoText = R.id.infoText;
        public static final int numberInput = R.id.numberInput;
        public static final int otpBackButton = R.id.otpBackButton;
        public static final int otpCountdownText = R.id.otpCountdownText;
        /**
         * otpDigit1 to otpDigit4 are four separate ids, one field each; a fifth digit field would
         * need its own entry here.
         */
        public static final int otpDigit1 = R.id.otpDigit1;
        public static final int otpDigit2 = R.id.otpDigit2;
        public static final int otpDigit3 = R.id.otpDigit3;
        public static final int otpDigit4 = R.id.otpDigit4;
        public static final int otpPanel = R.id.otpPanel;
        public static final int otpPhoneText = R.id.otpPhoneText;
        public static final int phonePanel = R.id.phonePanel;
        public static final int phoneText = R.id.phoneText;
        public static final int retryButton = R.id.retryButton;
        public static final int rootLayout = R.id.rootLayout;
        public static final int secondaryLayout = R.id.secondaryLayout;
        public static final int sendPhoneButton = R.id.sendPhoneButton;
        public static final int trialButton = R.id.trialButton;
        public static final int welcomePanel = R.id.welcomePanel;
        public static final int wifiSettingButton = R.id.wifiSettingButton;
    }
}
