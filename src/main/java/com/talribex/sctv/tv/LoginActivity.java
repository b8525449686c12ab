/*
 * Runs the TV sign-in screen. At launch it either forwards at once to home or deep-linked content,
 * or, for a quick login or quick password change, shows a panel with a QR code, phone-number
 * entry, password entry, OTP entry and new-password entry. The integer _cAction holds the current
 * step and decides what the shared buttons send, while sendMode, isResendSms, isDisable and
 * timeOutOtp decide how the OTP buttons behave. A typed phone number goes through checkIfActive2
 * to processLoginAction, each OTP-request reply passes through showCountDownTimeOtp and then
 * showEnterOtp, and a typed code is checked in processOtpResponse. A QR sign-in arrives as a
 * socket package and is finished by loginByQR. Each successful sign-in calls
 * AuthManager.processLogin and then startHome, and the screen's CountDownTimers and the home retry
 * are cancelled on back, stop or destroy.
 */
package com.talribex.sctv.tv;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.ActionCallback;
import app.api.AppConfig;
import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.AnalyticsTracker;
import app.channel.ApiRequests;
import app.channel.AuthManager;
import app.channel.Callback;
import app.channel.ChannelPlayer;
import app.channel.CodecList;
import app.channel.SocketManager;
import app.focus.FocusListener;
import app.focus.FocusableView;
import app.launcher.ButtonDrawables;
import app.player.AppVersion;
import app.res.R;
import app.res.StringIds;

import com.talribex.application.TVApplication;
import com.talribex.sctv.tv.popup.ConfirmPopup2;
import com.talribex.sctv.tv.popup.MessagePopup2;
import com.talribex.sctv.view.BaseEditText;
import com.talribex.sctv.view.BaseImageView;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.BackgroundView;
import com.talribex.tv.custom.view.SplashLogo;
import com.talribex.tv.custom.view.TVBaseButton;
import com.talribex.tv.custom.view.TVBaseEditText;
import com.talribex.tv.custom.view.TVNumberInput;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers as a socket package listener, so a QR scan done elsewhere can finish sign-in here. The
 * listener is added in onCreated and removed in onDestroy, and the whole flow runs on callbacks
 * that change the shared fields below.
 */
public class LoginActivity extends PopupKeyActivity implements SocketManager.PackageListener {

    /**
     * Step codes kept in _cAction. The password and OTP buttons read this value on every click, so
     * changing it changes what the next click sends. showEnterPhone resets it to AC_LOGIN.
     */
    private static final int AC_LOGIN_ENTER = 0;
    private static final int AC_LOGIN_PASSWORD = 1;
    private static final int AC_LOGIN_REGISTER = 2;
    private static final int AC_LOGIN_NEWPASS = 3;
    private static final int AC_LOGIN_BY_OTP = 4;
    private static final int AC_CHANGE_PASS_1 = 5;
    private static final int AC_CHANGE_PASS_2 = 6;
    private static final int AC_CHANGE_PASS_OTP = 7;
    private static final int AC_LOGIN = 8;
    private static final int AC_CHANGE_PASS_2_BY_PASS_OLD = 9;
    private static final int AC_LOGIN_FINISH = 10;
    private static final int AC_RESET_PASS = 11;
    /**
     * Purpose codes passed to checkSignatureAction when asking for an OTP. actionOtpCahe keeps the
     * last one so that a resend from the OTP panel asks for the same purpose.
     */
    private static final String OTP_REGISTER = "1";
    private static final String OTP_LINK_AUTH = "2";
    private static final String OTP_RESET_PASS = "3";
    private static final String OTP_CHANGE_PASS = "4";
    private static final String OTP_LOGIN = "5";
    /**
     * Keypad for the password panels. showEnterPassword and showChangePassword point it at
     * edtPass2's EditText.
     */
    private TVNumberInput tvNumberPass;
    private TextView tvRemainPass;
    /**
     * Values of the isExist field in the checkIfActive2 reply, as read by processLoginAction.
     */
    private static final int EXIST = 1;
    private static final int NOT_EXIST = 0;
    /**
     * Four one-digit boxes that show otpInput. The keypad listener in showEnterOtp fills them, and
     * it clears them on each showEnterOtp call and on the keypad's clear action.
     */
    private BaseEditText edtOpt1, edtOpt2, edtOpt3, edtOpt4;
    private BaseTextView titleOtp, btvTitlePhone, btvRemainOtp;
    private TVBaseButton btnOTPConfirm, btnOTPResend, btnEnterPhone, btnLogin, btnLoginNumberPhone, btnOtpConfirmZalo, btnEnterPass, btnForgotPass, btnNewPass, btnBackNewPass, btnCancel;
    private TVBaseEditText edtPass2;
    private TVNumberInput tvNumberPhone;
    /**
     * Delivery channel of the current OTP, copied from the sendMode field of each OTP-request
     * reply. It is set to empty before a fresh request. The values "zalo" and "sms" pick the OTP
     * layout in showEnterOtp and decide whether the second confirm button is shown.
     */
    private String sendMode = ""; // zalo or sms
    /**
     * Current step. It starts as AC_LOGIN, so a password typed right after phone entry is sent as
     * a login.
     */
    private int _cAction = AC_LOGIN;
    /**
     * Launch flags from the intent extras quickLogin and quickChangePass. quickLogin makes
     * startHome return a result instead of opening home, and quickChangePass makes back and cancel
     * finish the activity.
     */
    private boolean _isQuickLogin = false;
    private boolean _isQuickChangePass = false;
    /**
     * Time window for typing the new password after an OTP is accepted. It is started in
     * processOtpResponse, and its onFinish calls onBack.
     */
    private CountDownTimer _passCountDown = null;
    private BaseImageView bimgQR;
    private BaseView btvContOtp;
    /**
     * Copy of the isDisabled field of the last OTP-request reply, set to 1 after a 4012 or 4014
     * verify error and reset to -1 before each new request. When it is 1, showEnterOtp locks the
     * confirm buttons and moves focus to the back button.
     */
    private int isDisable = -1;
    /**
     * Expiry timer for the QR code shown by showLogin. It is replaced on each fetch and cancelled
     * in onDestroy.
     */
    private CountDownTimer remainCountDownQR = null;
    /**
     * Deep-link type from the intent. startHome handles 1, 2, 4 and 10, and onCreated handles
     * 1001. -1 means none.
     */
    private int _contentType = -1;
    private String _contentId = "";
    private String _catalogId = "";
    /**
     * Ticket id and code from the last QR socket package. They are sent back by reportEvent in
     * loginByQR.
     */
    private String flId = "", flCode = "";
    private boolean showEnterOTPZalo = false;
    /**
     * Id of the current OTP. An OTP-request reply sets it, and so does a successful verify reply.
     * It goes into requestOTP and into the password and login calls that follow.
     */
    private String otpId = "";
    /**
     * Current password, kept once checkOTPLogin reports it valid. postOrder sends it along with
     * the new one.
     */
    private String passOld = "";
    /**
     * Extra passed to showMovieDetail for deep-link type 2. A null value is replaced by an empty
     * string.
     */
    private String contextString = "";
    private String _extraData = "";
    private int episode = 0;
    /**
     * Seconds in the new-password window, from expireTime in the verify reply. It is -1 when the
     * reply has none.
     */
    private long _passwordRemainTime = 0;
    /**
     * Seconds until the OTP expires, from expireTime. The value is only overwritten when a reply
     * has the field, so a reply without it reuses the previous value.
     */
    private long _otpRemainTime = 0;
    private long qrRemainTime = 0;
    /**
     * Whether startHome must still load the home screen after handling a deep link.
     */
    private boolean needHome = true;
    private CountDownTimer _otpCountDown = null;
    /**
     * Digits typed on the OTP panel. It is capped at 4 by the keypad listener and reset by
     * showEnterOtp.
     */
    private String otpInput = "";
    /**
     * Set after the first checkActive result, so sendPhoneNum runs that check at most once per
     * activity instance.
     */
    private boolean MAC_CHEKED = false;
    /**
     * True while the QR panel is the one the user chose. The QR expiry timer refreshes the code
     * only while this holds.
     */
    private boolean isInShowLogin = false;
    /**
     * Wait before the SMS fallback unlocks in "zalo" mode. Its onFinish calls showActiveSendSms.
     */
    private CountDownTimer otpModeTimeCountDown = null;
    /**
     * Pending home retry posted by doRequestHome. It is kept so that onDestroy can remove it from
     * the handler.
     */
    private Runnable homeRetry = null;

    /**
     * Reads the launch extras and picks the first screen. It runs at the end of onCreated because
     * the quick change-password path uses view fields bound there.
     */
    private void doCreate() {
        ((TVApplication) getApplication()).checkAllActivity();
        AppConfig.loadConfig(this);
        try {
            // Each extra is read in its own try, so a failure in one leaves the other fields at
            // their defaults.
            _isQuickLogin = getIntent().getBooleanExtra("quickLogin", false);
        } catch (Exception ex) {

        }
        try {
            _isQuickChangePass = getIntent().getBooleanExtra("quickChangePass", false);
        } catch (Exception ex) {

        }
        // A quick password change ignores the content extras. It shows the phone layout titled
        // with the saved username and opens the new-password panel in step AC_CHANGE_PASS_1, where
        // the first entry is the current password, checked through checkOTPLogin.
        if (_isQuickChangePass) {
            showAll();
            showLoginByNumber();
            // _cAction must be set before showChangePassword, which reads it to pick the title and
            // to hide the remaining-time label.
            _cAction = AC_CHANGE_PASS_1;
            btvTitlePhone.setText(TvHelper.getPrefString("username_tv", ""));
            showChangePassword();
            return;
        }
        try {
            // getIntExtra returns the default when "type" was stored under another type. The block
            // below then parses the String form instead.
            _contentType = getIntent().getIntExtra("type", -1);
            _contentId = getIntent().getStringExtra("id");
            contextString = getIntent().getStringExtra("contextString");
        } catch (Exception e) {
        }
        // Fallback for a String "type": "2" becomes 2. A missing or non-numeric value throws
        // inside the try and leaves -1. The episode extra is read only in this branch, so an
        // int-typed launch keeps episode 0.
        if (_contentType == -1) {
            try {
                _contentType = Integer.parseInt(getIntent().getStringExtra("type"));
                _contentId = getIntent().getStringExtra("id");
                contextString = getIntent().getStringExtra("contextString");
                episode = getIntent().getIntExtra("episode", 0);
            } catch (Exception e) {
            }
        }
        try {
            // catalogId is passed on unchanged to the home activity by doRequestHome.
            _catalogId = getIntent().getStringExtra("catalogId");
        } catch (Exception e) {
        }
        // Quick login opens the QR panel at once. Otherwise the splash goes on as the saved
        // account or as a guest, to the deep-link content or home.
        if (_isQuickLogin) {
            // Quick login opens on the QR panel, and a later successful sign-in returns a result
            // through startHome instead of opening home.
            ChannelPlayer.log("_contentId: " + _contentId);
            showAll();
            showLogin();
        } else {
            // A normal launch skips every login panel. startHome opens the deep-link item or
            // requests the home data directly.
            startHome();
        }
    }

    public boolean isQuickLogin() {
        return _isQuickLogin;
    }

