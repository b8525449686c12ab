package bc;

import com.velrilio.activity.R;

/** The drawable ids this part of the app uses, by the names its code gives them, mapped onto the generated R. */
public class DrawableIds {
    public static final int A = R.drawable.payment_time_bg_a;
    public static final int B = R.drawable.payment_time_bg_b;
    public static final int C = R.drawable.payment_time_bg_c;
    public static final int C1 = R.drawable.payment_step_current;
    public static final int D = R.drawable.payment_time_bg_d;
    public static final int E = R.drawable.payment_time_bg_e;
    public static final int J1 = R.drawable.payment_step_other;
    public static final int defaultBackground = R.drawable.default_background;
}
