package res;

import com.velrilio.activity.R;

/** The view ids this part of the app uses, by the names its code gives them, mapped onto the generated R. */
public class Ids {
    public static final int date_current = R.id.date_current;
    public static final int date_next = R.id.date_next;
    public static final int date_previous = R.id.date_previous;
    public static final int empty_view = R.id.empty_view;
    public static final int focus_grid = R.id.focus_grid;
    public static final int hint_text = R.id.hint_text;
    public static final int item_background = R.id.item_background;
    public static final int item_icon = R.id.item_icon;
    public static final int item_live = R.id.item_live;
    public static final int item_marker = R.id.item_marker;
    public static final int item_time = R.id.item_time;
    public static final int item_title = R.id.item_title;
    public static final int program_list = R.id.program_list;
}
