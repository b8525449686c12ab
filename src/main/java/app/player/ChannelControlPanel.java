/*
 * Wraps a ChannelController view in the BaseController auto-close scheme. show() reveals the view
 * and starts the timer, and handleBack() hides it and notifies the click listener with a null
 * view.
 */
package app.player;

import android.view.View;

import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.ChannelController;

public class ChannelControlPanel extends BaseController {

    private ChannelController controller = null;

    public ChannelControlPanel(ChannelController controller, BaseView parent) {
        this.controller = controller;
        this.controller.setVisibility(View.GONE);
    }
    @Override
    public boolean handleBack() {
        // The auto-close timer also lands here. Back is consumed only while the view is shown;
        // otherwise the base handling runs and returns false.
        if (controller.getVisibility() != View.GONE) {
            controller.hide();
            controller.onHidden();
            if (clickListener != null) {
                clickListener.onClick(null);
            }
            return true;
        }
        return super.handleBack();
    }

    @Override
    public boolean isVisible() {
        return controller.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean show() {
        if (controller.getVisibility() != View.VISIBLE) {
            controller.show();
            controller.onShown();
            super.show();
            return true;
        }
        return super.show();
    }
}
