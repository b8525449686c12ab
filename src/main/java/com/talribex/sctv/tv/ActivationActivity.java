/*
 * Runs the device activation screen shown before playback. On start it asks the server for this
 * device's status by MAC address; a 10-second timer shows a disconnect panel if no answer comes,
 * and each failed answer retries 10 seconds later. Depending on the status, it shows phone entry,
 * returns a trial result or shows maintenance. Phone entry requests an OTP, and confirming the OTP
 * logs in and returns an activated result. One number input drives both the phone field and the
 * OTP digits, and it is rewired on each panel switch. Pending callbacks and the OTP timer are
 * cancelled in finishFor and onDestroy.
 */
package com.talribex.sctv.tv;

import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ApiRequests;
import app.channel.AuthManager;
import app.channel.ChannelPlayer;
import app.launcher.ButtonDrawables;
import app.player.AppConfig;
import app.player.AppVersion;
import app.focus.FocusListener;
import app.focus.FocusableView;

import com.talribex.sctv.tv.popup.MessagePopup2;
import com.talribex.sctv.view.BaseEditText;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.TVBaseButton;
import com.talribex.tv.custom.view.TVNumberInput;

public class ActivationActivity extends PopupKeyActivity {
    @Override
    public int layoutId(){
        return AppResources.LayoutIds.activation;
    }
    /**
     * Result codes placed in the result Intent's data URI by finishFor, e.g. KEY_ACTIVATED becomes
     * the URI "2".
     */
    public static final int KEY_TRIAL = 1;
    public static final int KEY_ACTIVATED = 2;

    /**
     * Values of the "status" field in the status response, matched in showContent.
     */
    public static final int ALLOW_ACTIVE = 1;
    public static final int ALLOW_GUEST = 2;
    public static final int DISABLE = 3;
    /**
     * Set from the phone-submit response and sent back with the typed OTP on confirm.
     */
    private String _otpSession = "";
    /**
     * Posted 10 seconds after each status request and removed when any response arrives, so it
     * only runs when the server stays silent that long.
     */
    private Runnable _showDisconnect = new Runnable() {
        @Override
        public void run() {
            showDisconnect();
        }
    };
    /**
     * Re-posted after a failed status response so the request repeats.
     */
    private Runnable _requestMac = new Runnable() {
        @Override
        public void run() {
            doRequestMac();
        }
    };

