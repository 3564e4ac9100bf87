/*
 * Drives the course checkout page against the test server for each payment way. It signs in
 * through the real login screen and fakes installed payment apps in the shadow package manager.
 * Every activity is started through start, which records its controller so that close can destroy
 * them all; JUnit runs this @After before the base class stops the server. Server-side state, such
 * as recorded orders, balances and paid marks, is read and changed through PayEndpoints on the
 * current server.
 */
package com.zalsaro.activity.study.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norlano.wxapi.WXPayEntryActivity;
import com.zalsaro.R;
import com.zalsaro.ServerTestBase;
import com.zalsaro.activity.general.LoginActivity;
import com.zalsaro.pay.alipay.PayResult;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import backend.PayEndpoints;

public class PayCourseActivityTest extends ServerTestBase {
    private static final String COURSE = "orders/page?course_id=1";
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void close() {
        for (ActivityController<?> c : opened) {
            c.destroy();
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass lets intents captured from getNextStartedActivity be started here, as well as
        // new ones.
        ActivityController<T> c = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type));
        opened.add(c);
        return c.setup().get();
    }

    private PayCourseActivity open(String url, Bundle extras) throws Exception {
        PayCourseActivity a = start(PayCourseActivity.class, new Intent().putExtra("url", url).putExtras(extras == null ? new Bundle() : extras));
        // The page is ready once the pay button is enabled after loading, or once the empty view
        // shows for an unknown item.
        waitFor(() -> a.findViewById(R.id.btn_to_pay).isEnabled() || a.findViewById(R.id.empty_view).isShown());
        return a;
    }

    private void login() throws Exception {
        LoginActivity l = start(LoginActivity.class, new Intent());
        ((EditText) l.findViewById(R.id.et_login_name)).setText("student");
        ((EditText) l.findViewById(R.id.et_login_password)).setText("secret1");
        l.findViewById(R.id.btn_login).performClick();
        // Sign-in is done once the login page finishes itself.
        waitFor(l::isFinishing);
    }

    private static String text(Object root, int id) {
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((Dialog) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * method is the position in the method list: in these tests 0 is Alipay, 1 WeChat, 2 Heepay
     * and 3 the account balance.
     */
    private static void pay(PayCourseActivity a, int method) {
        ((ListView) a.findViewById(R.id.lv_pay_method)).performItemClick(null, method, method);
        a.findViewById(R.id.btn_to_pay).performClick();
    }

    private Intent next(Activity a) throws Exception {
        // A one-element array carries the intent out of the lambda, because a lambda cannot assign
        // a local variable.
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    /**
     * Registers a bare package under name, which is enough for the app to see it as installed.
     */
    private static void install(String name) {
        PackageInfo p = new PackageInfo();
        p.packageName = name;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    private Map<String, Object> lastOrder() throws Exception {
        List<Map<String, Object>> orders = PayEndpoints.of(server).orders();
        // Waits until the server has recorded at least one order, then returns the most recent
        // one.
        waitFor(() -> !orders.isEmpty());
        return orders.get(orders.size() - 1);
    }

    @Test
    public void showsPageFreeNoticeAndEmptyView() throws Exception {
        PayCourseActivity a = open(COURSE, null);
        assertEquals("高等数学精讲", text(a, R.id.tv_buyCourse_name));
        assertEquals("12 节视频，一年内反复观看", text(a, R.id.tv_goods_summary));
        assertTrue(a.findViewById(R.id.tv_goods_message).isShown());
        assertEquals("¥99", text(a, R.id.tv_goods_price));
        assertEquals("立减 10 元", text(a, R.id.tv_coupon_content));
        // The price of 99 less the 10 off coupon gives the total 89.0.
        assertEquals("总计：￥89.0", text(a, R.id.tv_goods_totalPrice));
        assertEquals(4, ((ListView) a.findViewById(R.id.lv_pay_method)).getCount());
        // A course needs no delivery address, so the address row stays hidden.
        assertTrue(!a.findViewById(R.id.ll_address_view).isShown());

        // goods_id=2 is free: the method list is hidden and an address is asked for instead.
        a = open("orders/page?goods_id=2", null);
        assertEquals("本订单无需付款，请直接点击“确定”！", text(a, R.id.tv_goods_notice));
        assertTrue(!a.findViewById(R.id.lv_pay_method).isShown());
        assertEquals("请填写收货地址", text(a, R.id.tv_value));

        // An unknown course id leaves the content hidden and shows the empty view's message.
        a = open("orders/page?course_id=99", null);
        assertTrue(!a.findViewById(R.id.content_view).isShown());
        assertEquals("没有找到这件商品", text(a, R.id.empty_text));
    }

    @Test
    public void couponChoiceRecomputesTotal() throws Exception {
        PayCourseActivity a = open(COURSE, null);
        a.findViewById(R.id.ll_coupon_area).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.rv_coupon_list_available);
        // The popup's list is measured and laid out at 480 by 800 so that its rows exist and can
        // be tapped.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Choosing the second coupon changes the total to 94.0, that is 99 less 5, and closes the
        // popup.
        list.getChildAt(1).performClick();
        assertEquals("总计：￥94.0", text(a, R.id.tv_goods_totalPrice));
        assertTrue(!popup.isShowing());
    }

    @Test
    public void signInAndMethodAreAsked() throws Exception {
        PayCourseActivity a = open(COURSE, null);
        // Paying while signed out opens the login page instead of placing an order.
        a.findViewById(R.id.btn_to_pay).performClick();
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
        login();
        a.findViewById(R.id.btn_to_pay).performClick();
        // Once signed in, paying with no method chosen only shows a toast.
        assertEquals("请选择一种支付方式", ShadowToast.getTextOfLatestToast());
    }

    /** Also the rules of the order number and of the page URL's parameters. */
    @Test
    public void alipayUnpaidOpensFailPage() throws Exception {
        login();
        // from_user and topic_id are extra URL parameters that must be carried into the order.
        PayCourseActivity a = open(COURSE + "&from_user=5&topic_id=7", null);
        pay(a, 0);
        Intent fail = next(a);
        assertEquals(PayFailActivity.class.getName(), fail.getComponent().getClassName());
        assertEquals("4000", fail.getStringExtra("state_code"));
        // and the user may pay again
        assertTrue(a.findViewById(R.id.btn_to_pay).isEnabled());
        // the page is not left under its loading page
        assertTrue(!((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).isShown());
        // The order keeps the URL parameters as strings and the total in hundredths: 89.0 becomes
        // 8900.
        Map<String, Object> order = lastOrder();
        assertEquals("1", order.get("course_id"));
        assertEquals("5", order.get("from_user"));
        assertEquals("7", order.get("topic_id"));
        assertEquals(8900L, order.get("total"));
        // The order number is a 10-digit Unix time in seconds followed by the suffix a23699; the
        // check allows a minute of drift.
        String num = (String) order.get("order_num");
        assertEquals("a23699", num.substring(10));
        assertTrue(Math.abs(Long.parseLong(num.substring(0, 10)) - System.currentTimeMillis() / 1000) < 60);
        // The fail page shows pay_fail formatted with the status code it was given, here 4000.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pay_fail, "4000"), text(start(PayFailActivity.class, fail), R.id.tv_pay_result));
    }

    @Test
    public void wechatPaysAndAnswers() throws Exception {
        login();
        PayCourseActivity a = open(COURSE, null);
        // WeChat is not installed yet, so choosing it only shows a warning toast.
        pay(a, 1);
        assertEquals("未安装微信或微信版本低，无法使用微信支付，请升级微信后重试", ShadowToast.getTextOfLatestToast());
        install("com.tencent.mm");
        a.findViewById(R.id.btn_to_pay).performClick();
        Intent sent = next(a);
        Map<String, Object> order = lastOrder();
        assertEquals("com.tencent.mm", sent.getPackage());
        // The intent goes to the WeChat package with a prepay id made of "wx" and the order
        // number.
        assertEquals("wx" + order.get("order_num"), sent.getStringExtra("prepayid"));

        // The order is marked paid on the server before WXPayEntryActivity reports errCode 0; the
        // pay page then opens home/feed and finishes.
        PayEndpoints.of(server).notifyPaid((String) order.get("order_id"));
        start(WXPayEntryActivity.class, new Intent().putExtra("type", 5).putExtra("errCode", 0));
        assertEquals("home/feed", next(a).getStringExtra("url"));
        assertTrue(a.isFinishing());

        // An errCode of -2 instead opens the fail page with "-2" as state_code.
        Activity w = start(WXPayEntryActivity.class, new Intent().putExtra("type", 5).putExtra("errCode", -2));
        assertEquals("-2", next(w).getStringExtra("state_code"));
    }

    @Test
    public void webWayOpensChooser() throws Exception {
        login();
        install("com.tencent.mm");
        // For course 3 with WeChat chosen, the app opens a chooser for a VIEW intent on the
        // server's webpay address for that item and shows a notice.
        PayCourseActivity a = open("orders/page?course_id=3", null);
        pay(a, 1);
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(view.getDataString().startsWith(server.getUrl() + "orders/webpay?goods_id=3&"));
        assertTrue(a.findViewById(R.id.tv_notice).isShown());
    }

    @Test
    public void heepayNeedsPluginAndAnswersUnpaid() throws Exception {
        login();
        PayCourseActivity a = open(COURSE, null);
        pay(a, 2);
        // A condition that is already true just runs the main looper once, so pending work from
        // the tap takes effect before the checks.
        waitFor(() -> true);
        // Without the Heepay plugin installed, choosing it starts nothing, shows no toast and
        // creates no order.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(PayEndpoints.of(server).orders().isEmpty());
        install("com.junnet.heepay");
        // after the helper's answer the server is asked; here it finds the order paid
        server.on("orders/query", r -> BackendServer.ok("action", "", "action_url", ""));
        a.findViewById(R.id.btn_to_pay).performClick();
        // The helper's answer is reported as unpaid, the order is recorded with pay_type heepay,
        // and the page finishes.
        waitFor(() -> "未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("heepay", lastOrder().get("pay_type"));
        waitFor(a::isFinishing);
    }

    /**
     * value1 carries the account balance and isCheck whether a pay password is set; method 3
     * checks both before it asks for a password.
     */
    private PayCourseActivity openAccount(float balance, boolean hasPassword) throws Exception {
        Bundle extras = new Bundle();
        extras.putFloat("value1", balance);
        extras.putBoolean("isCheck", hasPassword);
        PayCourseActivity a = open(COURSE, extras);
        pay(a, 3);
        return a;
    }

    @Test
    public void accountWayChecksBalancePasswordAndWallet() throws Exception {
        login();
        // A zero balance and a missing password each stop at a dialog tip before any password
        // input.
        openAccount(0, true);
        assertEquals("星途账户余额不足，请充值", text(ShadowDialog.getLatestDialog(), R.id.tv_account_dialog_tip));
        openAccount(10000, false);
        assertEquals("没有支付密码，请去设置", text(ShadowDialog.getLatestDialog(), R.id.tv_account_dialog_tip));

        PayCourseActivity a = openAccount(10000, true);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pay_pwd_input)).setText("123456");
        waitFor(() -> "账户余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // After the server credits user 1001, the same flow succeeds and the page finishes.
        PayEndpoints.of(server).credit("1001", 10000);
        a.findViewById(R.id.btn_to_pay).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pay_pwd_input)).setText("123456");
        waitFor(a::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freeOrderOpensSuccessPage() throws Exception {
        login();
        PayCourseActivity a = open("orders/page?goods_id=2", null);
        // A free item needs no method: tapping pay opens the success page and the server marks the
        // order paid.
        a.findViewById(R.id.btn_to_pay).performClick();
        Intent success = next(a);
        assertTrue(Boolean.TRUE.equals(lastOrder().get("paid")));
        Activity s = start(PaySuccessActivity.class, success);
        assertEquals("领取成功，手册将寄到你的地址", text(s, R.id.tv_pay_result));
        // The success page's button opens the word bank list.
        s.findViewById(R.id.btn_pay_result).performClick();
        assertEquals("dict/wordBanks", next(s).getStringExtra("url"));
    }

    @Test
    public void alipayResultIsParsed() {
        // The string is made of key={value} pairs joined by ';', and a value may hold braces,
        // quotes and ';', as the result here does.
        PayResult r = new PayResult("resultStatus={6001};result={{\"a\":\"x};y\"}};memo={用户取消}");
        assertEquals("6001", r.getResultStatus());
        assertEquals("{\"a\":\"x};y\"}", r.getResult());
        // Keys may come in any order, and empty values are accepted.
        r = new PayResult("memo={};resultStatus={9000};result={}");
        assertEquals("9000", r.getResultStatus());
    }
}
