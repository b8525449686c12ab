package com.velrilio.activity;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.channel.ChannelPlayer;
import start.AppDriver;

/** Job 5: buying a plan (new payment screen), topping up (package screen), promo and gift codes. Orders stay unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class PurchaseTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        app.launch();
        app.waitFor(MHomeActivity.class, 20000);
        app.signIn("0901234567", "123456");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private void keys(int... codes) {
        for (int code : codes) app.key(code);
        app.settle(500);
    }

    private void assertShown(String text) {
        for (int i = 0; i < 50 && !app.texts().contains(text); i++) app.settle(100);
        assertTrue(text + " in " + app.describe(), app.texts().contains(text));
    }

    @Test
    public void lockedChannelOffersItsPlanAndTheOrderStaysUnpaid() {
        ChannelPlayer.playChannel("sport1");
        app.settle(1500);
        assertShown("Bạn cần mua Gói Thể thao để xem Sport 1");
        app.key(KEYCODE_DPAD_CENTER);
        app.waitForKeys(MNewPaymentActivity.class, 5000);
        // the screen opens on the channel's plan: its durations, then the payment methods
        assertShown("Gói Thể thao");
        assertShown("tháng");
        keys(KEYCODE_DPAD_CENTER);
        assertShown("Quét mã bằng ứng dụng ngân hàng");
        keys(KEYCODE_DPAD_CENTER);
        for (int i = 0; i < 30 && app.server.orders().isEmpty(); i++) app.settle(100);
        assertEquals(1, app.server.orders().size());
        assertTrue(app.server.orders().get(0), app.server.orders().get(0).endsWith(" sport:1M 50000 pending"));
        // back from the payment page cancels the order; then the scratch card: empty fields, then a card the server refuses
        keys(KEYCODE_BACK, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertTrue(app.server.orders().get(0).endsWith(" cancelled"));
        // Pay moves from the code field to the serial field, then checks both
        int[] pay = {KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER};
        keys(pay);
        keys(pay);
        assertEquals("Please enter the card code and serial.", app.toast());
        keys(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_UP);
        app.text("1234");
        keys(pay);
        app.text("5678");
        keys(pay);
        app.settle(1000);
        assertTrue(app.toast(), app.toast().startsWith("Chưa nhận được thanh toán"));
        assertTrue(app.server.orders().get(1).endsWith(" sport:1M 50000 pending"));
    }

    @Test
    public void topUpRefusesABadCardAndOpensAMoneyOrder() {
        ChannelPlayer.openTopUp(0);
        app.waitForKeys(MPaymentActivity.class, 5000);
        assertShown("Top up 50.000");
        keys(KEYCODE_DPAD_CENTER);
        assertShown("Ví MoMo");
        // the scratch card: Next needs a serial, then the server checks serial and PIN
        keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        int[] next = {KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER};
        keys(next);
        assertEquals("Please fill in every field.", app.toast());
        keys(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_UP);
        app.text("SERIAL1");
        keys(next);
        app.text("1111");
        keys(next);
        assertShown("Thẻ không hợp lệ hoặc đã được sử dụng");
        // the notice, then back to the methods: MoMo gives a payment page for an order that stays unpaid
        app.settle(600);
        keys(KEYCODE_BACK, KEYCODE_BACK, KEYCODE_BACK, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
        for (int i = 0; i < 30 && app.server.orders().isEmpty(); i++) app.settle(100);
        assertEquals("[money 50000 pending]", app.server.orders().toString().replaceAll("T\\w+ ", ""));
    }

    @Test
    public void promoAndGiftCodesAddAPlanOnlyForAGoodCode() {
        ChannelPlayer.openExitProfile();
        app.waitForKeys(MAccountActivity.class, 5000);
        assertShown("Gói VIP");
        // the free-live button is the sixth; Submit is below the keypad
        keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        int[] submit = {KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER};
        keys(submit);
        assertEquals("Please enter a promo code.", app.toast());
        keys(KEYCODE_DPAD_UP);
        app.text("BAD");
        keys(submit);
        // a wrong promo code: the server's notice offers the gift code entry
        assertShown("Mã khuyến mãi không đúng. Bạn có mã quà tặng?");
        app.settle(600);
        keys(KEYCODE_DPAD_CENTER);
        app.text("123");
        keys(submit);
        assertEquals("Please enter all PIN digits.", app.toast());
        keys(KEYCODE_DPAD_UP);
        app.text("4567890");
        keys(KEYCODE_DPAD_CENTER);
        assertEquals("Mã quà tặng không đúng", app.toast());
        keys(KEYCODE_DPAD_CENTER);
        app.text("freelive7");
        keys(submit);
        assertShown("Đã kích hoạt Gói Thể thao");
        assertShown("Gói Thể thao");
    }
}
