package res;

import com.velrilio.activity.R;

/** The drawable ids this part of the app uses, by the names its code gives them, mapped onto the generated R. */
public class Drawables {
    public static final int baseline_alarm_add_24 = R.drawable.baseline_alarm_add_24;
    public static final int baseline_alarm_on_24 = R.drawable.baseline_alarm_on_24;
    public static final int round_play_arrow_24 = R.drawable.round_play_arrow_24;
}
