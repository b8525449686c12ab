package app.res;

import com.velrilio.activity.R;

/** The color ids this part of the app uses, by the names its code gives them, mapped onto the generated R. */
public class ColorIds {
    public static final int itemInfoFocused = R.color.itemInfoFocused;
    public static final int itemInfoNormal = R.color.itemInfoNormal;
}
