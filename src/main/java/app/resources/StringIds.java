package app.resources;

import com.velrilio.activity.R;

/** The string ids this part of the app uses, by the names its code gives them, mapped onto the generated R. */
public class StringIds {
    public static final int DRM_VALUE_ID = R.string.DRM_VALUE_ID;
}
