package app.api;

import com.velrilio.activity.R;

/** The view ids this part of the app uses, by the names its code gives them, mapped onto the generated R. */
public class ViewIds {
    public static final int CONTENT_VIEW = R.id.CONTENT_VIEW;
    public static final int GUIDE_VIEW = R.id.GUIDE_VIEW;
    public static final int LOADING_ICON = R.id.LOADING_ICON;
    public static final int LOADING_VIEW = R.id.LOADING_VIEW;
    public static final int POPUP_VIEW = R.id.POPUP_VIEW;
    public static final int POPUP_VIEW_ON_TOP = R.id.POPUP_VIEW_ON_TOP;
}
