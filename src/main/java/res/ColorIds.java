package res;

import com.velrilio.activity.R;

/** The color ids this part of the app uses, by the names its code gives them, mapped onto the generated R. */
public class ColorIds {
    public static final int itemInfoFocused = R.color.itemInfoFocused;
    public static final int itemInfoNormal = R.color.itemInfoNormal;
    public static final int stepLabelText = R.color.stepLabelText;
    public static final int subtitle_focused = R.color.subtitle_focused;
    public static final int subtitle_normal = R.color.subtitle_normal;
}