    /**
     * Loads the home categories and opens the home activity with the raw reply as homeData, then
     * finishes. Any non-200 reply schedules this same method again after 5 seconds, so it keeps
     * retrying until a request succeeds or onDestroy removes the pending Runnable.
     */
    private void doRequestHome() {
        showLoading(false);
        ChannelPlayer.log("home_launch: ok1");
        ApiRequests.getCategories(LoginActivity.this, true, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, int ec, ResponseInfo info, JsonObject result) {

                ChannelPlayer.log("home_launch: " + result);
                if (ec == 200) {
                    // Class index 5 is the same target the voice launch in onCreated uses. The
                    // content extras let it receive the deep-link fields read in doCreate.
                    Intent intent = new Intent(LoginActivity.this, ChannelPlayer.activityClass(5));
                    intent.putExtra("homeData", result.toString());
                    intent.putExtra("contentType", _contentType);
                    intent.putExtra("contentId", _contentId);
                    intent.putExtra("catalogId", _catalogId);
                    startActivity(intent);
                    finish();
                } else {
                    // The Runnable is stored before posting so that onDestroy can remove the
                    // latest pending retry.
                    homeRetry = new Runnable() {
                        @Override
                        public void run() {
                            doRequestHome();
                        }
                    };
                    ChannelPlayer.getHandler().postDelayed(homeRetry, 5000);

                }
            }
        });
    }
    /**
     * Public entry point for password checks. It delegates to checkOwnPassword with the same step
     * code.
     */
    public static boolean checkPassword(String pass, int _cAction) {
        return checkOwnPassword(pass, _cAction);
    }

    /**
     * Returns false and shows a toast when the password does not fit the step. An empty password
     * is rejected for the login, change and register steps listed below, and any other step lets
     * it through. A non-empty password is format-checked only on steps that set a new password.
     */
    public static boolean checkOwnPassword(String pass, int _cAction) {
        // Empty input is rejected with a toast. The wording depends on whether the current
        // password (AC_CHANGE_PASS_1, AC_LOGIN) or a new one is being asked for.
        if (pass.length() == 0) {
            if (_cAction == AC_CHANGE_PASS_1 || _cAction == AC_LOGIN) {
                ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.enter_password));
                return false;
            } else if (_cAction == AC_CHANGE_PASS_2 || _cAction == AC_CHANGE_PASS_2_BY_PASS_OLD
                    || _cAction == AC_RESET_PASS || _cAction == AC_LOGIN_REGISTER) {
                ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.new_password_empty));
                return false;
            }
        } else if (_cAction != AC_CHANGE_PASS_1 && _cAction != AC_LOGIN) {
            boolean correct;
            // The pattern and its failure text come from preferences, with a string resource as
            // the fallback text. find() accepts a match anywhere in the input, so the pattern
            // "[0-9]" accepts "abc1" unless it is anchored with ^ and $.
            String regex = TvHelper.getPrefString("KEY_REGEX_PASS", "");
            String mess = TvHelper.getPrefString("KEY_REGEX_PASS_FAIL_MESS", TvHelper.getStringRes(StringIds.password_invalid_format));
            if (regex.length() > 0) {
                try {
                    Pattern p = Pattern.compile(regex, Pattern.UNICODE_CASE);
                    Matcher m = p.matcher(pass);
                    correct = m.find();
                    if (!correct) {
                        ChannelPlayer.log("checkOwnPassword: true \n" + regex);
                        ChannelPlayer.showToast(mess);
                        return false;
                    } else {
                        ChannelPlayer.log("checkOwnPassword: false\n" + regex);
                    }
                } catch (Exception ex) {
                    ChannelPlayer.log("checkOwnPassword " + ex.getMessage());
                }
            } else {
                // With no configured pattern, only ASCII letters and digits pass. "ab12" is
                // accepted, while "ab 12" is rejected at the space with the alphanumeric toast.
                ChannelPlayer.log("checkOwnPassword: else");
                char[] arr = pass.toCharArray();
                for (int i = 0; i < pass.length(); i++) {
                    if (!(isLetter(arr[i]) || isNumeric(arr[i]))) {
                        ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.password_alphanumeric_only));
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Validates the typed phone number or username before sendPhoneNum contacts the server. Empty
     * input fails with a toast. Otherwise, the KEY_REGEX_USERNAME pattern from preferences must
     * match somewhere in the input through find(), and an empty pattern accepts any non-empty
     * name.
     */
    public static boolean checkUserNameEnter(String phoneNum) {
        if (phoneNum.length() == 0) {
            ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.username_empty));
            ChannelPlayer.log("checkUserNameEnter: " + TvHelper.getStringRes(StringIds.username_empty));
            return false;
        } else {
            String regex = TvHelper.getPrefString("KEY_REGEX_USERNAME", "");
            ChannelPlayer.log("checkUserNameEnter: " + regex);
            String mess = TvHelper.getPrefString("KEY_REGEX_USER_NAME_FAIL_MESS", TvHelper.getStringRes(StringIds.username_invalid_format));
            boolean correct = true;
            if (regex.length() > 0) {
                Pattern p = Pattern.compile(regex, Pattern.UNICODE_CASE);
                Matcher m = p.matcher(phoneNum);
                correct = m.find();
                if (!correct) {
                    ChannelPlayer.showToast(mess);
                    ChannelPlayer.log("checkUserNameEnter: " + mess);
                    return false;
                }
            }
            ChannelPlayer.log("checkUserNameEnter: pass" );
        }
        return true;
    }

    /**
     * Uppercases first so both cases match one range. Letters outside A–Z, such as 'é' (which
     * becomes 'É'), are rejected.
     */
    private static boolean isLetter(char c) {
        c = Character.toUpperCase(c);
        return (c >= 'A' && c <= 'Z');
    }

    private static boolean isNumeric(char c) {
        return (c >= '0' && c <= '9');
    }

    @Override
    public boolean canRequestPopup() {
        return false;
    }

    @Override
    public boolean canShowPopup() {
        return false;
    }

    /**
     * Handles the back key for the panels of this screen. It returns true when it changed the
     * screen or finished the activity, and false so that onKeyDown passes the key to the
     * superclass.
     */
    private boolean onBack() {
        ChannelPlayer.log("tokenonBack");
        // The OTP, password and QR-retry timers are cancelled first, so none of them can later
        // fire onFinish over the screen chosen below.
        if (_otpCountDown != null) {
            _otpCountDown.cancel();
        }
        if (_passCountDown != null) {
            _passCountDown.cancel();
        }
        if (countDownTimeOut != null) {
            countDownTimeOut.cancel();
        }
        // A quick password change has nothing to go back to, so back closes the activity.
        if (_isQuickChangePass) {
            finish();
            return true;
        }
        // BtnLoginQR is visible only after showAll. From the OTP or password panel, back returns
        // to phone entry.
        if (findViewById(R.id.BtnLoginQR).getVisibility() == View.VISIBLE) {
            if (findViewById(R.id.CLEnterOtp).getVisibility() == View.VISIBLE || findViewById(R.id.CLPassword).getVisibility() == View.VISIBLE) {
                showEnterPhone();
                return true;
            }
        }


        // When the account layout is hidden (phone-entry layout showing), back returns to the QR
        // layout. On the QR layout itself the method returns false.
        if (findViewById(R.id.btvLayoutAcc).getVisibility() != View.VISIBLE) {
            showLogin();
            return true;
        }
        return false;
    }

    /**
     * Binds the views, handles a voice launch, styles the password field, and only then calls
     * doCreate, which relies on the bound fields. The socket listener is registered first so a QR
     * package can be handled from the start.
     */
    @Override
    protected void onCreated() {
        SocketManager.getInstance().addPackageListener(this);
        // Preferences are loaded before any getPrefString call in this class.
        TvHelper.loadPrefs(getApplicationContext());
        // In debug builds, the login background image and a header text colour are applied.
        if (AppVersion.isDebug) {
            findViewById(R.id.ContImg).setBackgroundResource(R.drawable.login_background);
            ((BaseImageView) findViewById(R.id.imgTitle)).setImageResource(R.drawable.login_background);
            ((BaseTextView) findViewById(R.id.btvLoginHeader)).setTextColor(Color.parseColor(ButtonDrawables.primaryColorHex()));
        }
        titleOtp = findViewById(R.id.btvOtpTittle);
        btvContOtp = findViewById(R.id.btvContOtp);
        edtPass2 = findViewById(R.id.edtPass2);
        tvRemainPass = findViewById(R.id.tvRemainPass);
        btnEnterPhone = findViewById(R.id.btnEnterPhone);
        btnOTPConfirm = findViewById(R.id.btnOTPConfirm);
        btnOtpConfirmZalo = findViewById(R.id.btnOtpConfirmZalo);
        btnOTPResend = findViewById(R.id.btnOTPResend);
        tvNumberPass = findViewById(R.id.tvNumberPass);
        tvNumberPhone = findViewById(R.id.tvNumberPhone);
        btnLogin = findViewById(R.id.BtnLogin);
        // The QR button uses the gradient background. The other buttons switch between the two
        // flat backgrounds through their focus listeners.
        btnLogin.setBackground(ButtonDrawables.tinyGradient());
        bimgQR = findViewById(R.id.qr_code_image);
        btvTitlePhone = findViewById(R.id.btvTitlePhone);
        edtOpt1 = findViewById(R.id.edtOpt1);
        edtOpt2 = findViewById(R.id.edtOpt2);
        edtOpt3 = findViewById(R.id.edtOpt3);
        edtOpt4 = findViewById(R.id.edtOpt4);
        btvRemainOtp = findViewById(R.id.btvRemainOtp);

        btnEnterPass = findViewById(R.id.btnEnterPass);
        btnForgotPass = findViewById(R.id.btnForgotPass);
        btnCancel = findViewById(R.id.btnCancel);
        btnNewPass = findViewById(R.id.btnNewPass);
        btnBackNewPass = findViewById(R.id.btnBackNewPass);
        btnLoginNumberPhone = findViewById(R.id.BtnLoginNumberPhone);
        btnLoginNumberPhone.setBackground(ButtonDrawables.primaryButtonFlat());
        // In debug builds, the phone-number button is hidden but still laid out.
        if (AppVersion.isDebug) {
            btnLoginNumberPhone.setVisibility(View.INVISIBLE);
        }
        BackgroundView bkg = findViewById(R.id.backgroundView);
        bkg.loadBackground();

        // type is read here as well as in doCreate because the voice check below must run before
        // doCreate.
        try {
            _contentType = getIntent().getIntExtra("type", -1);
        } catch (Exception e) {
        }
        try {
            _extraData = getIntent().getStringExtra("extraData");
        } catch (Exception e) {
        }
        // Type 1001 with non-empty extraData forwards the text as voiceFromOutside and finishes
        // before the password field or doCreate are set up.
        if (_contentType == 1001 && _extraData != null && _extraData.length() > 0) {
            Intent intent = new Intent(this, ChannelPlayer.activityClass(5));
            intent.putExtra("voiceFromOutside", _extraData);
            startActivity(intent);
            finish();
            return;
        }
        // A text password input type and the password transformation mask what is typed into
        // edtPass2.
        edtPass2.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edtPass2.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
        edtPass2.setTextSize(ScreenScaler.scaleSize(35));
        edtPass2.getEditText().setTextColor(Color.WHITE);
        edtPass2.setHint(TvHelper.getStringRes(StringIds.password_hint));
        edtPass2.setHintTextColor(0x99FFFFFF);
        // The keypad's extra key moves focus from the keypad to the text field. Its number
        // callback does nothing here.
        tvNumberPass.setListener(new TVNumberInput.NumberInputListener() {

            @Override
            public void onExtraKey() {
                edtPass2.onGainFocus();
                tvNumberPass.onLoseFocus();
            }

            @Override
            public void onNumberKey(int num) {

            }
        });
        doCreate();
    }

    /**
     * Reveals the login panel, wires the QR, phone, phone-submit and OTP buttons, and ends on
     * phone entry. The listeners are set again on each call, which replaces the earlier ones.
     */
    private void showAll() {
        findViewById(R.id.BtnLoginQR).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutLoginPanel).setVisibility(View.VISIBLE);
        // Slide-in of 300 ms over a distance of 50 units scaled for the screen.
        TvHelper.slideView(findViewById(R.id.layoutLoginPanel), 300, 0, ScreenScaler.scaleSize(50));
        findViewById(R.id.layoutLoginContent).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutIntro).setVisibility(View.GONE);
        // The QR button gets initial focus. showEnterPhone at the end of this method then gives
        // focus to the keypad.
        btnLogin.onGainFocus();
        btnLogin.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogin();
            }
        });
        btnLoginNumberPhone.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChannelPlayer.log("checkOnClick: okok");
                showLoginByNumber();
            }
        });
        // Every focus listener in this class follows one pattern: the primary background while
        // focused, and the white overlay otherwise.
        btnLoginNumberPhone.setFocusViewListener(new FocusListener() {
            @Override
            public void onFocusGained() {
                btnLoginNumberPhone.setBackground(ButtonDrawables.primaryButtonFlat());
            }

            @Override
            public void onFocusLost() {
                btnLoginNumberPhone.setBackground(ButtonDrawables.whiteOverlayButton());
            }
        });
        ((TVBaseButton) findViewById(R.id.BtnLoginAccount)).setFocusViewListener(new FocusListener() {
            @Override
            public void onFocusGained() {
                ((TVBaseButton) findViewById(R.id.BtnLoginAccount)).setBackground(ButtonDrawables.primaryButtonFlat());
            }

            @Override
            public void onFocusLost() {
                ((TVBaseButton) findViewById(R.id.BtnLoginAccount)).setBackground(ButtonDrawables.whiteOverlayButton());
            }
        });
        // Submitting the phone number starts the server flow in sendPhoneNum.
        btnEnterPhone.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPhoneNum();
            }
        });
        btnEnterPhone.setFocusViewListener(new FocusListener() {
            @Override
            public void onFocusGained() {
                btnEnterPhone.setBackground(ButtonDrawables.primaryButtonFlat());
            }

            @Override
            public void onFocusLost() {
                btnEnterPhone.setBackground(ButtonDrawables.whiteOverlayButton());
            }
        });
        // The main OTP button has three roles, chosen by isResendSms and timeOutOtp. It does
        // nothing while the SMS fallback is locked, requests a new code by SMS, or verifies the
        // typed code. Verification goes to processOtpResponse, and the step there depends on
        // _cAction.
        btnOTPConfirm.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isResendSms is -1 while the wait before the SMS fallback runs in "zalo" mode, so
                // a click then has no effect.
                if (isResendSms != -1) {
                    // State 2 means the SMS fallback is unlocked. The click asks for a new code by
                    // SMS for the same phone and purpose (phoneCache, actionOtpCahe).
                    if (isResendSms == 2) {
                        sendMode = "sms";
                        ChannelPlayer.showLoading();
                        // A successful resend goes through the same pair of calls as every OTP
                        // request: showCountDownTimeOtp restarts the timers and flags, then
                        // showEnterOtp redraws the panel.
                        ApiRequests.checkSignatureAction(LoginActivity.this, phoneCache, actionOtpCahe, sendMode, (ok, status, resp, reply) -> {
                            reply.toString();
                            ChannelPlayer.hideLoading();
                            if (status == 200) {
                                btnOTPConfirm.setText(TvHelper.getStringRes(StringIds.otp_confirm));
                                JsonObject dataObj = reply.getObject("data");
                                if (dataObj != null) {
                                    sendMode = dataObj.getStringOr("sendMode", "");
                                    showCountDownTimeOtp(dataObj, actionOtpCahe);
                                    showEnterOtp(reply.getStringOr("message", ""));
                                }
                            } else if (reply.has("message")) {
                                ChannelPlayer.showToast(reply.getString("message"));
                            }
                        });
                    } else {
                        // timeOutOtp is 1 after the code expired or the server locked it. In that
                        // case the click resends by SMS instead of verifying.
                        if (timeOutOtp != 1) {
                            if (otpInput.length() == 0) {
                                ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.otp_empty));
                                return;
                            }
                            // Only exactly four digits are sent. "123" is rejected with the length
                            // toast.
                            if (otpInput.length() != 4) {
                                ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.otp_invalid_length));
                                return;
                            }
                            ChannelPlayer.showLoading();
                            // The code is checked against the otpId from the latest OTP-request
                            // reply.
                            ApiRequests.requestOTP(LoginActivity.this, otpInput, otpId, new ResponseCallback() {
                                @Override
                                public void onResponse(boolean success, int code, ResponseInfo info, JsonObject result) {
                                    ChannelPlayer.hideLoading();
                                    processOtpResponse(success, code, info, result);
                                }
                            });
                        } else {
                            sendMode = "sms";
                            ChannelPlayer.showLoading();
                            ApiRequests.checkSignatureAction(LoginActivity.this, phoneCache, actionOtpCahe, sendMode, (ok, status, resp, reply) -> {
                                reply.toString();
                                ChannelPlayer.hideLoading();
                                if (status == 200) {
                                    btnOTPConfirm.setText(TvHelper.getStringRes(StringIds.otp_confirm));
                                    JsonObject dataObj = reply.getObject("data");
                                    if (dataObj != null) {
                                        sendMode = dataObj.getStringOr("sendMode", "");
                                        showCountDownTimeOtp(dataObj, actionOtpCahe);
                                        showEnterOtp(reply.getStringOr("message", ""));
                                    }
                                } else if (reply.has("message")) {
                                    ChannelPlayer.showToast(reply.getString("message"));
                                }
                            });
                        }
                        ChannelPlayer.log("verifyOtp");
                    }
                }
            }
        });
        // The second confirm button forces sendMode to "zalo" before either branch, so an expired
        // code is resent through that channel and verification uses that layout's rules.
        btnOtpConfirmZalo.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMode = "zalo";
                if (timeOutOtp != 1) {
                    if (otpInput.length() == 0) {
                        ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.otp_empty));
                        return;
                    }
                    if (otpInput.length() != 4) {
                        ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.otp_invalid_length));
                        return;
                    }
                    ChannelPlayer.showLoading();
                    ApiRequests.requestOTP(LoginActivity.this, otpInput, otpId, new ResponseCallback() {
                        @Override
                        public void onResponse(boolean success, int code, ResponseInfo info, JsonObject result) {
                            ChannelPlayer.hideLoading();
                            processOtpResponse(success, code, info, result);
                        }
                    });
                } else {
                    // Resend for an expired code. It has no isResendSms gate, unlike the main
                    // button.
                    ChannelPlayer.showLoading();
                    ApiRequests.checkSignatureAction(LoginActivity.this, phoneCache, actionOtpCahe, sendMode, (ok, status, resp, reply) -> {
                        reply.toString();
                        ChannelPlayer.hideLoading();
                        if (status == 200) {
                            btnOtpConfirmZalo.setText(TvHelper.getStringRes(StringIds.otp_confirm));
                            JsonObject dataObj = reply.getObject("data");
                            if (dataObj != null) {
                                sendMode = dataObj.getStringOr("sendMode", "");
                                showCountDownTimeOtp(dataObj, actionOtpCahe);
                                showEnterOtp(reply.getStringOr("message", ""));
                            }
                        } else if (reply.has("message")) {
                            ChannelPlayer.showToast(reply.getString("message"));
                        }
                    });
                }
                ChannelPlayer.log("verifyOtp");
            }
        });
        // The back button on the OTP panel uses the back-key logic. From the OTP panel this
        // returns to phone entry.
        btnOTPResend.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });
        showEnterPhone();
    }

    /**
     * Shows the QR layout and fetches a sign-in ticket. The ticket reply supplies the QR image,
     * the spaced-out ticket id and its lifetime. Each call cancels and replaces the QR timer, and
     * that timer calls this method again on expiry.
     */
    private void showLogin() {
        // The flag is set before the request so the expiry timer refreshes the code only if the
        // user is still on this layout.
        isInShowLogin = true;
        findViewById(R.id.editTextContainer).setVisibility(View.GONE);
        findViewById(R.id.btvLayoutPhone).setVisibility(View.GONE);
        findViewById(R.id.btvLayoutAcc).setVisibility(View.VISIBLE);
        btnLogin.onLoseFocus();
        btnLoginNumberPhone.onGainFocus();
        ((BaseTextView) findViewById(R.id.btvQaCode)).setFont(4);
        ((BaseTextView) findViewById(R.id.tvAccOther)).setFont(2);
        ((BaseTextView) findViewById(R.id.btvLoginLabel)).setFont(2);
        ((BaseTextView) findViewById(R.id.btvQuestion)).setFont(4);
        ((BaseTextView) findViewById(R.id.btvTitleLogin)).setFont(4);
        if (AppVersion.isDebug)
            ((BaseTextView) findViewById(R.id.btvTitleLogin)).setText(TvHelper.getStringRes(StringIds.login_title_alt));

        ChannelPlayer.log("fCreateTicket: show login");
        ApiRequests.fetchPopup(ScreenScaler.activity, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, int ec, ResponseInfo info, JsonObject result) {

                ChannelPlayer.log("fCreateTicket: " + ec + result);
                // A successful reply carries the data object. Each of its fields is applied only
                // when present.
                if (ChannelPlayer.isResponseOk(result)) {
                    JsonObject data = result.getObject("data");
                    if (data.has("qrImageUrl")) {
                        String qrImageUrl = data.getString("qrImageUrl");
                        if (bimgQR.getVisibility() != View.VISIBLE)
                            bimgQR.setVisibility(View.VISIBLE);
                        if (findViewById(R.id.tvLoading).getVisibility() == View.VISIBLE)
                            findViewById(R.id.tvLoading).setVisibility(View.INVISIBLE);
                        // The loading label is hidden and the image shown before the QR image URL
                        // is loaded into the circle image.
                        TvHelper.loadImageCircle(ScreenScaler.activity, bimgQR, qrImageUrl);
                    }
                    // replace("", " ") puts a space before each character and one at the end, and
                    // trim drops the outer ones. "AB12" is shown as "A B 1 2".
                    if (data.has("flId")) {
                        String flId = data.getString("flId");
                        ((BaseTextView) findViewById(R.id.btvQaCode)).setText(flId.replace("", " ").trim());
                    }

                    if (data.has("remainingSeconds")) {
                        int remainingSeconds = data.getInt("remainingSeconds");
                        findViewById(R.id.btvTitleQcCode).setVisibility(View.VISIBLE);
                        // A lifetime at or below zero is clamped to 0. The timer then finishes at
                        // once and, while still on this layout, fetches a new code.
                        if (remainingSeconds * 1000 <= 0)
                            remainingSeconds = 0;
                        ((BaseTextView) findViewById(R.id.btvTitleQcCode)).setText(TvHelper.getStringRes(StringIds.qr_expires_in) + " " + remainingSeconds + "s");

                        if (remainCountDownQR != null)
                            remainCountDownQR.cancel();
                        // The label rounds up. With 29,998 ms left it shows (29,998+1,000)/1,000 =
                        // 30 s, not 29 s.
                        remainCountDownQR = new CountDownTimer(remainingSeconds * 1000, 1000) {
                            public void onTick(long millisUntilFinished) {
                                ((BaseTextView) findViewById(R.id.btvTitleQcCode)).setText(TvHelper.getStringRes(StringIds.qr_expires_in) + " " + ((millisUntilFinished + 1000) / 1000) + "s");
                            }

                            // showLoginByNumber clears isInShowLogin, so an expired code does not
                            // pull the user back from phone entry.
                            public void onFinish() {
                                if (isInShowLogin)
                                    showLogin();
                            }
                        };
                        remainCountDownQR.start();
                    }

                } else if (result.getInt("ec") == -1) {
                    ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.network_error));
                    ((BaseTextView) findViewById(R.id.btvTitleQcCode)).setText("");
                    ((BaseTextView) findViewById(R.id.btvQaCode)).setText(TvHelper.getStringRes(StringIds.qr_code_unavailable));
                    if (bimgQR.getVisibility() == View.VISIBLE)
                        bimgQR.setVisibility(View.INVISIBLE);
                    if (findViewById(R.id.tvLoading).getVisibility() != View.VISIBLE)
                        findViewById(R.id.tvLoading).setVisibility(View.VISIBLE);
                    if (countDownTimeOut != null)
                        countDownTimeOut.cancel();
                    countDownTimeOut = new CountDownTimer(15000, 1000) {
                        public void onTick(long millisUntilFinished) {

                        }

                        public void onFinish() {
                            showLogin();
                        }
                    };
                    countDownTimeOut.start();
                } else {
                    // Any other failure is handed to showError, and the screen is left as it is.
                    ChannelPlayer.showError(result);
                    return;
                }
            }
        });
    }

    /**
     * Switches to the phone-number layout and gives focus to the keypad. Clearing isInShowLogin
     * stops the QR timer from reopening the QR layout.
     */
    private void showLoginByNumber() {
        isInShowLogin = false;
        findViewById(R.id.editTextContainer).setVisibility(View.GONE);
        findViewById(R.id.btvLayoutPhone).setVisibility(View.VISIBLE);
        findViewById(R.id.btvLayoutAcc).setVisibility(View.GONE);
        btnLogin.onLoseFocus();
        tvNumberPhone.onGainFocus();
    }

    private void showCountDownQR() {
    }

    /**
     * Timer for the QR fetch retry after a network error. It is cancelled in onBack,
     * showEnterPhone, onStop and onDestroy.
     */
    private CountDownTimer countDownTimeOut = null;

    /**
     * Shows the new-password panel, which also takes the current password in change step 1. The
     * title, hint and what btnNewPass sends all depend on _cAction when it is clicked. The panel's
     * buttons get new listeners on each call, so the latest step always applies.
     */
    private void showChangePassword() {
        // && binds tighter than ||, so the label is hidden in quick change step 1, or in
        // AC_CHANGE_PASS_2_BY_PASS_OLD whether or not this is a quick change.
        if (_isQuickChangePass && _cAction == AC_CHANGE_PASS_1 || _cAction == AC_CHANGE_PASS_2_BY_PASS_OLD) {
            ChannelPlayer.log("showChangePassword: INVISIBLE");
            tvRemainPass.setVisibility(View.INVISIBLE);
        } else {
            tvRemainPass.setVisibility(View.VISIBLE);
        }
        edtPass2.setText("");
        findViewById(R.id.CLEnterPhone).setVisibility(View.GONE);
        findViewById(R.id.CLEnterOtp).setVisibility(View.GONE);
        findViewById(R.id.CLPassword).setVisibility(View.VISIBLE);
        findViewById(R.id.CLEnterPass).setVisibility(View.GONE);
        findViewById(R.id.CLPassNew).setVisibility(View.VISIBLE);
        tvNumberPhone.setVisibility(View.GONE);
        // Focus runs from field to keypad to btnNewPass to btnBackNewPass. The keypad starts
        // focused, with its extra key shown.
        edtPass2.setNextFocus(tvNumberPass, true);
        btnNewPass.setNextFocus(btnBackNewPass, true);
        btnNewPass.setFocusViewListener(new FocusListener() {
            @Override
            public void onFocusGained() {
                btnNewPass.setBackground(ButtonDrawables.primaryButtonFlat());
            }

            @Override
            public void onFocusLost() {
                btnNewPass.setBackground(ButtonDrawables.whiteOverlayButton());
            }
        });
        btnBackNewPass.setFocusViewListener(new FocusListener() {
            @Override
            public void onFocusGained() {
                btnBackNewPass.setBackground(ButtonDrawables.primaryButtonFlat());
            }

            @Override
            public void onFocusLost() {
                btnBackNewPass.setBackground(ButtonDrawables.whiteOverlayButton());
            }
        });
        btnNewPass.onLoseFocus();
        btnBackNewPass.onLoseFocus();
        tvNumberPass.setNextFocus(btnNewPass, true);
        tvNumberPass.onGainFocus();
        tvNumberPass.showExtraKey();
        // Keypad digits are aimed at the EditText inside edtPass2.
        tvNumberPass.setTarget(edtPass2.getEditText());
        edtPass2.setText("");
        edtPass2.setHint(TvHelper.getStringRes(StringIds.password_hint));
        // Title and hint per step. A step not listed here gets the plain password title.
        if (_cAction == AC_LOGIN_REGISTER) {
            ((TextView) findViewById(R.id.txtPasswordTitle)).setText(StringIds.new_password_title);
            edtPass2.setHint(TvHelper.getStringRes(StringIds.enter_password_hint));
        } else if (_cAction == AC_CHANGE_PASS_1) {
            ((TextView) findViewById(R.id.txtPasswordTitle)).setText(StringIds.change_password_title);
        }else if (_cAction == AC_CHANGE_PASS_2) {
            ((TextView) findViewById(R.id.txtPasswordTitle)).setText(StringIds.new_password_title);
            edtPass2.setHint(TvHelper.getStringRes(StringIds.new_password_hint));
        }else if (_cAction == AC_RESET_PASS) {
            ((TextView) findViewById(R.id.txtPasswordTitle)).setText(StringIds.new_password_title);
            edtPass2.setHint(TvHelper.getStringRes(StringIds.new_password_hint));
        } else if (_cAction == AC_CHANGE_PASS_2_BY_PASS_OLD) {
            ((TextView) findViewById(R.id.txtPasswordTitle)).setText(StringIds.change_password_new_title);
            edtPass2.setHint(TvHelper.getStringRes(StringIds.new_password_hint));
        } else {
            ((TextView) findViewById(R.id.txtPasswordTitle)).setText(StringIds.password_title);
        }

        // Reads the field on click and dispatches on _cAction. Each success path stores the
        // password, calls AuthManager.processLogin, shows any message and calls startHome. Change
        // step 1 checks the current password, and a 4006 reply in the reset step starts an OTP
        // login.
        btnNewPass.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pass = edtPass2.getText().toString();
                // After a quick change-password launch phoneCache is still empty, so the saved
                // username fills it.
                if (phoneCache.length() == 0) phoneCache = TvHelper.getPrefString("username_tv", "");
                // The check uses the step at click time. New-password steps get the format rules,
                // and step 1 only the empty check.
                if (!checkOwnPassword(pass, _cAction))
                    return;
                // Step 1 sends the current password to checkOTPLogin. With status 0, an isValid of
                // 0 (or no isValid field) clears the field and shows the message. Any other value
                // stores the password in passOld and reopens this panel in
                // AC_CHANGE_PASS_2_BY_PASS_OLD.
                if (_cAction == AC_CHANGE_PASS_1) {
                    showLoading();
                    ApiRequests.checkOTPLogin(ScreenScaler.activity, pass, new ResponseCallback() {
                        @Override
                        public void onResponse(boolean success, int code, ResponseInfo info, JsonObject obj) {
                            obj.toString();
                            hideLoading();
                            if (code == 200) {
                                if (obj.has("status")) {
                                    int ec = obj.getInt("status");
                                    JsonObject data = obj.getObject("data");
                                    if (ec == 0) {
                                        if (data != null) {
                                            int isValid = 0;
                                            if (data.has("isValid")) {
                                                isValid = data.getInt("isValid");
                                            }
                                            if (isValid == 0) {
                                                edtPass2.setText("");
                                                if (obj.has("message"))
                                                    ChannelPlayer.showToast(obj.getString("message"));
                                            } else {
                                                // _cAction changes before showChangePassword so that
                                                // the reopened panel shows the new-password title
                                                // and hides the remaining-time label.
                                                _cAction = AC_CHANGE_PASS_2_BY_PASS_OLD;
                                                passOld = pass;
                                                showChangePassword();
                                            }
                                        }
                                    } else if (ec == 5000) {
                                        showLoading();
                                        if (obj.has("message")) {

                                            String mess = obj.getString("message");
                                            if (mess.length() <= 0) {
                                                mess = TvHelper.getStringRes(StringIds.otp_sent_sms);
                                            }
                                            ChannelPlayer.showToast(mess);
                                        }
                                        // Both lock flags are cleared before the new request, so
                                        // only the new reply decides whether the confirm buttons
                                        // are locked.
                                        isDisable = -1;
                                        timeOutOtp = -1;
                                        ApiRequests.checkSignatureAction(ScreenScaler.activity, phoneCache, OTP_CHANGE_PASS, sendMode, new ResponseCallback() {
                                            @Override
                                            public void onResponse(boolean success, int code, ResponseInfo info, JsonObject obj) {
                                                hideLoading();
                                                if (code == 200) {
                                                    if (obj.has("status")) {
                                                        int ec = obj.getInt("status");
                                                        if (ec == 0) {
                                                            JsonObject data = obj.getObject("data");
                                                            if (data != null) {
                                                                // AC_CHANGE_PASS_OTP makes processOtpResponse move
                                                                // to AC_CHANGE_PASS_2 once the code is accepted.
                                                                _cAction = AC_CHANGE_PASS_OTP;
                                                                sendMode = data.getStringOr("sendMode", "");
                                                                showCountDownTimeOtp(data, OTP_CHANGE_PASS);
                                                                showEnterOtp(obj.getStringOr("message", ""));
                                                            }
                                                        } else if (obj.has("message")) {
                                                            ChannelPlayer.showToast(obj.getString("message"));
                                                        }

                                                    }
                                                } else  if (obj.has("message")) {
                                                    ChannelPlayer.showToast(obj.getString("message"));
                                                }
                                            }
                                        });
                                    }
                                }
                            } else {
                                ChannelPlayer.showError(obj);
                            }
                        }
                    });

                } else if (_cAction == AC_CHANGE_PASS_2 || _cAction == AC_CHANGE_PASS_2_BY_PASS_OLD) {
                    showLoading();
                    ApiRequests.postOrder(ScreenScaler.activity, TvHelper.getPrefString("username_tv", ""), passOld, otpId, pass, new ResponseCallback() {
                        @Override
                        public void onResponse(boolean success, int code, ResponseInfo info, JsonObject obj) {

                            ChannelPlayer.log("fChangePass: " + obj);
                            hideLoading();

                            if (code == 200) {
                                if (obj.getInt("status") == 0) {
                                    // The password window is stopped first, so its onFinish cannot
                                    // call onBack after the user has moved on.
                                    if (_passCountDown != null)
                                        _passCountDown.cancel();
                                    // Success order, used in every sign-in path here: store the
                                    // password, apply the login reply, toast, open home, then
                                    // reset PlayerActivity's revalidate data.
                                    TvHelper.setPassword(pass);
                                    AuthManager.processLogin(obj);
                                    if (obj.has("message"))
                                        ChannelPlayer.showToast(obj.getString("message"));
                                    startHome();
                                    PlayerActivity.resetRevalidateData();
                                } else {
                                    ChannelPlayer.showError(obj);
                                }
                            } else {
                                ChannelPlayer.showError(obj);
                            }
                        }
                    });
                } else if (_cAction == AC_LOGIN_REGISTER) {
                    showLoading();
                    ApiRequests.getOrderNRefSetTime(ScreenScaler.activity, phoneCache, pass, otpId, new ResponseCallback() {
                        @Override
                        public void onResponse(boolean success, int code, ResponseInfo info, JsonObject obj) {
                            hideLoading();
                            ChannelPlayer.log("fRegister: " + obj);
                            if (code == 200) {
                                if (obj.getInt("status") == 0) {
                                    if (obj.has("data")) {
                                        JsonObject data = obj.getObject("data");
                                        // A user_register analytics event is sent only when the
                                        // reply contains data.userInfo. It carries the display
                                        // name and device fields.
                                        if (data.has("userInfo")) {
                                            JsonObject userInfo = data.getObject("userInfo");
                                            Bundle params = new Bundle();
                                            params.putString("username", userInfo.getString("displayName"));
                                            params.putString("device_id", TvHelper.getAndroidId(ScreenScaler.activity));
                                            params.putString("platform", TvHelper.getPlatform());
                                            params.putString("distributor_id", TvHelper.getDeviceTypeId());
                                            AnalyticsTracker.getInstance().logEventWithParams("user_register", params);
                                        }
                                    }
                                    TvHelper.setPassword(pass);
                                    AuthManager.processLogin(obj);
                                    if (obj.has("message"))
                                        ChannelPlayer.showToast(obj.getString("message"));
                                    startHome();
                                    PlayerActivity.resetRevalidateData();
                                } else {
                                    ChannelPlayer.showError(obj);
                                }
                            } else {
                                ChannelPlayer.showError(obj);
                            }
                        }
                    });

                } else if (_cAction == AC_LOGIN_NEWPASS) {

                    showLoading();
                    ApiRequests.postOrder(ScreenScaler.activity, TvHelper.getPrefString("username_tv", ""), pass, "", "", new ResponseCallback() {
                        @Override
                        public void onResponse(boolean success, int code, ResponseInfo info, JsonObject obj) {
                            ChannelPlayer.log("fChangePass: " + obj);
                            hideLoading();
                            if (code == 200) {
                                if (obj.getInt("status") == 0) {
                                    TvHelper.setPassword(pass);
                                    AuthManager.processLogin(obj);
                                    if (obj.has("message"))
                                        ChannelPlayer.showToast(obj.getString("message"));
                                    startHome();
                                    PlayerActivity.resetRevalidateData();
                                }
                            } else {
                                ChannelPlayer.showError(obj);
                            }
                        }
                    });
                } else if (_cAction == AC_RESET_PASS) {
                    ApiRequests.reportOrderInfo(ScreenScaler.activity, TvHelper.getPrefString("username_tv", ""), "", otpId, pass, new ResponseCallback() {
                        @Override
                        public void onResponse(boolean success, int code, ResponseInfo info, JsonObject obj) {
                            hideLoading();
                            if (code == 200) {
                                if (obj.has("status")) {
                                    if (obj.getInt("status") == 0) {
                                        TvHelper.setPassword(pass);
                                        AuthManager.processLogin(obj);
                                        if (obj.has("message"))
                                            ChannelPlayer.showToast(obj.getString("message"));
                                        startHome();
                                        PlayerActivity.resetRevalidateData();
                                    } else if (obj.getInt("status") == 4006) {
                                        showLoading();
                                        passOtp = pass;
                                        isDisable = -1;
                                        timeOutOtp = -1;
                                        if (obj.has("message"))
                                            ChannelPlayer.showToast(obj.getString("message"));
                                        ApiRequests.checkSignatureAction(ScreenScaler.activity, TvHelper.getPrefString("username_tv", ""), OTP_LOGIN, sendMode, new ResponseCallback() {
                                            @Override
                                            public void onResponse(boolean success, int code, ResponseInfo info, JsonObject obj) {
                                                ChannelPlayer.log("fRequestOTP: " + obj.toString());
                                                hideLoading();
                                                if (code == 200) {
                                                    if (obj.has("status")) {
                                                        int ec = obj.getInt("status");
                                                        if (ec == 0) {

                                                            JsonObject data = obj.getObject("data");
                                                            if (data != null) {
                                                                // Step AC_LOGIN_BY_OTP routes the next verified code
                                                                // to the login call in processOtpResponse.
                                                                _cAction = AC_LOGIN_BY_OTP;
                                                                sendMode = data.getStringOr("sendMode", "");
                                                                showCountDownTimeOtp(data, OTP_LOGIN);
                                                                showEnterOtp(obj.getStringOr("message", ""));
                                                            }
                                                        } else if (obj.has("message")) {
                                                            ChannelPlayer.showToast(obj.getString("message"));
                                                        }

                                                    }
                                                } else {
                                                    if (obj.has("message")) {
                                                        ChannelPlayer.showToast(obj.getString("message"));
                                                    }
                                                }
                                            }
                                        });
                                        ChannelPlayer.showError(obj);
                                    }
                                }
                            } else {
                                ChannelPlayer.showError(obj);
                            }
                        }
                    });
                }

            }
        });
        // Back from the new-password panel closes a quick change session, and otherwise returns to
        // phone entry.
        btnBackNewPass.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_isQuickChangePass) {
                    finish();
                } else
                    showEnterPhone();
            }
        });

    }

    /**
     * Password used by the OTP login in processOtpResponse. It keeps this initial value until a
     * 4006 reply stores the typed password.
     */
    private String passOtp = "password";

    /**
     * Shows the current-password panel with the submit, forgot and cancel buttons. Each button's
     * action depends on _cAction when it is clicked, and the listeners are replaced on each call.
     */
    private void showEnterPassword() {
        tvRemainPass.setVisibility(View.GONE);
        ChannelPlayer.log("showEnterPassword");
        findViewById(R.id.CLEnterPhone).setVisibility(View.GONE);
        findViewById(R.id.CLEnterOtp).setVisibility(View.GONE);
        findViewById(R.id.CLPassword).setVisibility(View.VISIBLE);
        findViewById(R.id.CLEnterPass).setVisibility(View.VISIBLE);
        findViewById(R.id.CLPassNew).setVisibility(View.GONE);
        tvNumberPhone.setVisibility(View.GONE);
        edtPass2.setHint(TvHelper.getStringRes(StringIds.password_hint));
        // Focus runs from field to keypad to submit to forgot to cancel.
        btnEnterPass.setNextFocus(btnForgotPass, true);
        btnForgotPass.setNextFocus(btnCancel, true);
        edtPass2.setNextFocus(tvNumberPass, true);
        tvNumberPass.setNextFocus(btnEnterPass, true);
        tvNumberPass.onGainFocus();
        tvNumberPass.showExtraKey();
        tvNumberPass.setTarget(edtPass2.getEditText());
        edtPass2.setText("");
        // Login asks for the account password, change step 1 for the current one, and any other
        // step gets a generic title.
        if (_cAction == AC_LOGIN) {
            edtPass2.setHint(TvHelper.getStringRes(StringIds.enter_password_hint));
            ((TextView) findViewById(R.id.txtPasswordTitle)).setText(StringIds.login_password_title);
        } else if (_cAction == AC_CHANGE_PASS_1) {
            ((TextView) findViewById(R.id.txtPasswordTitle)).setText(StringIds.enter_password);
        } else {
            ((TextView) findViewById(R.id.txtPasswordTitle)).setText(StringIds.enter_password_title);
            edtPass2.setHint(TvHelper.getStringRes(StringIds.enter_password_hint));
        }
        // Submits the typed password for the current step. Change step 1 validates it, login signs
        // in, and reset sets it. A 4006 reply in login or reset turns the flow into an OTP login.
        btnEnterPass.setOnClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        String pass = edtPass2.getText().toString();
                                        // For AC_LOGIN and AC_CHANGE_PASS_1 only emptiness is
                                        // checked. Format rules apply only in new-password steps.
                                        if (!checkPassword(pass, _cAction))
                                            return;

                                        // Loading is shown before the dispatch, and each callback
                                        // hides it.
                                        showLoading();
                                        // Same old-password check as in showChangePassword, except
                                        // that only the HTTP code is tested here, not status.
                                        if (_cAction == AC_CHANGE_PASS_1) {
                                            ApiRequests.checkOTPLogin(ScreenScaler.activity, pass, new ResponseCallback() {
                                                @Override
                                                public void onResponse(boolean success, int code, ResponseInfo info, JsonObject result) {
                                                    result.toString();
                                                    hideLoading();
                                                    if (code == 200) {
                                                        JsonObject data = result.getObject("data");
                                                        if (data != null) {
                                                            int isValid = 0;
                                                            if (data.has("isValid")) {
                                                                isValid = data.getInt("isValid");
                                                            }
                                                            if (isValid == 0) {
                                                                edtPass2.setText("");
                                                                if (result.has("message"))
                                                                    ChannelPlayer.showToast(result.getString("message"));
                                                            } else {
                                                                _cAction = AC_CHANGE_PASS_2_BY_PASS_OLD;
                                                                passOld = pass;
                                                                showChangePassword();
                                                            }
                                                        }
                                                    } else {
                                                        ChannelPlayer.showError(result);
                                                    }
                                                }
                                            });
                                        } else if (_cAction == AC_LOGIN) {
                                            ApiRequests.getOrder(ScreenScaler.activity, phoneCache, pass, null, new ResponseCallback() {
                                                @Override
                                                public void onResponse(boolean success, int code, ResponseInfo info, JsonObject obj) {
                                                    hideLoading();
                                                    if (code == 200) {
                                                        if (obj.has("status")) {
                                                            if (obj.getInt("status") == 0) {
                                                                TvHelper.setPassword(pass);
                                                                AuthManager.processLogin(obj);
                                                                if (obj.has("message"))
                                                                    ChannelPlayer.showToast(obj.getString("message"));
                                                                startHome();
                                                                PlayerActivity.resetRevalidateData();
                                                            } else if (obj.getInt("status") == 4006) {
                                                                showLoading();
                                                                passOtp = pass;
                                                                isDisable = -1;
                                                                timeOutOtp = -1;
                                                                if (obj.has("message"))
                                                                    ChannelPlayer.showToast(obj.getString("message"));
                                                                ApiRequests.checkSignatureAction(ScreenScaler.activity, phoneCache, OTP_LOGIN, sendMode, new ResponseCallback() {
                                                                    @Override
                                                                    public void onResponse(boolean success, int code, ResponseInfo info, JsonObject obj) {
                                                                        ChannelPlayer.log("fRequestOTP: " + obj.toString());
                                                                        hideLoading();
                                                                        if (code == 200) {
                                                                            if (obj.has("status")) {
                                                                                int ec = obj.getInt("status");
                                                                                if (ec == 0) {

                                                                                    JsonObject data = obj.getObject("data");
                                                                                    if (data != null) {
                                                                                        _cAction = AC_LOGIN_BY_OTP;
                                                                                        sendMode = data.getStringOr("sendMode", "");
                                                                                        showCountDownTimeOtp(data, OTP_LOGIN);
                                                                                        showEnterOtp(obj.getStringOr("message", ""));
                                                                                    }
                                                                                } else if (obj.has("message")) {
                                                                                    ChannelPlayer.showToast(obj.getString("message"));
                                                                                }

                                                                            }
                                                                        } else {
                                                                            ChannelPlayer.showError(obj);
                                                                        }
                                                                    }
                                                                });
                                                                ChannelPlayer.showError(obj);
                                                            } else {
                                                                ChannelPlayer.showError(obj);
                                                            }
                                                        }
                                                    } else {
                                                        ChannelPlayer.showError(obj);
                                                    }
                                                }
                                            });
                                        } else if (_cAction == AC_RESET_PASS) {
                                            ApiRequests.reportOrderInfo(ScreenScaler.activity, TvHelper.getPrefString("username_tv", ""), "", otpId, pass, new ResponseCallback() {
                                                @Override
                                                public void onResponse(boolean success, int code, ResponseInfo info, JsonObject obj) {
                                                    hideLoading();
                                                    if (code == 200) {
                                                        if (obj.has("status")) {
                                                            if (obj.getInt("status") == 0) {
                                                                TvHelper.setPassword(pass);
                                                                AuthManager.processLogin(obj);
                                                                if (obj.has("message"))
                                                                    ChannelPlayer.showToast(obj.getString("message"));
                                                                startHome();
                                                                PlayerActivity.resetRevalidateData();
                                                            } else if (obj.getInt("status") == 4006) {
                                                                showLoading();
                                                                passOtp = pass;
                                                                isDisable = -1;
                                                                timeOutOtp = -1;
                                                                if (obj.has("message"))
                                                                    ChannelPlayer.showToast(obj.getString("message"));
                                                                ApiRequests.checkSignatureAction(ScreenScaler.activity, TvHelper.getPrefString("username_tv", ""), OTP_LOGIN, sendMode, new ResponseCallback() {
                                                                    @Override
                                                                    public void onResponse(boolean success, int code, ResponseInfo info, JsonObject obj) {
                                                                        ChannelPlayer.log("fRequestOTP: " + obj.toString());
                                                                        hideLoading();
                                                                        if (code == 200) {
                                                                            if (obj.has("status")) {
                                                                                int ec = obj.getInt("status");
                                                                                if (ec == 0) {

                                                                                    JsonObject data = obj.getObject("data");
                                                                                    if (data != null) {
                                                                                        _cAction = AC_LOGIN_BY_OTP;
                                                                                        sendMode = data.getStringOr("sendMode", "");
                                                                                        showCountDownTimeOtp(data, OTP_LOGIN);
                                                                                        showEnterOtp(obj.getStringOr("message", ""));
                                                                                    }
                                                                                } else if (obj.has("message")) {
                                                                                    ChannelPlayer.showToast(obj.getString("message"));
                                                                                }

                                                                            }
                                                                        } else {
                                                                            ChannelPlayer.showError(obj);
                                                                        }
                                                                    }
                                                                });
                                                                ChannelPlayer.showError(obj);
                                                            }
                                                        }
                                                    } else {
                                                        ChannelPlayer.showError(obj);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
        );
        // Starts an OTP flow without a password. sendMode is cleared first so the request carries
        // no channel choice, and the reply's sendMode decides the layout.
        btnForgotPass.setOnClick(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View view) {
                                         sendMode = "";
                                         showLoading();
                                         // From change step 1: an OTP_CHANGE_PASS code sets
                                         // AC_CHANGE_PASS_OTP. A verified code then leads to
                                         // AC_CHANGE_PASS_2, which posts the new password with
                                         // that otpId.
                                         if (_cAction == AC_CHANGE_PASS_1) {
                                             isDisable = -1;
                                             timeOutOtp = -1;
                                             ApiRequests.checkSignatureAction(ScreenScaler.activity, TvHelper.getPrefString("username_tv", ""), OTP_CHANGE_PASS, sendMode, new ResponseCallback() {
                                                 @Override
                                                 public void onResponse(boolean success, int code, ResponseInfo info, JsonObject obj) {
                                                     hideLoading();
                                                     ChannelPlayer.log("fRequestOTP11: " + obj);
                                                     if (code == 200) {
                                                         if (obj.has("status")) {
                                                             int ec = obj.getInt("status");
                                                             if (ec == 0) {
                                                                 JsonObject data = obj.getObject("data");
                                                                 if (data != null) {
                                                                     _cAction = AC_CHANGE_PASS_OTP;
                                                                     sendMode = data.getStringOr("sendMode", "");
                                                                     showCountDownTimeOtp(data, OTP_CHANGE_PASS);
                                                                     showEnterOtp(obj.getStringOr("message", ""));
                                                                 }
                                                             } else if (obj.has("message")) {
                                                                 ChannelPlayer.showToast(obj.getString("message"));
                                                             }

                                                         }
                                                     } else {
                                                         ChannelPlayer.showError(obj);
                                                     }
                                                 }
                                             });
                                         } else if (_cAction == AC_LOGIN) {

                                             isDisable = -1;
                                             timeOutOtp = -1;
                                             // The username comes from preferences, where
                                             // sendPhoneNum saved it before this panel could
                                             // appear.
                                             ApiRequests.checkSignatureAction(ScreenScaler.activity, TvHelper.getPrefString("username_tv", ""), OTP_RESET_PASS, sendMode, new ResponseCallback() {
                                                 @Override
                                                 public void onResponse(boolean success, int code, ResponseInfo info, JsonObject obj) {
                                                     ChannelPlayer.log("fRequestOTP:  " + obj.toString());
                                                     hideLoading();

                                                     if (code == 200) {
                                                         if (obj.has("status")) {
                                                             int ec = obj.getInt("status");
                                                             if (ec == 0) {

                                                                 JsonObject data = obj.getObject("data");
                                                                 if (data != null) {
                                                                     _cAction = AC_RESET_PASS;
                                                                     sendMode = data.getStringOr("sendMode", "");
                                                                     showCountDownTimeOtp(data, OTP_RESET_PASS);
                                                                     showEnterOtp(obj.getStringOr("message", ""));
                                                                 }
                                                             } else if (obj.has("message")) {
                                                                 ChannelPlayer.showToast(obj.getString("message"));
                                                             }

                                                         }
                                                     } else {
                                                         ChannelPlayer.showError(obj);
                                                     }
                                                 }
                                             });


                                         }
                                     }
                                 }
        );
        // In the change steps, cancel closes the activity. Elsewhere it returns to phone entry,
        // which also resets _cAction.
        btnCancel.setOnClick(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View view) {
                                     if (_cAction == AC_CHANGE_PASS_1 || _cAction == AC_CHANGE_PASS_2) {
                                         finish();
                                     } else {
                                         showEnterPhone();
                                     }
                                 }
                             }
        );
        btnCancel.setFocusViewListener(new FocusListener() {
            @Override
            public void onFocusGained() {
                btnCancel.setBackground(ButtonDrawables.primaryButtonFlat());
            }

            @Override
            public void onFocusLost() {
                btnCancel.setBackground(ButtonDrawables.whiteOverlayButton());
            }
        });
        btnEnterPass.setFocusViewListener(new FocusListener() {
            @Override
            public void onFocusGained() {
                btnEnterPass.setBackground(ButtonDrawables.primaryButtonFlat());
            }

            @Override
            public void onFocusLost() {
                btnEnterPass.setBackground(ButtonDrawables.whiteOverlayButton());
            }
        });
        btnForgotPass.setFocusViewListener(new FocusListener() {
            @Override
            public void onFocusGained() {
                btnForgotPass.setBackground(ButtonDrawables.primaryButtonFlat());
            }

            @Override
            public void onFocusLost() {
                btnForgotPass.setBackground(ButtonDrawables.whiteOverlayButton());
            }
        });

        // The buttons and field start unfocused, because focus was given to the keypad above.
        btnEnterPass.onLoseFocus();
        btnForgotPass.onLoseFocus();
        btnCancel.onLoseFocus();
        edtPass2.onLoseFocus();
    }

    /**
     * Opens the new-password panel for the step already in _cAction.
     */
    private void showRegisterPassword() {
        showChangePassword();
    }

    /**
     * Ends the login screen. A quick login returns RESULT_OK with an empty Uri and finishes.
     * Otherwise a deep link with a content id opens its item by type, and home is requested when
     * there is no content id or the type is 10.
     */
    private void startHome() {
        ChannelPlayer.log("startHome");
        if (_isQuickLogin) {
            ChannelPlayer.log("startHome quickLogin");
            Intent intent = new Intent();
            intent.setData(Uri.parse(""));
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ChannelPlayer.log("startHome normal");

            // A non-empty content id clears needHome. Only type 10 sets it back, so a type not
            // listed in the switch opens nothing and requests no home.
            needHome = true;
            if (_contentId != null && _contentId.length() > 0) {
                needHome = false;

                CodecList.getInstance();
                ((TVApplication) ScreenScaler.activity.getApplication()).setFromOutApp(false);
                switch (_contentType) {
                    case 1:
                        PlayerActivity.setFrom("splash");
                        // Type 1 plays with a callback. 200 finishes, 402 asks whether to sign in,
                        // and any other code shows an error dialog.
                        ChannelPlayer.playChannelWithListener(_contentId, new ResponseCallback() {
                            @Override
                            public void onResponse(boolean success, int ec, ResponseInfo info, JsonObject result) {
                                switch (ec) {
                                    case 200:
                                        finish();
                                        break;
                                    // A 402 reply with an error object shows a confirm popup. The
                                    // first button opens the QR layout, and the second finishes.
                                    case 402:

                                        if (result.has("error")) {
                                            JsonObject data = result.getObject("error");
                                            ConfirmPopup2 popup = new ConfirmPopup2(ScreenScaler.activity, "", data.getString("message"));
                                            popup.setButtonListeners(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                    showLogin();
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    finish();
                                                }
                                            });
                                            popup.showPopup();
                                        }
                                        break;
                                    // For other codes the out-of-app flag is cleared, and choosing
                                    // action 2 in the error dialog falls back to loading home.
                                    default:
                                        ((TVApplication) ScreenScaler.activity.getApplication()).setFromOutApp(false);
                                        ChannelPlayer.showErrorDialog(result, new MessagePopup2.MessageCallback() {
                                            @Override
                                            public void onSelected(JsonObject data) {
                                                int action = data.getInt("action");
                                                if (action == 2) {
                                                    doRequestHome();
                                                }
                                            }
                                        });
                                        break;
                                }

                            }
                        });
                        ((TVApplication) ScreenScaler.activity.getApplication()).setFromOutApp(true);

                        break;

                    // Type 2 opens the detail screen with contextString and episode, then
                    // finishes.
                    case 2:
                        VodDetailActivity.setFrom("splash");
                        if (contextString == null) {
                            contextString = "";
                        }
                        ChannelPlayer.showMovieDetail(_contentId, contextString, episode);
                        ((TVApplication) ScreenScaler.activity.getApplication()).setFromOutApp(true);
                        finish();
                        break;
                    // Type 4 plays with an empty second argument and 0, then finishes.
                    case 4:
                        ChannelPlayer.playClip(_contentId, "", 0);
                        ((TVApplication) ScreenScaler.activity.getApplication()).setFromOutApp(true);
                        finish();
                        break;
                    // Type 10 sets needHome and falls through to default, so the home request
                    // below runs.
                    case 10:
                        needHome = true;
                    default:
                        break;
                }
            }
            if (needHome) {
                doRequestHome();
            }


        }
    }

    @Override
    public int layoutId() {
        return R.layout.activity_login;
    }

    /**
     * Request code 10001 continues into startHome whatever the result. Other requests go to the
     * superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10001) {
            startHome();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 1 after the code expired or was locked, -1 otherwise. While it is 1, the confirm buttons
     * resend instead of verifying, and a fourth digit does not move focus.
     */
    private int timeOutOtp = -1;


    /**
     * Runs when the OTP timer finishes. It sets timeOutOtp to 1 and relabels the confirm button of
     * the current channel as a resend, focuses it, enables all OTP controls, and rebuilds the
     * focus chain.
     */
    public void enterOtpResend() {
        // When the panel is locked, the expired label is hidden.
        if (isDisable == 1) {
            btvRemainOtp.setVisibility(View.INVISIBLE);
        }
        // "zalo" mode: the second button becomes a resend through that channel and gets focus.
        // Focus runs from keypad to that button to the SMS button to back.
        if (sendMode.equals("zalo")) {
            timeOutOtp = 1;
            btnOtpConfirmZalo.setText(TvHelper.getStringRes(StringIds.otp_resend_zalo));
            btnOtpConfirmZalo.setCanFocus(true);
            btnOtpConfirmZalo.onGainFocus();
            btnOTPConfirm.setCanFocus(true);
            btnEnterPhone.setCanFocus(true);
            btnOTPResend.setCanFocus(true);
            tvNumberPhone.setCanFocus(true);
            btnOTPConfirm.onLoseFocus();
            btnEnterPhone.onLoseFocus();
            btnOTPResend.onLoseFocus();
            tvNumberPhone.onLoseFocus();


            tvNumberPhone.setNextFocus(btnOtpConfirmZalo, true);
            btnOtpConfirmZalo.setNextFocus(btnOTPConfirm, true);
            btnOTPConfirm.setNextFocus(btnOTPResend, true);

            btnOtpConfirmZalo.setBackground(ButtonDrawables.primaryButtonFlat());
            btnOtpConfirmZalo.setAlpha(1);
            btnOTPConfirm.setAlpha(1);
            btvRemainOtp.setText(TvHelper.getStringRes(StringIds.otp_expired));
        } else {
            timeOutOtp = 1;
            btnOTPConfirm.setText(TvHelper.getStringRes(StringIds.otp_resend));
            btnOTPConfirm.setCanFocus(true);
            btnOTPConfirm.onGainFocus();
            btnEnterPhone.onLoseFocus();
            btnOTPResend.onLoseFocus();
            tvNumberPhone.onLoseFocus();

            btnEnterPhone.setCanFocus(true);
            btnOTPResend.setCanFocus(true);
            tvNumberPhone.setCanFocus(true);
            tvNumberPhone.setNextFocus(btnOTPConfirm, true);
            btnOTPConfirm.setNextFocus(btnOTPResend, true);
            btnOTPConfirm.setBackground(ButtonDrawables.primaryButtonFlat());

            btnOtpConfirmZalo.setAlpha(1);
            btnOTPConfirm.setAlpha(1);
            tvNumberPhone.setNextFocus(btnOTPConfirm, true);
            btnOTPConfirm.setNextFocus(btnOTPResend, true);
            btvRemainOtp.setText(TvHelper.getStringRes(StringIds.otp_expired));
        }
    }

    /**
     * Unlocks the SMS fallback. isResendSms 2 makes the main button request a code by SMS, and the
     * label loses its countdown.
     */
    public void showActiveSendSms() {

        isResendSms = 2;
        btnOTPConfirm.setText(TvHelper.getStringRes(StringIds.otp_send_sms));
        btnOTPConfirm.setBackground(ButtonDrawables.whiteOverlayButton());
        btnOTPConfirm.setAlpha(1);

        // When the panel is not locked, both confirm buttons are put back in the focus chain.
        if (isDisable != 1) {

            tvNumberPhone.setNextFocus(btnOtpConfirmZalo, true);
            btnOtpConfirmZalo.setNextFocus(btnOTPConfirm, true);
            btnOTPConfirm.setNextFocus(btnOTPResend, true);
        }
    }


    /**
     * Applies an OTP-request reply to the timers and flags. Callers set sendMode from the same
     * reply first and call showEnterOtp right after, because that method reads isDisable and
     * isResendSms set here.
     */
    public void showCountDownTimeOtp(JsonObject jdata, String modeOtp) {
        // The OTP panel lives inside the phone-number layout, so that layout is shown first.
        showLoginByNumber();
        // The purpose is kept for the resend paths in the OTP buttons.
        actionOtpCahe = modeOtp;
        ChannelPlayer.log("showCountDownTimeOtp: " + actionOtpCahe);
        if (jdata.has("expireTime")) _otpRemainTime = jdata.getInt("expireTime");
        if (jdata.has("otpId")) otpId = jdata.getString("otpId");
        // isDisabled is taken as it is, or -1 when missing. A value of 1 makes showEnterOtp lock
        // the panel.
        int switchModeTime = jdata.getIntOr("isDisabled", -1);

        isDisable = switchModeTime;
        // Any running OTP timer is cancelled before a new one starts, so two timers never write
        // the label.
        if (_otpCountDown != null)
            _otpCountDown.cancel();

        // Without a positive expiry no timer starts. timeOutOtp is not set to 1 by expiry, and the
        // label keeps its last state.
        if (_otpRemainTime > 0) {
            btvRemainOtp.setVisibility(View.VISIBLE);
            _otpCountDown = new CountDownTimer(_otpRemainTime * 1000, 1000) {
                @Override
                @SuppressLint("SetTextI18n")
                public void onTick(long millisUntilFinished) {
                    if (isDisable == 1) {
                        // Locked panels show a retry-after text, others the time left. Both round
                        // up: 4,999 ms shows as 5 s.
                        btvRemainOtp.setText(TvHelper.getStringRes(StringIds.otp_retry_after) + " " + (int) ((millisUntilFinished + 1000) / 1000) + "s ");
                    } else {
                        btvRemainOtp.setText("Còn " + (int) ((millisUntilFinished + 1000) / 1000) + "s " + TvHelper.getStringRes(StringIds.otp_time_remaining));
                    }
                }

                @Override
                public void onFinish() {
                    enterOtpResend();
                }
            };
            _otpCountDown.start();
        }
        // In "zalo" mode, switchModeTime seconds must pass before the SMS fallback unlocks. During
        // that time isResendSms is -1 and the main button ignores clicks.
        if (sendMode.equals("zalo")) {
            if (otpModeTimeCountDown != null) otpModeTimeCountDown.cancel();
            long timeOutModeOtp = jdata.getIntOr("switchModeTime", 0);
            isResendSms = -1;
            if (timeOutModeOtp > 0) {
                tvNumberPhone.setNextFocus(btnOTPConfirm, true);
                btnOTPConfirm.setNextFocus(btnOTPResend, true);
                otpModeTimeCountDown = new CountDownTimer(timeOutModeOtp * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Label countdown: 9,500 ms left shows as 9,500/1,000+1 = 10.
                        btnOTPConfirm.setText(TvHelper.getStringRes(StringIds.otp_send_sms) + " (" + (millisUntilFinished / 1000 + 1) + ")");
                    }

                    @Override
                    public void onFinish() {
                        showActiveSendSms();
                    }
                };
                otpModeTimeCountDown.start();
            } else {
                isResendSms = 2;
                btnOTPConfirm.setText(TvHelper.getStringRes(StringIds.otp_send_sms));

                tvNumberPhone.setNextFocus(btnOtpConfirmZalo, true);
                btnOtpConfirmZalo.setNextFocus(btnOTPConfirm, true);
                btnOTPConfirm.setNextFocus(btnOTPResend, true);
            }
        } else {
            // In any mode other than "zalo", 0 makes the main button verify or resend by its
            // timeOutOtp.
            isResendSms = 0;
        }
    }

    /**
     * SMS fallback state for the main OTP button: -1 locked, 2 sends the code by SMS, 0 verifies.
     */
    private int isResendSms = 0;

    /**
     * Draws the OTP panel for the current sendMode, clears the typed code, sets the title, and
     * wires the keypad to otpInput. It then applies the lock from isDisable, so
     * showCountDownTimeOtp must have run for the same reply, except for the 4012/4014 path in
     * processOtpResponse.
     */
    public void showEnterOtp(String message) {

        ChannelPlayer.log("showEnterOtp: " + sendMode + " -- " + _cAction);
        // The layout params are cast to the views' own params class, and margins are given in
        // units scaled for the screen.
        RelativeLayout.LayoutParams layoutParams1 = (BaseView.ViewLayoutParams) titleOtp.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams2 = (BaseView.ViewLayoutParams) btvTitlePhone.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams3 = (BaseView.ViewLayoutParams) btvContOtp.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams4 = (BaseView.ViewLayoutParams) tvNumberPhone.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams5 = (BaseView.ViewLayoutParams) btvRemainOtp.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams6 = (BaseView.ViewLayoutParams) btnOTPConfirm.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams7 = (BaseView.ViewLayoutParams) btnOTPResend.getLayoutParams();

        // "zalo" layout: extra rows for the second confirm button and its signal title. Focus runs
        // from keypad through both confirm buttons to back.
        if (sendMode.equals("zalo")) {
            btnOtpConfirmZalo.setVisibility(View.VISIBLE);
            findViewById(R.id.tvTitleOtpSignalZalo).setVisibility(View.VISIBLE);
            layoutParams1.topMargin = ScreenScaler.scaleSize(87);
            titleOtp.setLayoutParams(layoutParams1);
            layoutParams2.topMargin = ScreenScaler.scaleSize(200);
            btvTitlePhone.setLayoutParams(layoutParams2);
            layoutParams3.topMargin = ScreenScaler.scaleSize(270);
            btvContOtp.setLayoutParams(layoutParams3);
            layoutParams4.topMargin = ScreenScaler.scaleSize(375);
            tvNumberPhone.setLayoutParams(layoutParams4);
            layoutParams5.topMargin = ScreenScaler.scaleSize(585);
            btvRemainOtp.setLayoutParams(layoutParams5);
            layoutParams6.topMargin = ScreenScaler.scaleSize(785);
            btnOTPConfirm.setLayoutParams(layoutParams6);
            layoutParams7.topMargin = ScreenScaler.scaleSize(889);
            btnOTPResend.setLayoutParams(layoutParams7);
            tvNumberPhone.setNextFocus(btnOtpConfirmZalo, true);
            btnOtpConfirmZalo.setNextFocus(btnOTPConfirm, true);
            btnOTPConfirm.setNextFocus(btnOTPResend, true);
            btnOtpConfirmZalo.setText(TvHelper.getStringRes(StringIds.otp_confirm));
            findViewById(R.id.btvDescription).setVisibility(View.VISIBLE);
        } else if (sendMode.equals("sms")) {
            btnOtpConfirmZalo.setVisibility(View.GONE);
            findViewById(R.id.tvTitleOtpSignalZalo).setVisibility(View.GONE);
            layoutParams3.topMargin = ScreenScaler.scaleSize(354);
            btvContOtp.setLayoutParams(layoutParams3);
            layoutParams5.topMargin = ScreenScaler.scaleSize(690);
            btvRemainOtp.setLayoutParams(layoutParams5);
            layoutParams4.topMargin = ScreenScaler.scaleSize(475);
            tvNumberPhone.setLayoutParams(layoutParams4);
            layoutParams6.topMargin = ScreenScaler.scaleSize(755);
            btnOTPConfirm.setLayoutParams(layoutParams6);
            layoutParams7.topMargin = ScreenScaler.scaleSize(872);
            btnOTPResend.setLayoutParams(layoutParams7);
            tvNumberPhone.setNextFocus(btnOTPConfirm, true);
            btnOTPConfirm.setNextFocus(btnOTPResend, true);
            btnOTPConfirm.setText(TvHelper.getStringRes(StringIds.otp_confirm));
            findViewById(R.id.btvDescription).setVisibility(View.INVISIBLE);
        }


        ChannelPlayer.log("showEnterOtp");
        otpInput = "";
        // The phone title shows the typed nickname. In a quick change session it keeps the
        // username set in doCreate.
        if (!_isQuickChangePass) {
            btvTitlePhone.setText(((TextView) findViewById(R.id.edtTxtNickname)).getText().toString());
        }
        edtOpt1.setText("");
        edtOpt2.setText("");
        edtOpt3.setText("");
        edtOpt4.setText("");
        findViewById(R.id.CLEnterPhone).setVisibility(View.GONE);
        findViewById(R.id.CLEnterOtp).setVisibility(View.VISIBLE);
        findViewById(R.id.CLPassword).setVisibility(View.GONE);
        tvNumberPhone.setVisibility(View.VISIBLE);
        // The server message wins. Without one, reset and register show a channel-specific text,
        // and other steps keep the previous title.
        if (message.length() > 0) {
            titleOtp.setText(message);
        } else if (_cAction == AC_RESET_PASS) {
            if (sendMode.equals("zalo")) {
                titleOtp.setText(StringIds.reset_otp_sent_zalo);
            } else {
                titleOtp.setText(StringIds.reset_otp_sent_sms);
            }
        } else if (_cAction == AC_LOGIN_REGISTER) {
            if (sendMode.equals("zalo")) {
                titleOtp.setText(StringIds.otp_sent_zalo);
            } else {
                titleOtp.setText(StringIds.otp_sent_sms);
            }
        }
        tvNumberPhone.onGainFocus();
        // The keypad's clear action empties the code and all four boxes.
        tvNumberPhone.setOnClear(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otpInput = "";
                edtOpt1.setText("");
                edtOpt2.setText("");
                edtOpt3.setText("");
                edtOpt4.setText("");
            }
        });

        // Builds the code from keypad digits. The typed code lives only in otpInput, and the boxes
        // are redrawn from it after each key.
        tvNumberPhone.setListener(new TVNumberInput.NumberInputListener() {
            @Override
            public void onNumberKey(int num) {
                // a negative key removes the last digit
                if (num >= 0) {
                    // Digits past the fourth are dropped, so "1234" stays "1234" when 5 is
                    // pressed.
                    if (otpInput.length() < 4)
                        otpInput += String.valueOf(num);
                } else {
                    if (otpInput.length() > 0)
                        otpInput = otpInput.substring(0, otpInput.length() - 1);
                }
                // A full code moves focus to the confirm button of the current channel, unless the
                // code has expired or is locked.
                if (otpInput.length() >= 4 && timeOutOtp != 1) {
                    if (sendMode.equals("zalo")) {
                        tvNumberPhone.onLoseFocus();
                        btnOTPResend.onLoseFocus();
                        btnOTPConfirm.onLoseFocus();
                        btnOtpConfirmZalo.onGainFocus();
                    } else {
                        tvNumberPhone.onLoseFocus();
                        btnOTPConfirm.onGainFocus();
                    }
                }
                // Each box shows one position. For "12" the boxes read "1", "2", "", "".
                if (otpInput.length() >= 1) {
                    edtOpt1.setText(otpInput.substring(0, 1));
                } else edtOpt1.setText("");
                if (otpInput.length() >= 2) {
                    edtOpt2.setText(otpInput.substring(1, 2));
                } else edtOpt2.setText("");
                if (otpInput.length() >= 3) {
                    edtOpt3.setText(otpInput.substring(2, 3));
                } else edtOpt3.setText("");
                if (otpInput.length() >= 4) {
                    edtOpt4.setText(otpInput.substring(3, 4));
                } else edtOpt4.setText("");
            }

        });
        // A null target means the keypad no longer writes into the phone field while the OTP panel
        // is open.
        tvNumberPhone.setTarget(null);
        btnOtpConfirmZalo.setFocusViewListener(new FocusListener() {
            @Override
            public void onFocusGained() {
                btnOtpConfirmZalo.setBackground(ButtonDrawables.primaryButtonFlat());
            }

            @Override
            public void onFocusLost() {
                btnOtpConfirmZalo.setBackground(ButtonDrawables.whiteOverlayButton());
            }
        });
        btnOTPConfirm.setFocusViewListener(new FocusListener() {
            @Override
            public void onFocusGained() {
                btnOTPConfirm.setBackground(ButtonDrawables.primaryButtonFlat());
            }

            @Override
            public void onFocusLost() {
                btnOTPConfirm.setBackground(ButtonDrawables.whiteOverlayButton());
            }
        });
        btnOTPResend.setFocusViewListener(new FocusListener() {
            @Override
            public void onFocusGained() {
                btnOTPResend.setBackground(ButtonDrawables.primaryButtonFlat());
            }

            @Override
            public void onFocusLost() {
                btnOTPResend.setBackground(ButtonDrawables.whiteOverlayButton());
            }
        });
        // Each call starts from a neutral state: everything focusable and unfocused, with full
        // opacity. The branches below may then lock controls.
        btnEnterPhone.onLoseFocus();
        btnOTPConfirm.onLoseFocus();
        btnOtpConfirmZalo.onLoseFocus();
        btnOTPResend.onLoseFocus();

        tvNumberPhone.setCanFocus(true);
        btnEnterPhone.setCanFocus(true);
        btnOTPConfirm.setCanFocus(true);
        btnOtpConfirmZalo.setCanFocus(true);
        btnOTPResend.setCanFocus(true);


        btnOTPConfirm.setAlpha(1);
        btnOtpConfirmZalo.setAlpha(1);
        // While the SMS fallback waits, the main button is dimmed and skipped by focus.
        if (isResendSms == -1 && sendMode.equals("zalo")) {
            btnOTPConfirm.setBackground(ButtonDrawables.darkGrayButton());
            btnOTPConfirm.setAlpha((float) 0.6);
            tvNumberPhone.setNextFocus(btnOtpConfirmZalo, true);
            btnOtpConfirmZalo.setNextFocus(btnOTPResend, true);
        }

        // Locked panel: timeOutOtp becomes 1, both confirm buttons are dimmed and made
        // unfocusable, and focus goes to the back button.
        if (isDisable == 1) {
            timeOutOtp = 1;
            if (sendMode.equals("zalo")) {
                // A pending switch timer is stopped and its unlock applied at once. The main
                // button is still made unfocusable right after.
                if (otpModeTimeCountDown != null) {
                    otpModeTimeCountDown.cancel();
                    showActiveSendSms();
                }
                btnOtpConfirmZalo.setText(TvHelper.getStringRes(StringIds.otp_resend_zalo));
                btnOTPConfirm.setText(TvHelper.getStringRes(StringIds.otp_send_sms));
                btnOTPConfirm.setCanFocus(false);
                btnOTPConfirm.onLoseFocus();

                btnEnterPhone.onLoseFocus();
                tvNumberPhone.onLoseFocus();

                btnOtpConfirmZalo.onLoseFocus();
                btnOTPResend.onGainFocus();

                btnOTPConfirm.setBackground(ButtonDrawables.darkGrayButton());
                btnOTPConfirm.setAlpha((float) 0.6);
                btnOtpConfirmZalo.setBackground(ButtonDrawables.darkGrayButton());
                btnOtpConfirmZalo.setAlpha((float) 0.6);
                tvNumberPhone.setNextFocus(btnOTPResend, true);

            } else {
                btnOTPConfirm.setText(TvHelper.getStringRes(StringIds.otp_resend));
                btnOTPConfirm.setCanFocus(false);
                btnOTPConfirm.onLoseFocus();

                btnEnterPhone.onLoseFocus();
                tvNumberPhone.onLoseFocus();

                btnOTPResend.onGainFocus();
                btnOTPConfirm.setBackground(ButtonDrawables.darkGrayButton());
                btnOTPConfirm.setAlpha((float) 0.6);
                tvNumberPhone.setNextFocus(btnOTPResend, true);
            }

        } else {
            // An unlocked panel allows verification again, even if the previous code had expired.
            timeOutOtp = -1;
        }
    }

    /**
     * Returns to phone entry and resets the step to AC_LOGIN. Callers that need another step, like
     * loginByQR, set _cAction after this call. All OTP, password and QR-retry timers are
     * cancelled.
     */
    public void showEnterPhone() {
        _cAction = AC_LOGIN;
        if (_otpCountDown != null) {
            _otpCountDown.cancel();
        }
        if (_passCountDown != null) {
            _passCountDown.cancel();
        }
        if (countDownTimeOut != null) {
            countDownTimeOut.cancel();
        }
        if (otpModeTimeCountDown != null)
            otpModeTimeCountDown.cancel();

        // The keypad goes back to the same top margin as the "sms" OTP layout.
        RelativeLayout.LayoutParams layoutParams4 = (BaseView.ViewLayoutParams) tvNumberPhone.getLayoutParams();
        layoutParams4.topMargin = ScreenScaler.scaleSize(475);
        tvNumberPhone.setLayoutParams(layoutParams4);
        ChannelPlayer.log("showEnterPhone");
        findViewById(R.id.CLEnterPhone).setVisibility(View.VISIBLE);
        findViewById(R.id.CLEnterOtp).setVisibility(View.GONE);
        findViewById(R.id.CLPassword).setVisibility(View.GONE);
        tvNumberPhone.setVisibility(View.VISIBLE);
        btnEnterPhone.onLoseFocus();


        tvNumberPhone.setCanFocus(true);
        tvNumberPhone.onGainFocus();
        // The OTP listener is removed and the keypad writes into the nickname field again. Focus
        // runs from keypad to the submit button.
        tvNumberPhone.setListener(null);
        tvNumberPhone.setTarget((TextView) findViewById(R.id.edtTxtNickname));
        tvNumberPhone.setNextFocus(btnEnterPhone, true);
    }

    /**
     * Stops the timers, the pending home retry and the socket listener, so no callback acts on a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        ((SplashLogo) findViewById(R.id.logoView)).cancelHide();
        SocketManager.getInstance().removePackageListener(this);
        if (remainCountDownQR != null)
            remainCountDownQR.cancel();
        if (countDownTimeOut != null)
            countDownTimeOut.cancel();
        if (otpModeTimeCountDown != null)
            otpModeTimeCountDown.cancel();
        if (homeRetry != null)
            ChannelPlayer.getHandler().removeCallbacks(homeRetry);
        super.onDestroy();
    }

    /**
     * On stop, the OTP and password timers and the QR fetch retry are cancelled. The QR expiry
     * timer, the SMS switch timer and the home retry are left to onDestroy.
     */
    @Override
    protected void onStop() {
        ((SplashLogo) findViewById(R.id.logoView)).cancelHide();
        if (_otpCountDown != null)
            _otpCountDown.cancel();
        if (_passCountDown != null)
            _passCountDown.cancel();
        if (countDownTimeOut != null)
            countDownTimeOut.cancel();
        super.onStop();
    }

    /**
     * Back keys go to onBack first. Only when it returns false does the superclass handle the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (FocusableView.isBackKey(keyCode)) {
            if (onBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Command 5 carrying both flId and flCode starts a QR sign-in. Other commands are ignored.
     */
    @Override
    public boolean onSocketPackage(int cmd, JsonObject payload) {
        ChannelPlayer.log("onSocketPackage: " + cmd + ", data: " + payload);
        switch (cmd) {
            case 5:
                if (payload.has("flId") && payload.has("flCode")) {
                    loginByQR(payload, false);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Sends the scanned ticket back to the server. Status 0 completes sign-in. Status 4006 needs
     * an OTP: a phone in the reply requests a login code, a reply without a phone asks the user,
     * and a reply without data goes to phone entry in OTP mode.
     */
    private void loginByQR(JsonObject data, boolean force) {
        flId = data.getString("flId");
        flCode = data.getString("flCode");
        // force is false when called from the socket package.
        ApiRequests.reportEvent(ScreenScaler.activity, flId, flCode, force, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, int code, ResponseInfo info, JsonObject result) {
                ChannelPlayer.log("loginQr: " + result);
                if (code == 200) {
                    if (result.has("status")) {
                        if (result.getInt("status") == 4006) {
                            if (result.has("data")) {
                                JsonObject data = result.getObject("data");
                                if (data.has("phone")) {
                                    String phone = data.getString("phone");
                                    // The phone is stored so that the later OTP login in
                                    // processOtpResponse uses it with passOtp.
                                    phoneCache = phone;
                                    if (result.has("message"))
                                        ChannelPlayer.showToast(result.getString("message"));
                                    ApiRequests.checkSignatureAction(LoginActivity.this, phone, OTP_LOGIN, sendMode,  (ok, status, resp, reply) -> handleQrOtpRequest(result, ok, status, resp, reply));
                                } else {
                                    // Without a phone, a popup shows the reply's message, or a
                                    // fixed fallback text. One button leads to phone entry in
                                    // OTP-login mode, and the other leaves through startHome.
                                    ConfirmPopup2 popup = new ConfirmPopup2(ScreenScaler.activity, TvHelper.getStringRes(StringIds.login_popup_title), result.getStringOr("message", "Đã có lỗi xảy ra!"), new ActionCallback() {
                                        @Override
                                        public void onAction() {
                                            finish();
                                            startHome();
                                        }
                                    });
                                    popup.setButtonListeners(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // showEnterPhone resets _cAction to AC_LOGIN, so
                                            // AC_LOGIN_BY_OTP must be set after it.
                                            // processLoginAction then requests a login code for an
                                            // existing account.
                                            popup.hidePopup();
                                            showEnterPhone();
                                            _cAction = AC_LOGIN_BY_OTP;
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            finish();
                                            startHome();
                                        }
                                    });
                                    popup.showPopup();
                                }
                            } else {
                                // Same order as in the popup: reset to phone entry, then switch
                                // the step to OTP login.
                                showEnterPhone();
                                _cAction = LoginActivity.AC_LOGIN_BY_OTP;
                            }
                        } else if (result.getInt("status") == 0) {
                            AuthManager.processLogin(result);
                            if (result.has("message"))
                                ChannelPlayer.showToast(result.getString("message"));
                            startHome();
                        }
                    }
                } else {
                    ChannelPlayer.showError(result);
                }

            }
        });
    }

    private String phoneCache = "";
    private String actionOtpCahe = "";

    /**
     * Handles the login-code reply for a QR sign-in. On 200 it sets the OTP-login step and
     * purpose, then opens the OTP panel through the usual pair of calls. Any other code only shows
     * the message.
     */
    private void handleQrOtpRequest(JsonObject data, boolean success, int code, ResponseInfo info, JsonObject result) {
        result.toString();
        ChannelPlayer.hideLoading();
        if (code == 200) {
            _cAction = LoginActivity.AC_LOGIN_BY_OTP;
            JsonObject dataConfig = result.getObject("data");
            if (dataConfig != null) {
                actionOtpCahe = OTP_LOGIN;
                sendMode = dataConfig.getStringOr("sendMode", "");
                showCountDownTimeOtp(dataConfig, actionOtpCahe);
                showEnterOtp(result.getStringOr("message", ""));
            }
        } else {
            if (result.has("message")) {
                ChannelPlayer.showToast(result.getString("message"));
            }
        }
    }

    /**
     * Reads and validates the typed phone, resets the OTP flags for a fresh flow, saves the phone
     * as the username and asks the server whether the account exists. processLoginAction then
     * picks the next panel.
     */
    private void sendPhoneNum() {
        String phoneNum = ((TextView) findViewById(R.id.edtTxtNickname)).getText().toString();
        // Clearing sendMode and the flags keeps the last OTP flow's channel and locks out of the
        // new request.
        sendMode = "";
        isResendSms = 0;
        timeOutOtp = -1;
        ChannelPlayer.log("sendPhoneNum: " + phoneNum);
        if (!checkUserNameEnter(phoneNum)) {
            return;
        } else {
            ChannelPlayer.log("sendPhoneNum: " + phoneNum);
        }
        ChannelPlayer.showLoading();
        phoneCache = phoneNum;
        if (phoneNum.length() > 0) {
            // The phone is saved as username_tv before the reply arrives, and the forgot-password
            // and change flows read it later.
            TvHelper.savePrefGlobal("username_tv", phoneNum);
            ApiRequests.checkIfActive2(LoginActivity.this, phoneNum, new ResponseCallback() {
                @Override
                public void onResponse(boolean success, int code, ResponseInfo info, JsonObject obj) {
                    ChannelPlayer.hideLoading();
                    processLoginAction(success, code, info, phoneNum, obj);
                }
            });
            // The active check runs only once per activity. A failed check shows the maintenance
            // screen.
            if (MAC_CHEKED) return;
            ChannelPlayer.checkActive(new Callback() {

                @Override
                public void onResult(boolean success) {
                    MAC_CHEKED = true;
                    if (!success) {
                        ChannelPlayer.showMaintenance();
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            ChannelPlayer.hideLoading();
        }
    }


    /**
     * Routes the account check. A new number gets a register OTP. An existing one gets a login OTP
     * when the step is AC_LOGIN_BY_OTP, and the password panel otherwise.
     */
    private void processLoginAction(boolean success, int code, ResponseInfo info, String phone, JsonObject result) {
        ChannelPlayer.log("processLoginAction " + result + " -- " + TvHelper.getPrefString("username_tv", ""));
        // The error path needs all three parts: a non-200 code, a status field, and a non-zero
        // status. A non-200 reply without status still goes on to the isExist check.
        if (code != 200 && result.has("status") && result.getInt("status") != 0) {
            ChannelPlayer.showError(result);
            showEnterPhone();
            return;
        }
        JsonObject data = result.getObject("data");
        // A reply without data or without isExist changes nothing, and the screen stays on phone
        // entry.
        if (data != null && data.has("isExist")) {
            int isExistResponse = data.getInt("isExist");
            // New number: the lock flags are cleared, and an OTP_REGISTER code is requested.
            if (isExistResponse == NOT_EXIST) {
                isDisable = -1;
                timeOutOtp = -1;
                ChannelPlayer.showLoading();
                if (result.has("message"))
                    ChannelPlayer.showToast(result.getString("message"));
                ApiRequests.checkSignatureAction(LoginActivity.this, phone, OTP_REGISTER, sendMode,  (ok, status, resp, reply) -> {
                    reply.toString();
                    ChannelPlayer.hideLoading();
                    if (status == 200) {
                        // The step is set before showEnterOtp, which reads it for the fallback
                        // title.
                        _cAction = LoginActivity.AC_LOGIN_REGISTER;
                        JsonObject dataObj = reply.getObject("data");
                        if (dataObj != null) {
                            sendMode = dataObj.getStringOr("sendMode", "");

                            actionOtpCahe = OTP_REGISTER;
                            showCountDownTimeOtp(dataObj, OTP_REGISTER);
                            showEnterOtp(reply.getStringOr("message", ""));
                        }
                    } else {
                        if (reply.has("message")) {
                            ChannelPlayer.showToast(reply.getString("message"));
                        }
                    }
                });

            } else if (isExistResponse == EXIST) {
                // Existing account in OTP-login mode (set by loginByQR) requests a login code and
                // records phone and purpose.
                if (_cAction == AC_LOGIN_BY_OTP) {
                    if (result.has("message"))
                        ChannelPlayer.showToast(result.getString("message"));
                    ApiRequests.checkSignatureAction(LoginActivity.this, phone, OTP_LOGIN, sendMode, (ok, status, resp, reply) -> {
                        ChannelPlayer.log("fRequestOTP: " + reply.toString());
                        ChannelPlayer.hideLoading();
                        if (status == 200) {
                            phoneCache = phone;
                            _cAction = AC_LOGIN_BY_OTP;
                            JsonObject dataObj = reply.getObject("data");
                            if (dataObj != null) {
                                sendMode = dataObj.getStringOr("sendMode", "");

                                actionOtpCahe = OTP_LOGIN;
                                showCountDownTimeOtp(dataObj, OTP_LOGIN);
                                showEnterOtp(reply.getStringOr("message", ""));
                            }
                        } else if (reply.has("message")) {
                            ChannelPlayer.showToast(reply.getString("message"));
                        }
                    });

                } else {
                    // Otherwise the existing account signs in with a password.
                    _cAction = AC_LOGIN;
                    showEnterPassword();
                }
            }
        }
    }

    /**
     * Handles the verify reply for the typed code. Status 0 moves on by _cAction and starts the
     * new-password window. 4012 or 4014 redraws the OTP panel locked. Any other result goes to
     * showError.
     */
    private void processOtpResponse(boolean success, int code, ResponseInfo info, JsonObject result) {
        ChannelPlayer.log("processOtpResponse: " + result.toString());
        if (code == 200) {
            if (result.has("status")) {
                int ec = result.getInt("status");
                if (ec == 0) {
                    // SUCCESS
                    JsonObject data = result.getObject("data");
                    // The verify reply may carry a new otpId, which replaces the request's id for
                    // the calls that follow.
                    if (data != null && data.has("otpId")) {
                        otpId = data.getString("otpId");
                    }
                    // Register, reset and AC_LOGIN_PASSWORD open the new-password panel.
                    // Change-OTP first advances to AC_CHANGE_PASS_2. OTP login signs in at once
                    // with passOtp.
                    if (_cAction == AC_LOGIN_REGISTER) {
                        showRegisterPassword();
                    } else if (_cAction == AC_CHANGE_PASS_OTP) {
                        _cAction = AC_CHANGE_PASS_2;
                        showRegisterPassword();
                    } else if (_cAction == AC_LOGIN_PASSWORD) {
                        showRegisterPassword();
                    } else if (_cAction == AC_LOGIN_NEWPASS) {
                        showChangePassword();
                    } else if (_cAction == AC_LOGIN_BY_OTP) {
                        // OTP login sends phoneCache, passOtp and the verified otpId. The toast
                        // uses the verify reply's message.
                        ApiRequests.getOrder(ScreenScaler.activity, phoneCache, passOtp, otpId, new ResponseCallback() {
                            @Override
                            public void onResponse(boolean success, int code, ResponseInfo info, JsonObject obj) {
                                hideLoading();
                                obj.toString();
                                if (obj.has("status")) {
                                    if (obj.getInt("status") == 0) {
                                        TvHelper.setPassword(passOtp);
                                        AuthManager.processLogin(obj);
                                        if (result.has("message"))
                                            ChannelPlayer.showToast(result.getString("message"));
                                        startHome();
                                        PlayerActivity.resetRevalidateData();
                                    } else ChannelPlayer.showError(obj);
                                }
                            }
                        });
                    } else if (_cAction == AC_RESET_PASS) {
                        showChangePassword();
                    }
                    // The window length comes from the verify reply. Without it the value is -1
                    // and no timer starts.
                    if (data != null && data.has("expireTime")) {
                        _passwordRemainTime = data.getInt("expireTime");
                    } else {
                        _passwordRemainTime = -1;
                    }
                    // The OTP timer is stopped so it cannot call enterOtpResend after the code was
                    // accepted.
                    if (_otpCountDown != null)
                        _otpCountDown.cancel();
                    if (_passCountDown != null)
                        _passCountDown.cancel();
                    if ( _passwordRemainTime > 0) {
                        tvRemainPass.setVisibility(View.VISIBLE);
                        _passCountDown = new CountDownTimer(_passwordRemainTime * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // This label does not round up: 29,998 ms shows as 29 s.
                                tvRemainPass.setText((int) (millisUntilFinished / 1000) + "s " + TvHelper.getStringRes(StringIds.password_time_remaining));
                            }

                            @Override
                            public void onFinish() {
                                // On timeout, a toast for the current step is shown, and back is
                                // pressed to leave the new-password panel.
                                if (_cAction == AC_LOGIN_REGISTER) {
                                    ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.register_timeout));
                                } else if (_cAction == AC_RESET_PASS) {
                                    ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.reset_password_timeout));
                                } else {
                                    ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.change_password_timeout));
                                }
                                if (findViewById(R.id.CLEnterPhone).getVisibility() != View.VISIBLE) {
                                    ChannelPlayer.log("onFinishcounttime");
                                    onBack();
                                }
                                onBack();
                            }
                        };
                        _passCountDown.start();
                    } else {
                        ChannelPlayer.showError(result);
                        tvRemainPass.setVisibility(View.GONE);
                    }
                } else if (ec == 4014 || ec == 4012) {
                    isDisable = 1;
                    ChannelPlayer.showError(result);
                    showEnterOtp(result.getStringOr("message", ""));
                } else {
                    ChannelPlayer.showError(result);
                }
            } else {
                ChannelPlayer.showError(result);
            }
        } else {
            ChannelPlayer.showError(result);
        }
    }
}