    /**
     * Debug builds get extra backgrounds. The activate button hides the welcome panel and starts
     * phone entry, and the trial button ends the screen with KEY_TRIAL.
     */
    @Override
    protected void onCreated() {
        if (AppVersion.isDebug) {
            findViewById(AppResources.ViewIds.rootLayout).setBackgroundResource(AppResources.DrawableIds.rootBackground);
            findViewById(AppResources.ViewIds.secondaryLayout).setBackgroundResource(AppResources.DrawableIds.secondaryBackground);
        }
        ((TVBaseButton) findViewById(AppResources.ViewIds.activateButton)).setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(AppResources.ViewIds.welcomePanel).setVisibility(View.GONE);
                findViewById(AppResources.ViewIds.activationPanel).setVisibility(View.VISIBLE);
                showEnterPhone();
            }
        });

        ((TVBaseButton) findViewById(AppResources.ViewIds.trialButton)).setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFor(KEY_TRIAL);
            }
        });

        doRequestMac();
    }

    /**
     * Removes any pending retry first, so a manual retry and a scheduled one do not send two
     * requests.
     */
    private void doRequestMac() {
        ChannelPlayer.getHandler().removeCallbacks(_requestMac);
        showLoading();
        ApiRequests.checkDataStatus(this, TvHelper.getDefaultMac(), new ResponseCallback() {
            @Override
            public void onResponse(boolean isError, int status, ResponseInfo error, JsonObject data) {
                hideLoading();
                ChannelPlayer.getHandler().removeCallbacks(_showDisconnect);
                if (status == 200) {
                    ChannelPlayer.log("checkActive: " + data);
                    showContent(data);
                }
                else {
                    // The disconnect panel may already be showing from the timeout; showDisconnect
                    // just rebinds the same buttons.
                    showDisconnect();
                    // Retry until the server answers
                    ChannelPlayer.getHandler().postDelayed(_requestMac, 10000);
                }
            }
        });

        // Posted after the request is sent; the response callback removes it, which leaves it as a
        // timeout only.
        ChannelPlayer.getHandler().postDelayed(_showDisconnect, 10000);
    }

    /**
     * Any status other than the three known values changes nothing on screen.
     */
    private void showContent(JsonObject jData) {
        int allow = jData.getInt("status");
        if (allow == ALLOW_ACTIVE) {
            showEnterPhone();
            int contentId = AppResources.ViewIds.contentPanel;
            findViewById(contentId).setVisibility(View.VISIBLE);
            findViewById(AppResources.ViewIds.disconnectPanel).setVisibility(View.GONE);
            ((BaseView) findViewById(contentId)).focus();

            // Focus starts on the activate button, with the trial button linked as its next focus
            // target.
            int submitButtonId = AppResources.ViewIds.activateButton;
            ((TVBaseButton) findViewById(submitButtonId)).focus();
            int backButtonId = AppResources.ViewIds.trialButton;
            ((TVBaseButton) findViewById(backButtonId)).unfocus();
            ((TVBaseButton) findViewById(submitButtonId)).setNextFocus((TVBaseButton) findViewById(backButtonId), true);

            ((TextView) findViewById(AppResources.ViewIds.infoText)).setText(jData.getString("info"));

            // A banner is loaded only when the key exists and holds a non-empty string.
            if (jData.has("banner") && jData.getString("banner").length() > 0)
                TvHelper.loadImageCircle(this, (ImageView) findViewById(AppResources.ViewIds.bannerImage), jData.getString("banner"));
        }
        else if (allow == ALLOW_GUEST) {
            finishFor(KEY_TRIAL);
        }
        else if (allow == DISABLE) {
            ChannelPlayer.showMaintenance();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // Back is kept from the superclass handler, so this screen cannot be left with the back
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        else
            return super.onKeyDown(keyCode);
    }

    /**
     * Hides the content panel and shows the disconnect panel. The Wi-Fi button opens the Wi-Fi
     * settings tab, and the retry button runs doRequestMac again. Focus starts on the Wi-Fi
     * button.
     */
    private void showDisconnect() {
        ChannelPlayer.showToast(TvHelper.getStringRes(AppResources.StringIds.connectionError));
        findViewById(AppResources.ViewIds.contentPanel).setVisibility(View.GONE);
        findViewById(AppResources.ViewIds.disconnectPanel).setVisibility(View.VISIBLE);
        int backButtonId = AppResources.ViewIds.wifiSettingButton;
        ((FocusableView) findViewById(backButtonId)).focus();
        ((TVBaseButton) findViewById(backButtonId)).setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.openSetting(SettingActivity.SettingTab.Wifi);
            }
        });
        int cancelButtonId = AppResources.ViewIds.retryButton;
        ((FocusableView) findViewById(cancelButtonId)).unfocus();
        ((TVBaseButton) findViewById(cancelButtonId)).setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRequestMac();
            }
        });

        ((FocusableView) findViewById(backButtonId)).setNextFocus((FocusableView) findViewById(cancelButtonId), true);
    }

    /**
     * Shows the phone panel and gives the shared number input back to phone entry. Clearing its
     * listener stops OTP digit handling, and its target becomes the phone text view.
     */
    private void showEnterPhone() {
        findViewById(AppResources.ViewIds.phonePanel).setVisibility(View.VISIBLE);
        findViewById(AppResources.ViewIds.otpPanel).setVisibility(View.GONE);

        //Phone
        int submitButtonId = AppResources.ViewIds.sendPhoneButton;
        ((BaseView) findViewById(submitButtonId)).unfocus();
        int phoneInputId = AppResources.ViewIds.numberInput;
        ((TVNumberInput) findViewById(phoneInputId)).focus();
        ((TVNumberInput) findViewById(phoneInputId)).setListener(null);
        ((TVNumberInput) findViewById(phoneInputId)).setTarget((TextView) findViewById(AppResources.ViewIds.phoneText));
        ((TVNumberInput) findViewById(phoneInputId)).setNextFocus((TVBaseButton) findViewById(submitButtonId), true);

        ((TVBaseButton) findViewById(submitButtonId)).setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelPlayer.showProgress();
                // The phone number is read from the text view that the number input writes to.
                String phone = ((TextView) findViewById(AppResources.ViewIds.phoneText)).getText().toString();
                ChannelPlayer.log("Send Phone Num " + phone);

                // Stored so the OTP confirm step can read it back as the username.
                TvHelper.savePrefGlobal("username_tv", phone);

                ApiRequests.reportUserRate(ActivationActivity.this, phone, TvHelper.getDefaultMac(), new ResponseCallback() {
                    @Override
                    public void onResponse(boolean isError, int status, ResponseInfo error, JsonObject data) {
                        ChannelPlayer.hideProgress();
                        if (status == 200) {
                            _action = data.getInt("action");
                            _otpSession = data.getString("otpSession");

                            showEnterOtp();

                            // Stores the session value under a key taken from AppConfig.
                            TvHelper.savePrefGlobal("session_tv", data.getString(AppConfig.getConfigLowerA0()));
                            showEnterOtp();

                            // The OTP lifetime defaults to 60 seconds when the response omits
                            // "expire". A value of 60 gives a 60000 ms timer that ticks every
                            // second.
                            int expire = data.optInt("expire", 60);
                            // Cancelling the previous timer keeps one countdown running when the
                            // phone is sent again.
                            if (_otpCountDown != null)
                                _otpCountDown.cancel();
                            _otpCountDown = new CountDownTimer(expire * 1000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    ((BaseTextView) findViewById(AppResources.ViewIds.otpCountdownText)).setText((int) (millisUntilFinished / 1000) + "s " + TvHelper.getStringRes(AppResources.StringIds.otpCountdownSuffix));
                                }

                                @Override
                                public void onFinish() {
                                    // When time runs out, the screen returns to phone entry only
                                    // if the OTP panel is still visible.
                                    if (findViewById(AppResources.ViewIds.otpPanel).getVisibility() == View.VISIBLE)
                                        showEnterPhone();
                                }
                            };
                            _otpCountDown.start();
                        }
                        else {
                            ChannelPlayer.showError(data);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shared with showEnterPhone, finishFor and onDestroy, which cancel it before replacing it or
     * leaving.
     */
    private CountDownTimer _otpCountDown = null;
    /**
     * Action code from the phone-submit response, sent with the OTP.
     */
    private int _action = 0;
    /**
     * Digits typed so far, built up by the number input listener.
     */
    private String _otp = "";
    /**
     * Resets the typed OTP and the four digit boxes, shows the entered phone number and swaps to
     * the OTP panel. It then rewires the number input to fill _otp instead of the phone text.
     */
    public void showEnterOtp() {
        ChannelPlayer.log("showEnterOtp");

        _otp = "";

        ((TVBaseButton) findViewById(AppResources.ViewIds.sendPhoneButton)).unfocus();
        int okID = AppResources.ViewIds.confirmOtpButton;
        ((TVBaseButton) findViewById(okID)).unfocus();
        int backID = AppResources.ViewIds.otpBackButton;
        ((TVBaseButton) findViewById(backID)).unfocus();

        ((TextView) findViewById(AppResources.ViewIds.otpPhoneText)).setText(((TextView) findViewById(AppResources.ViewIds.phoneText)).getText().toString());

        ((BaseEditText) findViewById(AppResources.ViewIds.otpDigit1)).setText("");
        ((BaseEditText) findViewById(AppResources.ViewIds.otpDigit2)).setText("");
        ((BaseEditText) findViewById(AppResources.ViewIds.otpDigit3)).setText("");
        ((BaseEditText) findViewById(AppResources.ViewIds.otpDigit4)).setText("");

        findViewById(AppResources.ViewIds.phonePanel).setVisibility(View.GONE);
        findViewById(AppResources.ViewIds.otpPanel).setVisibility(View.VISIBLE);

        int phoneInputId = AppResources.ViewIds.numberInput;
        findViewById(phoneInputId).setVisibility(View.VISIBLE);

        ((TVBaseButton) findViewById(okID)).setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm requires exactly four digits.
                if (_otp.length() != 4) {
                    ChannelPlayer.showToast(TvHelper.getStringRes(AppResources.StringIds.invalidOtp));
                    return;
                }

                ChannelPlayer.showProgress();
                // Reads the phone number saved when it was submitted, with "" if none is stored.
                String username = TvHelper.getPrefString("username_tv", "");

                ApiRequests.reportOrderBankInfo(ActivationActivity.this, username, TvHelper.getDefaultMac(), _otp, _otpSession, _action, new ResponseCallback() {
                    @Override
                    public void onResponse(boolean isError, int status, ResponseInfo error, JsonObject data) {
                        ChannelPlayer.hideProgress();
                        if (status == 200) {
                            // Marks the device as activated in global prefs before the login data
                            // is processed.
                            TvHelper.savePrefGlobal("activated_mac_tv1", "1");
                            AuthManager.processLogin(data);
                            // The screen finishes first. Any server message is shown one second
                            // later on ScreenScaler.activity rather than on this activity.
                            finishFor(KEY_ACTIVATED);

                            if (data.has("message")) {
                                final String message = data.getString("message");
                                ChannelPlayer.getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessagePopup2 popup = new MessagePopup2(ScreenScaler.activity, message );
                                        popup.showOkButton();
                                        popup.showPopup();
                                    }
                                }, 1000);
                            }
                        }
                        else {
                            ChannelPlayer.showError(data);
                        }
                    }
                });
            }
        });
        ((TVBaseButton) findViewById(backID)).setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEnterPhone();
            }
        });


        ((TVNumberInput) findViewById(phoneInputId)).focus();
        ((TVNumberInput) findViewById(phoneInputId)).setOnClear(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _otp = "";
                ((BaseEditText) findViewById(AppResources.ViewIds.otpDigit1)).setText("");
                ((BaseEditText) findViewById(AppResources.ViewIds.otpDigit2)).setText("");
                ((BaseEditText) findViewById(AppResources.ViewIds.otpDigit3)).setText("");
                ((BaseEditText) findViewById(AppResources.ViewIds.otpDigit4)).setText("");
            }
        });
        ((TVNumberInput) findViewById(phoneInputId)).setListener(new TVNumberInput.NumberInputListener() {
            @Override
            public void onNumberKey(int value) {
                // A negative value deletes the last digit
                if (value >= 0) {
                    // A negative value on an empty OTP does nothing, and digits past six are
                    // dropped.
                    if (_otp.length() < 6)
                        _otp += String.valueOf(value);
                }
                else if (_otp.length() > 0) {
                    _otp = _otp.substring(0, _otp.length() - 1);
                }

                // Once six digits are held, focus moves from the number input to the confirm
                // button.
                if (_otp.length() >= 6) {
                    ((TVNumberInput) findViewById(AppResources.ViewIds.numberInput)).unfocus();
                    ((TVBaseButton) findViewById(AppResources.ViewIds.confirmOtpButton)).focus();
                }

                // The four boxes show the first four characters. For example, "375" fills 3, 7 and
                // 5 and leaves the fourth box empty.
                if (_otp.length() >= 1)
                    ((BaseEditText) findViewById(AppResources.ViewIds.otpDigit1)).setText(_otp.substring(0, 1));
                else
                    ((BaseEditText) findViewById(AppResources.ViewIds.otpDigit1)).setText("");
                if (_otp.length() >= 2)
                    ((BaseEditText) findViewById(AppResources.ViewIds.otpDigit2)).setText(_otp.substring(1, 2));
                else
                    ((BaseEditText) findViewById(AppResources.ViewIds.otpDigit2)).setText("");
                if (_otp.length() >= 3)
                    ((BaseEditText) findViewById(AppResources.ViewIds.otpDigit3)).setText(_otp.substring(2, 3));
                else
                    ((BaseEditText) findViewById(AppResources.ViewIds.otpDigit3)).setText("");
                if (_otp.length() >= 4)
                    ((BaseEditText) findViewById(AppResources.ViewIds.otpDigit4)).setText(_otp.substring(3, 4));
                else
                    ((BaseEditText) findViewById(AppResources.ViewIds.otpDigit4)).setText("");
            }
        });
        ((TVNumberInput) findViewById(phoneInputId)).setTarget(null);

        ((TVNumberInput) findViewById(phoneInputId)).setNextFocus((TVBaseButton) findViewById(okID), true);
        ((TVBaseButton) findViewById(okID)).setNextFocus((TVBaseButton) findViewById(backID), true);

        ((TVBaseButton) findViewById(okID)).setFocusViewListener(new FocusListener() {
            @Override
            public void onFocus() {
                ((TVBaseButton) findViewById(AppResources.ViewIds.confirmOtpButton)).setBackground(ButtonDrawables.tinyGradient());
            }

            @Override
            public void onBlur() {
                ((TVBaseButton) findViewById(AppResources.ViewIds.confirmOtpButton)).setBackgroundResource(AppResources.DrawableIds.buttonBackground);
            }
        });
        ((TVBaseButton) findViewById(backID)).setFocusViewListener(new FocusListener() {
            @Override
            public void onFocus() {
                ((TVBaseButton) findViewById(AppResources.ViewIds.otpBackButton)).setBackground(ButtonDrawables.tinyGradient());
            }

            @Override
            public void onBlur() {
                ((TVBaseButton) findViewById(AppResources.ViewIds.otpBackButton)).setBackgroundResource(AppResources.DrawableIds.buttonBackground);
            }
        });
    }

    /**
     * The code becomes the result URI string, e.g. "1" for trial. The pending retry, the timeout
     * and the OTP timer are cancelled so none of them runs after the screen closes.
     */
    public void finishFor(int code) {
        Intent data = new Intent();
        data.setData(Uri.parse("" + code));
        setResult(RESULT_OK, data);
        ChannelPlayer.getHandler().removeCallbacks(_requestMac);
        ChannelPlayer.getHandler().removeCallbacks(_showDisconnect);
        if (_otpCountDown != null)
            _otpCountDown.cancel();
        finish();
    }

    /**
     * Repeats the cleanup from finishFor for the cases where the activity is destroyed without
     * calling it.
     */
    @Override
    protected void onDestroy() {
        ChannelPlayer.getHandler().removeCallbacks(_requestMac);
        ChannelPlayer.getHandler().removeCallbacks(_showDisconnect);
        if (_otpCountDown != null)
            _otpCountDown.cancel();
        super.onDestroy();
    }
}
