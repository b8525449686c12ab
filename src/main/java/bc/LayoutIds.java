package bc;

import com.velrilio.activity.R;

/** The layout ids this part of the app uses, by the names its code gives them, mapped onto the generated R. */
public class LayoutIds {
    public static final int N = R.layout.payment_method_item;
    public static final int O = R.layout.payment_plan_card;
    public static final int P = R.layout.payment_time_item;
    public static final int U0 = R.layout.activity_payment;
    public static final int cateItemLayout = R.layout.cate_item_layout;
    public static final int channelControllerLayout = R.layout.channel_controller_layout;
    public static final int w_activity_channel_list_page = R.layout.w_activity_channel_list_page;
}
