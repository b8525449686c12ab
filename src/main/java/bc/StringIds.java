/*
 * Maps the string ids that code in package bc uses onto the generated R, each field holding the
 * value of the R.string entry it names.
 */
package bc;

import com.velrilio.activity.R;

/** The string ids this part of the app uses, by the names its code gives them, mapped onto the generated R. */
public class StringIds {
    /**
     * Q, U0, b2, i, q and r keep the R entry names as they stand; U0 here is a string id, distinct
     * from the layout id LayoutIds.U0 in this same package.
     */
    public static final int Q = R.string.Q;
    public static final int U0 = R.string.U0;
    public static final int b2 = R.string.b2;
    public static final int channelNotFound = R.string.channelNotFound;
    public static final int closeLabel = R.string.closeLabel;
    public static final int connectionError = R.string.connectionError;
    public static final int deviceBlocked = R.string.deviceBlocked;
    public static final int deviceBlockedDt39 = R.string.deviceBlockedDt39;
    public static final int deviceBlockedDt46 = R.string.deviceBlockedDt46;
    public static final int drmUnsupported = R.string.drmUnsupported;
    public static final int guestName = R.string.guestName;
    public static final int i = R.string.i;
    public static final int loginRequired = R.string.loginRequired;
    public static final int loginTitle = R.string.loginTitle;
    public static final int noticeTitle = R.string.noticeTitle;
    public static final int playError = R.string.playError;
    public static final int q = R.string.q;
    public static final int r = R.string.r;
}
