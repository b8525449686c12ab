package app.res;

/** The resource ids this part of the app uses, by the names its code gives them, mapped onto the generated com.velrilio.activity.R. */
public class R {
    /** Drawable ids. */
    public static class drawable {
        public static final int login_background = com.velrilio.activity.R.drawable.login_background;
    }

    /** View ids. */
    public static class id {
        public static final int BtnLogin = com.velrilio.activity.R.id.BtnLogin;
        public static final int BtnLoginAccount = com.velrilio.activity.R.id.BtnLoginAccount;
        public static final int BtnLoginNumberPhone = com.velrilio.activity.R.id.BtnLoginNumberPhone;
        public static final int BtnLoginQR = com.velrilio.activity.R.id.BtnLoginQR;
        public static final int CLEnterOtp = com.velrilio.activity.R.id.CLEnterOtp;
        public static final int CLEnterPass = com.velrilio.activity.R.id.CLEnterPass;
        public static final int CLEnterPhone = com.velrilio.activity.R.id.CLEnterPhone;
        public static final int CLPassNew = com.velrilio.activity.R.id.CLPassNew;
        public static final int CLPassword = com.velrilio.activity.R.id.CLPassword;
        public static final int ContImg = com.velrilio.activity.R.id.ContImg;
        public static final int backgroundView = com.velrilio.activity.R.id.backgroundView;
        public static final int btnBackNewPass = com.velrilio.activity.R.id.btnBackNewPass;
        public static final int btnCancel = com.velrilio.activity.R.id.btnCancel;
        public static final int btnEnterPass = com.velrilio.activity.R.id.btnEnterPass;
        public static final int btnEnterPhone = com.velrilio.activity.R.id.btnEnterPhone;
        public static final int btnForgotPass = com.velrilio.activity.R.id.btnForgotPass;
        public static final int btnNewPass = com.velrilio.activity.R.id.btnNewPass;
        public static final int btnOTPConfirm = com.velrilio.activity.R.id.btnOTPConfirm;
        public static final int btnOTPResend = com.velrilio.activity.R.id.btnOTPResend;
        public static final int btnOtpConfirmZalo = com.velrilio.activity.R.id.btnOtpConfirmZalo;
        public static final int btvContOtp = com.velrilio.activity.R.id.btvContOtp;
        public static final int btvDescription = com.velrilio.activity.R.id.btvDescription;
        public static final int btvLayoutAcc = com.velrilio.activity.R.id.btvLayoutAcc;
        public static final int btvLayoutPhone = com.velrilio.activity.R.id.btvLayoutPhone;
        public static final int btvLoginHeader = com.velrilio.activity.R.id.btvLoginHeader;
        public static final int btvLoginLabel = com.velrilio.activity.R.id.btvLoginLabel;
        public static final int btvOtpTittle = com.velrilio.activity.R.id.btvOtpTittle;
        public static final int btvQaCode = com.velrilio.activity.R.id.btvQaCode;
        public static final int btvQuestion = com.velrilio.activity.R.id.btvQuestion;
        public static final int btvRemainOtp = com.velrilio.activity.R.id.btvRemainOtp;
        public static final int btvTitleLogin = com.velrilio.activity.R.id.btvTitleLogin;
        public static final int btvTitlePhone = com.velrilio.activity.R.id.btvTitlePhone;
        public static final int btvTitleQcCode = com.velrilio.activity.R.id.btvTitleQcCode;
        public static final int editTextContainer = com.velrilio.activity.R.id.editTextContainer;
        public static final int edtOpt1 = com.velrilio.activity.R.id.edtOpt1;
        public static final int edtOpt2 = com.velrilio.activity.R.id.edtOpt2;
        public static final int edtOpt3 = com.velrilio.activity.R.id.edtOpt3;
        public static final int edtOpt4 = com.velrilio.activity.R.id.edtOpt4;
        public static final int edtPass2 = com.velrilio.activity.R.id.edtPass2;
        public static final int edtTxtNickname = com.velrilio.activity.R.id.edtTxtNickname;
        public static final int imgTitle = com.velrilio.activity.R.id.imgTitle;
        public static final int layoutIntro = com.velrilio.activity.R.id.layoutIntro;
        public static final int layoutLoginContent = com.velrilio.activity.R.id.layoutLoginContent;
        public static final int layoutLoginPanel = com.velrilio.activity.R.id.layoutLoginPanel;
        public static final int logoView = com.velrilio.activity.R.id.logoView;
        public static final int qr_code_image = com.velrilio.activity.R.id.qr_code_image;
        public static final int tvAccOther = com.velrilio.activity.R.id.tvAccOther;
        public static final int tvLoading = com.velrilio.activity.R.id.tvLoading;
        public static final int tvNumberPass = com.velrilio.activity.R.id.tvNumberPass;
        public static final int tvNumberPhone = com.velrilio.activity.R.id.tvNumberPhone;
        public static final int tvRemainPass = com.velrilio.activity.R.id.tvRemainPass;
        public static final int tvTitleOtpSignalZalo = com.velrilio.activity.R.id.tvTitleOtpSignalZalo;
        public static final int txtPasswordTitle = com.velrilio.activity.R.id.txtPasswordTitle;
    }

    /** Layout ids. */
    public static class layout {
        public static final int activity_login = com.velrilio.activity.R.layout.activity_login;
    }
}
