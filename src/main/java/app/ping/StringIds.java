package app.ping;

import com.velrilio.activity.R;

/** The string ids this part of the app uses, by the names its code gives them, mapped onto the generated R. */
public class StringIds {
    public static final int drmNotSupported = R.string.drmNotSupported;
    public static final int sourceEmpty = R.string.sourceEmpty;
}
