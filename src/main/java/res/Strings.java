package res;

import com.velrilio.activity.R;

/** The string ids this part of the app uses, by the names its code gives them, mapped onto the generated R. */
public class Strings {
    public static final int program_not_found = R.string.program_not_found;
    public static final int reminder_add = R.string.reminder_add;
    public static final int reminder_on = R.string.reminder_on;
    public static final int today = R.string.today;
    public static final int watch_program = R.string.watch_program;
}
