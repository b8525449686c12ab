package res;

import com.velrilio.activity.R;

/** The layout ids this part of the app uses, by the names its code gives them, mapped onto the generated R. */
public class Layouts {
    public static final int item_program = R.layout.item_program;
    public static final int popup_program_guide = R.layout.popup_program_guide;
}
