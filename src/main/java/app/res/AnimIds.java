package app.res;

import com.velrilio.activity.R;

/** The animation ids this part of the app uses, by the names its code gives them, mapped onto the generated R. */
public class AnimIds {
    public static final int inAnimation = R.anim.in_animation;
    public static final int outAnimation = R.anim.out_animation;
}
