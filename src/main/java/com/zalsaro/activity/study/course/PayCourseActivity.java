/*
 * Runs the checkout screen for buying a course, goods or a top-up. The screen loads an order
 * summary from the URL passed in the "url" extra and shows the name, price, coupon, address and
 * pay methods. When the user confirms, it creates an order for the chosen method, or a free order
 * when the price is not above zero. Every HttpHelper reply comes back to onSuccess, onError or
 * onFailure with a request code: 1 load, 3 Alipay, 4 WeChat, 5 Heepay, 7 free order, 10 order
 * query. Payment SDK results return through resultHandler or a CommenEvent of type 16, and both
 * paths end in requestOrderQuery. The ids parsed from the URL, price, payType and couponUid are
 * shared state, and they must be set before submitOrder runs.
 */
package com.zalsaro.activity.study.course;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.activity.general.LoginActivity;
import com.zalsaro.activity.mine.AccountPwdSetActivity;
import com.zalsaro.activity.mine.AddressActivity;
import com.zalsaro.activity.mine.MineAccountActivity;
import com.zalsaro.adapter.AvailableCouponListAdapter;
import com.zalsaro.adapter.PayMethodAdapter;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.entity.HeepayModel;
import com.zalsaro.entity.PayMethodEntity;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.event.DefaultNullEvent;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.pay.alipay.PayResult;
import com.zalsaro.util.InputMethodUtils;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomListView;
import com.zalsaro.widget.CustomToast;
import com.zalsaro.widget.PayPasswordInput;
import com.zalsaro.wxapi.MD5;
import com.junnet.heepay.service.HeepayServiceHelper;
import com.orhanobut.logger.Logger;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付课程
 */
public class PayCourseActivity extends CommonActivity implements View.OnClickListener, HttpHelper.HttpListener {
    /**
     * Receives payment SDK results on the thread that created the activity, since a Handler built
     * without a Looper binds to the creating thread's looper. Code 6 is posted by the Alipay
     * worker thread started in onSuccess for request 3. The two large codes come from
     * HeepayServiceHelper, which is handed this handler; their values are used as they stand.
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj is read through toString and parsed as JSON. total_amt falls back to ""
                // and pay_amt to "0" when absent, and third_status is toasted only if present.
                // bill_status is required: getInt throws JSONException when it is missing, the
                // catch only prints the trace, and then no order query is sent.
                case 1048579:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        String totalAmt = "";
                        String payAmt = "0";
                        if (jsonObject.has("total_amt")) totalAmt = jsonObject.getString("total_amt");
                        if (jsonObject.has("pay_amt")) payAmt = jsonObject.getString("pay_amt");
                        if (jsonObject.has("third_status")) {
                            CustomToast.show(PayCourseActivity.this, jsonObject.getString("third_status"));
                        }
                        int billStatus = jsonObject.getInt("bill_status");
                        Logger.d("HeePay", "totalAmt=" + totalAmt + "\n" + "payAmt=" + payAmt + "\n" + "status=" + billStatus);
                        // bill_status is only logged, so the final outcome comes from the
                        // orders/query reply handled as request 10.
                        requestOrderQuery();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1048581:
                    // Only acts once heepayModel has been created by submitOrder; while it is null
                    // this message is ignored.
                    if (heepayModel != null) startHeepayPay(heepayModel);
                    break;
                case 6:
                    // msg.obj is the raw string returned by PayTask.pay on the worker thread;
                    // PayResult splits it into result and status.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息

                    Logger.d("同步返回需要验证的信息  resultInfo = " + resultInfo);

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        CustomToast.show("支付成功");
                        requestOrderQuery();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        CustomToast.show("支付结果确认中");
                    } else {
                        CustomToast.show(PayCourseActivity.this, "支付失败");
                        payButton.setEnabled(true);
                        startActivity(new Intent(PayCourseActivity.this, PayFailActivity.class).putExtra("state_code", resultStatus));
                    }
                    break;
            }
        }
    };

    /**
     * Read from the "isCheck" extra; in the account-balance branch it picks the password dialog
     * over the set-password tip.
     */
    private boolean hasPayPassword;
    private TextView courseNameText;
    private TextView goodsSummaryText;
    private TextView goodsPriceText;
    /**
     * URL opened in a browser when payWay is "web"; both values come from the load reply (request
     * 1).
     */
    private String payUrl;
    /**
     * Starts as "app", so WeChat pay uses the in-app SDK unless the load reply says "web".
     */
    private String payWay = "app";
    /**
     * Client-side order number sent as order_num; submitOrder regenerates it on every attempt.
     */
    private String orderNum;
    private HeepayServiceHelper heepayHelper;
    private View contentView;
    private View emptyView;
    private View goodsPriceLayout;
    private CustomListView payMethodList;
    private View payMethodLayout;
    private View goodsSummaryLayout;
    private View goodsNameLayout;
    private LinearLayout couponLayout;
    private TextView couponTitleText;
    private TextView couponContentText;
    /**
     * uid of the applied coupon, sent as my_coupon_id; an empty string means no coupon.
     */
    private String couponUid = "";
    private View goodsMessageLayout;
    private TextView goodsMessageText;
    private View buyLayout;
    /**
     * pay_type value that selects the Heepay branch in submitOrder and is also sent to the server
     * as pay_type.
     */
    private String heepayType = "heepay";
    private TextView totalPriceText;
    private TextView goodsNoticeText;
    private Button payButton;
    /**
     * Filled from the goods_id URL parameter by parseUrlParams; the "url" prefix tells it apart
     * from the goods id sent in queries.
     */
    private String urlGoodsId;
    /**
     * Filled from the order_id URL parameter; it wins over every other id when requestOrderQuery
     * picks goods_id.
     */
    private String urlOrderId;
    /**
     * Set only by payMethodClickListener. It stays null until a method is tapped, and in that
     * state submitOrder only shows a toast.
     */
    private String payType;
    private String mealId;
    /**
     * Set by fillPayRequest from the WeChat create reply and reused by sendWxPayRequest to
     * register the app.
     */
    private String appId;
    private PayReq payReq;
    private IWXAPI wxApi;
    private String courseId;
    /**
     * Created in the Heepay branch of submitOrder, filled with token, agent id and bill number by
     * the request-5 reply, and read by startHeepayPay.
     */
    private HeepayModel heepayModel;
    /**
     * Bundle handed to HeepayServiceHelper; rebuilt on each startHeepayPay call.
     */
    private Bundle heepayBundle;
    /**
     * Holds the "extend" object of the free-order reply (request 7); nothing in this class reads
     * it afterwards.
     */
    private JsonObject extendInfo;
    /**
     * Goods name from the load reply; the Heepay order sends it shortened as goods_name and in
     * full as REMARK.
     */
    private String goodsName;
    /**
     * Comma list or similar set of cart ids from the cart_ids URL parameter; numbers is read
     * alongside it and both travel together in create requests.
     */
    private String cartIds;
    private String numbers;
    private View addressLayout;
    private View addressArrowView;
    private TextView addressHintText;
    private TextView titleText;
    /**
     * Referral user from the from_user URL parameter, forwarded to order create and query.
     */
    private String fromUser;
    /**
     * The "url" intent extra. It is the endpoint of the load request, the base of every
     * orders/create request (path swapped), and the source of URL parameters.
     */
    private String requestUrl;
    private String recharge;
    /**
     * From the "value" extra. A non-empty value is added to the load request, and it also counts
     * as enough purchase info in onClick.
     */
    private String amount;
    private String reward;
    /**
     * Server order id taken from the create replies (3, 4, 5) and sent as order_id in
     * orders/query.
     */
    private String orderId;
    /**
     * Price from the load reply in the server's smallest unit: it is divided by 100 where shown
     * with a coupon and for the Heepay bill price, but compared raw with accountBalance and drawn
     * raw from the account.
     */
    private float price;
    /**
     * Entries behind the pay-method list; payMethodClickListener keeps at most one of them
     * checked.
     */
    private ArrayList<PayMethodEntity> payMethods;
    private PayMethodAdapter payMethodAdapter;
    private String groupBuying;//团购
    private String groupBuyingId;//拼团id
    /**
     * Read first from the "topic_id" extra; parseUrlParams runs afterwards in onCreate, so a
     * topic_id in the URL overrides the extra.
     */
    private String topicId;
    /**
     * Balance passed in the "value1" extra; the account-balance branch refuses to pay when it is
     * below price.
     */
    private float accountBalance;


    @Override
    public int getLayoutId() {
        // Supplies every view id looked up in initViews and the coupon popup anchor.
        return R.layout.activity_buy_course;
    }

    /**
     * Hands the bill from the request-5 reply to HeepayServiceHelper, together with resultHandler,
     * so results come back through handleMessage. The agent id must be a numeric string, because
     * Integer.valueOf throws NumberFormatException otherwise. The helper gets a fresh instance
     * each call.
     */
    private void startHeepayPay(final HeepayModel heepayModel) {
        heepayBundle = new Bundle();
        heepayBundle.putString("tid", heepayModel.getTokenId());
        heepayBundle.putInt("aid", Integer.valueOf(heepayModel.getAgentId()));
        heepayBundle.putString("bn", heepayModel.getBillNo());
        heepayBundle.putBoolean("hidden", true);

        heepayHelper = new HeepayServiceHelper(this);
        heepayHelper.a(heepayBundle, resultHandler, 1048578);
    }

    /**
     * Shows available coupons in a bottom popup two-thirds of the screen high. Picking one updates
     * the coupon text, couponUid and the total shown. object is the load reply, which is used only
     * for its price. A null list shows a "no coupon" toast instead of the list.
     */
    private void showCouponSheet(final JsonObject object, List<JsonObject> couponObjects) {
        View sheetView = getLayoutInflater().inflate(R.layout.view_coupon_botton_sheet, null);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        int height = windowManager.getDefaultDisplay().getHeight();
        // Integer math: a 1920 px display gives a popup 1920 * 2 / 3 = 1280 px high.
        final PopupWindow popupWindow = new PopupWindow(sheetView, ViewGroup.LayoutParams.MATCH_PARENT, height * 2 / 3);
        popupWindow.setFocusable(true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        popupWindow.setAnimationStyle(R.style.coupon_popwindow_anim_style);
        popupWindow.showAtLocation(totalPriceText, Gravity.BOTTOM, 0, 0);

        // Undoes the 0.7 dimming applied below, so the activity returns to full opacity however
        // the sheet is closed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
        if (couponObjects != null) {
            RecyclerView couponListView = (RecyclerView) sheetView.findViewById(R.id.rv_coupon_list_available);
            TextView sureText = (TextView) sheetView.findViewById(R.id.tv_coupon_list_sure);
            couponListView.setHasFixedSize(true);
            couponListView.setLayoutManager(new LinearLayoutManager(getContext()));
            final AvailableCouponListAdapter couponListAdapter = new AvailableCouponListAdapter(R.layout.item_available_coupon);
            couponListView.setAdapter(couponListAdapter);

            // Binding to the RecyclerView is needed before setEmptyView, so the empty page can be
            // attached when the list has no items.
            couponListAdapter.bindToRecyclerView(couponListView);
            couponListAdapter.setEmptyView(R.layout.view_empty_page);
            DividerItemDecoration divider = new DividerItemDecoration(
                    getContext(), DividerItemDecoration.VERTICAL);
            divider.setDrawable(getResources().getDrawable(R.drawable.divider_rv_line));
            couponListView.addItemDecoration(divider);
            couponListAdapter.setNewData(couponObjects);

            sureText.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                popupWindow.dismiss();
                                            }
                                        }
            );
            // Passes the coupon applied at load or last picked, so the adapter can mark it as
            // selected when the sheet opens.
            couponListAdapter.setSelectedUid(getCouponUid());
            // One-element array so the anonymous listener can replace the last checked box;
            // captured locals must be effectively final.
            final CheckBox[] lastChecked = {null};
            couponListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    JsonObject selectObject = (JsonObject) adapter.getItem(position);
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_available_check);
                    // The box is toggled here on item tap and made non-clickable, so the row click
                    // is the only path that changes it. The previously tapped box is then cleared
                    // to keep one mark.
                    checkBox.setClickable(false);
                    checkBox.setChecked(!checkBox.isChecked());
                    if (lastChecked[0] != null) lastChecked[0].setChecked(false);
                    lastChecked[0] = checkBox;

                    if (selectObject != null) {
                        couponContentText.setText(selectObject.getString("word"));
                        int couponValue = selectObject.getInt("value");
                        setCouponUid(selectObject.getString("uid"));
                        // Both values are in the same smallest unit and the division is float:
                        // price 9900 with coupon value 1000 shows "总计：￥89.0".
                        float priceValue = object.getFloat("price");
                        totalPriceText.setText("总计：￥" + (priceValue - couponValue) / 100);
                        popupWindow.dismiss();
                    } else {
                        CustomToast.show("优惠券选择失败");
                    }
                }
            });
            popupWindow.showAtLocation(totalPriceText, Gravity.BOTTOM, 0, 0);

            // Dims the activity to 70% opacity while the sheet is open; the dismiss listener above
            // restores 1.0.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 0.7f;
            getWindow().setAttributes(params);
        } else CustomToast.show("没有可用优惠券");
    }

    private void setCouponUid(String couponUid) {
        this.couponUid = couponUid;
    }

    /**
     * Pays from the in-app account by posting account/draw with the entered password, the amount,
     * topic_id and type "2". On success it toasts the server message, posts CommenEvent(18) for
     * other subscribers and closes the screen. On an error reply it only toasts the message, and
     * on a transport failure it only hides the loading view.
     */
    private void drawFromAccount(String pwd, String amount) {
        showLoading(true);
        UrlHelper urlHelper = new UrlHelper("account/draw");
        urlHelper.addParam("password", pwd);
        urlHelper.addParam("amount", amount);
        urlHelper.addParam("topic_id", topicId);
        urlHelper.addParam("type", "2");
        new HttpHelper(getContext()).sendRequest(urlHelper, new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(JsonObject object, int which) {

                CustomToast.show(object.getString("msg"));
                // Type 18 is not handled by wxPayResult here, which reacts only to 16, so this
                // event is for other subscribers.
                EventBus.getDefault().post(new CommenEvent(18));
                finish();
            }

            @Override
            public boolean onError(JsonObject object, int which, boolean isListNull) {

                CustomToast.show(object.getString("msg"));
                return false;
            }

            @Override
            public boolean onFailure(int which) {
                hideLoading();
                return false;
            }

        });
    }

    /**
     * 弹出支付密码输入对话框
     */
    private void showPayPasswordDialog() {
        // The dialog is shown before its views are filled, so the size set at the end is applied
        // to a window that already exists.
        final CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_account_pwd_input, null);
        PayPasswordInput passwordInput = (PayPasswordInput) view.findViewById(R.id.pay_pwd_input);
        TextView pollBalanceText = (TextView) view.findViewById(R.id.tv_account_poll_num);
        TextView dialogTitleText = (TextView) view.findViewById(R.id.tv_pwd_pay_title_dialog);
        TextView rememberPwdText = (TextView) view.findViewById(R.id.tv_account_remember_pwd);
        ImageView closeView = (ImageView) view.findViewById(R.id.iv_poll_close);
        final CustomDialog payDialog = builder.create(view);
        payDialog.show();
        // Shows price as stored, without the division by 100 used elsewhere on this screen.
        pollBalanceText.setText(String.valueOf(price));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payDialog.dismiss();
            }
        });
        rememberPwdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forgot-password link: opens the password setup screen and closes this dialog.
                PayCourseActivity.this.startActivity(new Intent(getContext(), AccountPwdSetActivity.class));
                payDialog.dismiss();
            }
        });
        passwordInput.setBorderLineColor(getResources().getColor(R.color.color_cccccc));
        passwordInput.setup(getResources().getColor(R.color.text_color_333333), 14, 6, false, 9679);
        // Fires when the input is complete. It hides the keyboard and then draws exactly price
        // from the account with the entered password.
        passwordInput.setOnPasswordFinishListener(new PayPasswordInput.OnPasswordFinishListener() {
            @Override
            public void onPasswordFinish(String str) {
                InputMethodUtils.hideSoftInput(getHostActivity());
                PayCourseActivity.this.drawFromAccount(str, String.valueOf(price));
                payDialog.dismiss();
            }
        });
        dialogTitleText.setText("输入星途账户密码");
        Window dialogWindow = payDialog.getWindow();
        DisplayMetrics dm = HSApplication.getInstance().getResources().getDisplayMetrics();
        if (dialogWindow != null) {
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's input receive the soft keyboard,
            // and SOFT_INPUT_STATE_ALWAYS_VISIBLE opens it with the dialog.
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            // 295 x 210 dp converted to pixels with the display density; at density 3.0 this gives
            // 885 x 630 px.
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 295, dm);
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 210, dm);
            dialogWindow.setAttributes(params);
        }
    }

    /**
     * Asks the user to set a pay password. The dialog is built in every case but shown only when
     * hasPassword is false; with true nothing appears. The confirm button opens
     * AccountPwdSetActivity.
     */
    private void showAccountSetTip(boolean hasPassword, String tip) {
        final CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_account_set_tip, null);
        TextView cancelText = (TextView) view.findViewById(R.id.tv_account_cancel);
        TextView saveText = (TextView) view.findViewById(R.id.tv_account_save);
        TextView tipText = (TextView) view.findViewById(R.id.tv_account_dialog_tip);
        final CustomDialog dialog = builder.create(view);


        if (!hasPassword) {
            dialog.show();
            Window dialogWindow = dialog.getWindow();
            DisplayMetrics dm = HSApplication.getInstance().getResources().getDisplayMetrics();
            if (dialogWindow != null) {
                WindowManager.LayoutParams params = dialogWindow.getAttributes();
                params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 295, dm);
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 182, dm);
                dialogWindow.setAttributes(params);
            }
            tipText.setText(tip);
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            saveText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayCourseActivity.this.startActivity(new Intent(getHostActivity(), AccountPwdSetActivity.class));
                    dialog.dismiss();
                }
            });
        }
    }


    /**
     * Copies the WeChat prepay fields of the request-4 reply into payReq and keeps appid for
     * registration. It must run before sendWxPayRequest, which sends exactly this payReq.
     */
    private void fillPayRequest(JsonObject object) {
        appId = object.getString("appid");

        payReq = new PayReq();
        payReq.appId = appId;
        payReq.partnerId = object.getString("partnerid");
        payReq.prepayId = object.getString("prepayid");
        payReq.packageValue = object.getString("package");
        payReq.nonceStr = object.getString("noncestr");
        payReq.timeStamp = object.getString("timestamp");
        payReq.sign = object.getString("sign");
    }

    /**
     * Shown when accountBalance is below price. The confirm button, relabelled "确定", opens
     * MineAccountActivity at "account/account" so the user can top up.
     */
    private void showAccountLackDialog(String tip) {
        final CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_account_lack_tip, null);
        TextView cancelText = (TextView) view.findViewById(R.id.tv_account_cancel);
        TextView saveText = (TextView) view.findViewById(R.id.tv_account_save);
        TextView tipText = (TextView) view.findViewById(R.id.tv_account_dialog_tip);
        final CustomDialog dialog = builder.create(view);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        DisplayMetrics dm = HSApplication.getInstance().getResources().getDisplayMetrics();
        if (dialogWindow != null) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 295, dm);
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 182, dm);
            dialogWindow.setAttributes(params);
        }
        tipText.setText(tip);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        saveText.setText("确定");
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostActivity(), MineAccountActivity.class);
                intent.putExtra("url", "account/account");
                PayCourseActivity.this.startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    /**
     * 查询订单状态
     */
    private void requestOrderQuery() {
        // Re-reads the URL ids first, so the query uses the same ids as the order. Fields already
        // set are not cleared.
        parseUrlParams();
        String goodsId = "";
        // Priority is order_id, then goods_id, meal_id, course_id and cart_ids; the first
        // non-empty one is sent as goods_id. The same order is used for the browser pay URL in
        // submitOrder.
        if (!TextUtils.isEmpty(urlOrderId)) {
            goodsId = urlOrderId;
        } else if (!TextUtils.isEmpty(urlGoodsId)) {
            goodsId = urlGoodsId;
        } else if (!TextUtils.isEmpty(mealId)) {
            goodsId = mealId;
        } else if (!TextUtils.isEmpty(courseId)) {
            goodsId = courseId;
        } else if (!TextUtils.isEmpty(cartIds)) {
            goodsId = cartIds;
        }

        // from_user from the URL replaces the current value; when the URL lacks it, the value kept
        // from parseUrlParams is sent.
        Map<String, String> queryUrlParams = new UrlHelper(requestUrl).getParams();
        if (queryUrlParams.containsKey("from_user")) {
            fromUser = queryUrlParams.get("from_user");
        }
        UrlHelper urlHelper = new UrlHelper("orders/query");
        urlHelper.addParam("goods_id", goodsId);
        urlHelper.addParam("from_user", fromUser);
        urlHelper.addParam("recharge", recharge);
        urlHelper.addParam("order_id", orderId);
        urlHelper.addParam("reward", reward);
        urlHelper.addParam("topic_id", topicId);

        // Request code 10: onSuccess opens the server's follow-up action and closes this screen.
        new HttpHelper(10, getContext()).sendRequest(urlHelper, this);
    }


    /**
     * Copies query parameters of requestUrl into fields. The id keys form an else-if chain, so
     * only the first present among course_id, meal_id, goods_id, order_id and cart_ids is stored.
     * A URL carrying both course_id and goods_id sets courseId only. The remaining keys are read
     * independently.
     */
    private void parseUrlParams() {
        Map<String, String> urlParams = new UrlHelper(requestUrl).getParams();
        if (urlParams.containsKey("course_id")) {
            courseId = urlParams.get("course_id");
        } else if (urlParams.containsKey("meal_id")) {
            mealId = urlParams.get("meal_id");
        } else if (urlParams.containsKey("goods_id")) {
            urlGoodsId = urlParams.get("goods_id");
        } else if (urlParams.containsKey("order_id")) {
            urlOrderId = urlParams.get("order_id");
        } else if (urlParams.containsKey("cart_ids")) {
            cartIds = urlParams.get("cart_ids");
            // numbers is read only together with cart_ids and stays null for other purchases.
            numbers = urlParams.get("numbers");
        }
        if (urlParams.containsKey("gbuying")) {
            groupBuying = urlParams.get("gbuying");
        }
        if (urlParams.containsKey("gbuying_id")) {
            groupBuyingId = urlParams.get("gbuying_id");
        }
        if (urlParams.containsKey("from_user")) {
            fromUser = urlParams.get("from_user");
        }
        if (urlParams.containsKey("recharge")) {
            recharge = urlParams.get("recharge");
        }
        if (urlParams.containsKey("reward")) {
            reward = urlParams.get("reward");
        }
        if (urlParams.containsKey("topic_id")) {
            topicId = urlParams.get("topic_id");
        }
    }

    /**
     * Fetches the order summary from requestUrl as it stands, adding amount when present. The
     * reply is handled as request 1 in onSuccess or onError, and onRetry calls this again.
     */
    private void loadOrderInfo() {
        showLoading();
        UrlHelper urlHelper = new UrlHelper(requestUrl);
        if (!TextUtils.isEmpty(amount)) urlHelper.addParam("amount", amount);
        new HttpHelper(1, this).sendRequest(urlHelper, this);
    }

    /**
     * Turns null into "" so request parameters and the browser URL get an empty value rather than
     * the text "null".
     */
    private String getCouponUid() {
        if (TextUtils.isEmpty(couponUid)) return "";
        else
            return couponUid;
    }

    /**
     * 全额抵扣创建订单请求
     */
    private void createFreeOrder() {
        // Used when price is not above zero. The path of requestUrl is switched to orders/create
        // and fixed values are sent: pay_type "alipay", no coupon, a fresh order_num. The reply is
        // handled as request 7.
        UrlHelper urlHelper = new UrlHelper(requestUrl);
        urlHelper.setPath("orders/create");
        urlHelper.addParam("course_id", courseId);
        urlHelper.addParam("meal_id", mealId);
        urlHelper.addParam("goods_id", urlGoodsId);
        urlHelper.addParam("order_id", urlOrderId);
        urlHelper.addParam("pay_type", "alipay");
        urlHelper.addParam("cart_ids", cartIds);
        urlHelper.addParam("numbers", numbers);
        urlHelper.addParam("order_num", generateOrderNum());
        new HttpHelper(7, this).sendRequest(urlHelper, this);
    }

    private void submitOrder() {
        // Without a selected method nothing is created. Each branch below is chosen by comparing
        // payType with the pay_type strings of the method list.
        if (TextUtils.isEmpty(payType)) {
            CustomToast.show("请选择一种支付方式");
        } else {
            // A new number per attempt; two attempts in the same second for the same user and
            // goods produce the same value (see generateOrderNum).
            orderNum = generateOrderNum();
            Logger.d("mOrderNumStr == " + orderNum);
            if (TextUtils.equals("alipay", payType)) {
                // Disabled to stop repeat taps while the order is created. onFailure and the
                // Alipay failure status turn it back on.
                payButton.setEnabled(false);
                UrlHelper urlHelper = new UrlHelper(requestUrl);
                urlHelper.setPath("orders/create");
                urlHelper.addParam("course_id", courseId);
                urlHelper.addParam("meal_id", mealId);
                urlHelper.addParam("goods_id", urlGoodsId);
                urlHelper.addParam("order_id", urlOrderId);
                urlHelper.addParam("pay_type", "alipay");
                urlHelper.addParam("gbuying", groupBuying);
                urlHelper.addParam("from_user", fromUser);
                urlHelper.addParam("recharge", recharge);
                urlHelper.addParam("amount", amount);
                urlHelper.addParam("reward", reward);
                urlHelper.addParam("topic_id", topicId);
                // gbuying_id is added only when present; the other nullable values are passed to
                // addParam as they are.
                if (!TextUtils.isEmpty(groupBuyingId)) {
                    urlHelper.addParam("gbuying_id", groupBuyingId);
                }
                urlHelper.addParam("my_coupon_id", getCouponUid());
                urlHelper.addParam("order_num", orderNum);
                urlHelper.addParam("cart_ids", cartIds);
                urlHelper.addParam("numbers", numbers);
                // Request code 3: onSuccess starts PayTask on a worker thread with the returned
                // orderString.
                new HttpHelper(3, this).sendRequest(urlHelper, this);
            } else if (TextUtils.equals("wxpay", payType)) {
                // Uses appId as it stands when this runs; fillPayRequest sets it later from the
                // create reply, and sendWxPayRequest registers it again.
                wxApi = WXAPIFactory.createWXAPI(this, appId);
                // Compares the installed WeChat API level with a fixed minimum; below it only a
                // toast is shown and no order is created.
                boolean isWxInstalled = wxApi.getWXAppSupportAPI() >= 570425345;
                if (!isWxInstalled) {
                    CustomToast.show("未安装微信或微信版本低，无法使用微信支付，请升级微信后重试");
                } else {
                    payButton.setEnabled(false);
                    // "web" comes from the load reply; any other payWay takes the in-app SDK
                    // branch below.
                    if (TextUtils.equals(payWay, "web")) {
                        if (TextUtils.isEmpty(payUrl)) {
                            CustomToast.show("服务器开小差了！");
                        } else {
                            String goodsInfo = "";
                            if (!TextUtils.isEmpty(urlOrderId)) {
                                goodsInfo = urlOrderId;
                            } else if (!TextUtils.isEmpty(urlGoodsId)) {
                                goodsInfo = urlGoodsId;
                            } else if (!TextUtils.isEmpty(mealId)) {
                                goodsInfo = mealId;
                            } else if (!TextUtils.isEmpty(courseId)) {
                                goodsInfo = courseId;
                            } else if (!TextUtils.isEmpty(cartIds)) {
                                goodsInfo = cartIds;
                            }
                            // Builds a GET URL by string concatenation with no encoding. Null
                            // fields other than numbers and the coupon id become the text "null".
                            // The token identifies the logged-in user to the page.
                            String url = payUrl + "?goods_id=" + goodsInfo
                                    + "&numbers=" + (TextUtils.isEmpty(numbers) ? "" : numbers)
                                    + "&token=" + HSApplication.getUser().getToken()
                                    + "&pay_type=" + payType
                                    + "&" + "my_coupon_id" + "=" + getCouponUid()
                                    + "&" + "gbuying" + "=" + groupBuying
                                    + "&" + "from_user" + "=" + fromUser
                                    + "&" + "amount" + "=" + amount
                                    + "&" + "recharge" + "=" + recharge
                                    + "&" + "reward" + "=" + reward
                                    + "&" + "topic_id" + "=" + topicId
                                    + "&app_name=" + "vyk";
                            if (!TextUtils.isEmpty(groupBuyingId)) {
                                url += "&gbuying_id=" + groupBuyingId;
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The chooser title asks for the system browser. The pay button stays
                            // disabled, and tv_notice is shown as a hint while the user pays
                            // outside the app.
                            startActivity(Intent.createChooser(intent, "为保证支付成功，请选择\n【系统浏览器】"));
                            findViewById(R.id.tv_notice).setVisibility(View.VISIBLE);
                        }
                    } else {
                        UrlHelper urlHelper = new UrlHelper(requestUrl);
                        urlHelper.setPath("orders/create");
                        urlHelper.addParam("pay_type", "wxpay");
                        urlHelper.addParam("course_id", courseId);
                        urlHelper.addParam("meal_id", mealId);
                        urlHelper.addParam("goods_id", urlGoodsId);
                        urlHelper.addParam("order_id", urlOrderId);
                        urlHelper.addParam("my_coupon_id", getCouponUid());
                        urlHelper.addParam("from_user", fromUser);
                        urlHelper.addParam("gbuying", groupBuying);
                        urlHelper.addParam("recharge", recharge);
                        urlHelper.addParam("amount", amount);
                        urlHelper.addParam("reward", reward);
                        urlHelper.addParam("topic_id", topicId);
                        if (!TextUtils.isEmpty(groupBuyingId)) {
                            urlHelper.addParam("gbuying_id", groupBuyingId);
                        }
                        urlHelper.addParam("order_num", orderNum);
                        urlHelper.addParam("cart_ids", cartIds);
                        urlHelper.addParam("numbers", numbers);
                        // Request code 4: onSuccess fills payReq and sends it to WeChat.
                        new HttpHelper(4, this).sendRequest(urlHelper, this);
                    }
                }
            } else if (TextUtils.equals(heepayType, payType)) {
                // The Heepay order is created only when its package is installed; otherwise the
                // helper is started with resultHandler alone.
                boolean ins = isHeepayInstalled();
                if (ins) {
                    // Float division for the server price: price 1990 becomes "19.9".
                    String billPrice = String.valueOf(price / 100f);
                    UrlHelper urlHelper = new UrlHelper(requestUrl);
                    urlHelper.setPath("orders/create");
                    urlHelper.addParam("price", billPrice);
                    urlHelper.addParam("goods_name", Utils.ellipsize(goodsName, 12, "..."));
                    urlHelper.addParam("REMARK", goodsName);
                    urlHelper.addParam("course_id", courseId);
                    urlHelper.addParam("meal_id", mealId);
                    urlHelper.addParam("goods_id", urlGoodsId);
                    urlHelper.addParam("order_id", urlOrderId);
                    urlHelper.addParam("pay_type", heepayType);
                    urlHelper.addParam("my_coupon_id", getCouponUid());
                    urlHelper.addParam("gbuying", groupBuying);
                    urlHelper.addParam("from_user", fromUser);
                    urlHelper.addParam("recharge", recharge);
                    urlHelper.addParam("amount", amount);
                    urlHelper.addParam("reward", reward);
                    urlHelper.addParam("topic_id", topicId);
                    if (!TextUtils.isEmpty(groupBuyingId)) {
                        urlHelper.addParam("gbuying_id", groupBuyingId);
                    }
                    urlHelper.addParam("order_num", orderNum);
                    urlHelper.addParam("cart_ids", cartIds);
                    urlHelper.addParam("numbers", numbers);
                    // Request code 5: onSuccess fills the model created next and starts the
                    // helper.
                    new HttpHelper(5, this).sendRequest(urlHelper, this);
                    // A fresh model per attempt; the request-5 reply writes token, agent id and
                    // bill number into it.
                    heepayModel = new HeepayModel();

                } else {
                    heepayHelper = new HeepayServiceHelper(this);
                    heepayHelper.a(resultHandler);
                }
            } else if (TextUtils.equals(payType, "huisheng")) {
                // Both values are compared raw. The user is sent to top up, to set a password, or
                // to enter the password and pay through drawFromAccount.
                if (accountBalance < price) {
                    showAccountLackDialog("星途账户余额不足，请充值");
                } else {
                    if (!hasPayPassword) {
                        showAccountSetTip(false, "没有支付密码，请去设置");
                    } else {
                        showPayPasswordDialog();
                    }
                }
            }
        }
    }

    /**
     * Scans every installed package for a case-insensitive name match and stops at the first hit.
     */
    private boolean isHeepayInstalled() {
        boolean ins = false;
        List<PackageInfo> pinfo = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase("com.junnet.heepay")) {
                ins = true;
                break;
            }
        }
        return ins;
    }


    /**
     * 微信支付请求
     */
    private void sendWxPayRequest() {
        // Registers appId from the create reply before sending the prepared payReq. The result
        // returns as a CommenEvent of type 16, handled in wxPayResult.
        wxApi.registerApp(appId);
        wxApi.sendReq(payReq);
    }

    /**
     * Builds a 16-character order number. It takes the first 10 digits of the current epoch
     * milliseconds, which are whole seconds for 13-digit values: 1234567890123 gives "1234567890".
     * Then it appends the first 6 hex characters of the MD5 of the user id followed by the first
     * non-empty of courseId, mealId or urlGoodsId.
     */
    private String generateOrderNum() {
        String timeStr = String.valueOf(System.currentTimeMillis());
        timeStr = timeStr.substring(0, 10);
        String userInfo = "";
        if (!TextUtils.isEmpty(courseId)) {
            userInfo += courseId;
        } else if (!TextUtils.isEmpty(mealId)) {
            userInfo += mealId;
        } else if (!TextUtils.isEmpty(urlGoodsId)) {
            userInfo += urlGoodsId;
        }
        userInfo = HSApplication.getUser().getUserId() + userInfo;
        String byteString = MD5.digestHex(userInfo.getBytes());
        String encryptStr = byteString.substring(0, 6);
        return timeStr + encryptStr;
    }

    private void initViews() {
        contentView = findViewById(R.id.content_view);
        emptyView = findViewById(R.id.empty_view);
        buyLayout = findViewById(R.id.ll_for_buy);
        TextView emptyText = (TextView) findViewById(R.id.empty_text);
        emptyText.setText(R.string.text_empty_notice);

        totalPriceText = (TextView) findViewById(R.id.tv_goods_totalPrice);
        payButton = (Button) findViewById(R.id.btn_to_pay);
        payButton.setText("确定");
        payButton.setOnClickListener(this);
        // Kept disabled until the load reply arrives; onSuccess for request 1 enables it.
        payButton.setEnabled(false);
        payMethodLayout = findViewById(R.id.ll_pay_method);
        payMethodList = (CustomListView) findViewById(R.id.lv_pay_method);
        // Pay method taps go to payMethodClickListener, which sets payType.
        payMethodList.setOnItemClickListener(payMethodClickListener);
        goodsNoticeText = (TextView) findViewById(R.id.tv_goods_notice);

        goodsMessageLayout = findViewById(R.id.ll_goods_message);
        goodsMessageText = (TextView) findViewById(R.id.tv_goods_message);
        courseNameText = (TextView) findViewById(R.id.tv_buyCourse_name);
        goodsNameLayout = findViewById(R.id.ll_goods_name);
        goodsSummaryLayout = findViewById(R.id.ll_goods_summary);
        goodsSummaryText = (TextView) findViewById(R.id.tv_goods_summary);
        goodsPriceLayout = findViewById(R.id.ll_goods_price);
        goodsPriceText = (TextView) findViewById(R.id.tv_goods_price);
        titleText = (TextView) findViewById(R.id.tv_title);
        addressHintText = (TextView) findViewById(R.id.tv_value);

        couponLayout = (LinearLayout) findViewById(R.id.ll_coupon_area);
        couponTitleText = (TextView) findViewById(R.id.tv_coupon_title);
        couponContentText = (TextView) findViewById(R.id.tv_coupon_content);
        addressArrowView = findViewById(R.id.iv_receiver_arrow);
        addressLayout = findViewById(R.id.ll_address_view);

    }

    @Override
    public void onSuccess(JsonObject responseObj, int which) {
        String dialogInfo;
        if (which != 1) {
            // For every request except the load, hint, action and action_url are copied into
            // PaySuccessActivity's static fields before any branch runs.
            PaySuccessActivity.hint = responseObj.getString("hint");
            dialogInfo = responseObj.getString("action");
            PaySuccessActivity.action = dialogInfo;
            PaySuccessActivity.actionUrl = responseObj.getString("action_url");
        }
        // Load reply: shows the content and hides the empty view, then fills each section from the
        // reply, hiding sections whose text is empty.
        if (which == 1) {
            payButton.setEnabled(true);
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
            if (buyLayout.getVisibility() == View.GONE) {
                buyLayout.setVisibility(View.VISIBLE);
            }
            if (contentView.getVisibility() == View.GONE) {
                contentView.setVisibility(View.VISIBLE);
            }
            final JsonObject extend = responseObj.getJsonObject("extend");
            // extend, when present, drives the address row: its title and hint are shown, and a
            // tap opens its action.
            if (extend != null) {
                addressLayout.setVisibility(View.VISIBLE);
                dialogInfo = extend.getString("title");
                titleText.setText(dialogInfo);
                dialogInfo = extend.getString("hint");
                addressHintText.setText(dialogInfo);
                addressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String action = extend.getString("action");
                        String actionUrl = extend.getString("action_url");
                        Utils.openAction(getContext(), action, actionUrl);
                        // After the action is opened, the hint changes so the user knows the row
                        // can be tapped again to edit.
                        addressHintText.setText("点击可修改");
                    }
                });
            } else {
                addressLayout.setVisibility(View.GONE);
            }
            // Stored for submitOrder, where payWay "web" sends WeChat pay to payUrl in a browser.
            payUrl = responseObj.getString("pay_url");
            payWay = responseObj.getString("pay_way");
            dialogInfo = responseObj.getString("message");
            if (!TextUtils.isEmpty(dialogInfo)) {
                goodsMessageText.setText(dialogInfo);
                goodsMessageLayout.setVisibility(View.VISIBLE);
            } else {
                goodsMessageLayout.setVisibility(View.GONE);
            }
            goodsName = responseObj.getString("name");
            if (!TextUtils.isEmpty(goodsName)) {
                courseNameText.setText(goodsName);
                goodsNameLayout.setVisibility(View.VISIBLE);
            } else {
                goodsNameLayout.setVisibility(View.GONE);
            }
            payMethodLayout.setVisibility(View.VISIBLE);
            // price decides the path: above zero shows the method list and onClick calls
            // submitOrder; zero or less shows the notice and onClick calls createFreeOrder.
            price = responseObj.getFloat("price");
            if (price > 0.00) {
                payMethodList.setVisibility(View.VISIBLE);
                goodsNoticeText.setVisibility(View.GONE);
            } else {
                goodsNoticeText.setText("本订单无需付款，请直接点击“确定”！");
                goodsNoticeText.setVisibility(View.VISIBLE);
                payMethodList.setVisibility(View.GONE);
            }

            // show_price is server-formatted text. It sets both price fields, but the coupon block
            // below may overwrite the total.
            String showPrice = responseObj.getString("show_price");
            if (!TextUtils.isEmpty(showPrice)) {
                goodsPriceText.setText(showPrice);
                totalPriceText.setText("  总计： " + showPrice);
                goodsPriceLayout.setVisibility(View.VISIBLE);
            } else {
                goodsPriceLayout.setVisibility(View.GONE);
                totalPriceText.setText("");
            }

            // A coupon block means a coupon is already selected. Its uid is applied and the total
            // recomputed as (price - value) / 100, the same formula the sheet uses.
            final JsonObject couponObject = responseObj.getJsonObject("my_coupon");
            if (couponObject != null) {
                couponLayout.setVisibility(View.VISIBLE);
                couponTitleText.setText(couponObject.getString("title"));
                final List<JsonObject> jsonObjects = couponObject.getList();
                couponLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCouponSheet(responseObj, jsonObjects);
                    }
                });
                JsonObject selectedObject = couponObject.getJsonObject("selected");
                couponContentText.setText(selectedObject.getString("word"));
                setCouponUid(selectedObject.getString("uid"));
                final int couponValue = selectedObject.getInt("value");
                float priceValue = responseObj.getFloat("price");
                totalPriceText.setText("总计：￥" + (priceValue - couponValue) / 100);
            } else {
                couponLayout.setVisibility(View.GONE);
            }
            dialogInfo = responseObj.getString("summary");
            if (!TextUtils.isEmpty(dialogInfo)) {
                goodsSummaryText.setText(dialogInfo);
                goodsSummaryLayout.setVisibility(View.VISIBLE);
            } else {
                goodsSummaryLayout.setVisibility(View.GONE);
            }
            // The reply's top-level list holds the pay methods.
            showPayMethods(responseObj.getList());
        } else if (which == 3) {
            // A sticky DefaultNullEvent is posted whenever a pay order is created, for subscribers
            // that may register later.
            EventBus.getDefault().postSticky(new DefaultNullEvent());
            final String orderInfo = responseObj.getString("orderString");
            // PayTask.pay blocks until the user finishes, so it runs on a new thread and hands its
            // result back as message 6.
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask object = new PayTask(PayCourseActivity.this);
                    // 调用支付接口，获取支付结果
                    String result = object.pay(orderInfo, true);
                    Message msg = new Message();
                    msg.what = 6;
                    msg.obj = result;
                    resultHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
            // orderId is taken from the reply so the later orders/query can name this order.
            orderId = responseObj.getString("order_id");
        } else if (which == 4) {// 微信支付
            orderId = responseObj.getString("order_id");
            EventBus.getDefault().postSticky(new DefaultNullEvent());
            fillPayRequest(responseObj);
            sendWxPayRequest();
        } else if (which == 5) {// heepay 支付
            EventBus.getDefault().postSticky(new DefaultNullEvent());
            orderId = responseObj.getString("order_id");
            String tradeToken = responseObj.getString("token_id");
            heepayModel.setTokenId(tradeToken);
            String agentId = responseObj.getString("agent_id");
            heepayModel.setAgentId(agentId);
            // This local orderId hides the field. The field already got order_id above, while this
            // one holds the bill number from order_on.
            String orderId = responseObj.getString("order_on");
            heepayModel.setBillNo(orderId);
            if (TextUtils.isEmpty(tradeToken) || TextUtils.isEmpty(agentId) || TextUtils.isEmpty(orderId)) {
                CustomToast.show("调用银联失败！");
            } else {
                heepayHelper = new HeepayServiceHelper(this);
                heepayHelper.a(resultHandler);
            }

        } else if (which == 7) {
            // Free order result: state 0 opens the success screen and closes this one; state 1
            // opens the failure screen and keeps this one. Other states do nothing beyond the
            // event.
            extendInfo = responseObj.getJsonObject("extend");
            EventBus.getDefault().postSticky(new DefaultNullEvent());
            int state = responseObj.getInt("state");
            if (state == 0) {
                CustomToast.show("购买成功");
                startActivity(new Intent(this, PaySuccessActivity.class));
                finish();
            } else if (state == 1) {
                CustomToast.show("购买失败");
                startActivity(new Intent(this, PayFailActivity.class));
            }
        } else if (which == 10) {
            Map<String, String> urlParams = new UrlHelper(requestUrl).getParams();
            String groupId = urlParams.get("gbuying");
            String action = responseObj.getString("action");
            if ("gbuying_detail".equals(action)) {
                sendBroadcast(new Intent("com.zalsaro.anim_broadcast.buy_success"));
            }
            Utils.openAction(getContext(), responseObj.getString("action"), responseObj.getString("action_url"));
            finish();
        }
    }

    /**
     * Reuses the existing list, clears every checked flag and binds a new adapter, so a reload
     * drops any earlier choice in the list. payType is not reset here.
     */
    private void showPayMethods(List<JsonObject> payInfoObjList) {
        if (payMethods != null) {
            payMethods.clear();
        } else {
            payMethods = new ArrayList<>();
        }
        for (JsonObject infoObject : payInfoObjList) {
            PayMethodEntity methodEntity = new PayMethodEntity();
            methodEntity.setTitle(infoObject.getString("title"));
            methodEntity.setMessage(infoObject.getString("message"));
            methodEntity.setImage(infoObject.getString("image"));
            methodEntity.setPayType(infoObject.getString("pay_type"));
            methodEntity.setChecked(false);
            payMethods.add(methodEntity);
        }
        payMethodAdapter = new PayMethodAdapter(this, payMethods);
        payMethodList.setAdapter(payMethodAdapter);
    }

    /**
     * 支付方式点击监听器
     */
    private AdapterView.OnItemClickListener payMethodClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            for (PayMethodEntity entity : payMethods) {
                entity.setChecked(false);
            }
            PayMethodEntity payMethodEntity = payMethods.get(pos);
            payMethodEntity.setChecked(true);
            payType = payMethodEntity.getPayType();
            payMethodAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Retry after a failed load simply repeats the load request.
     */
    @Override
    public void onRetry(boolean isListNull) {
        super.onRetry(isListNull);
        loadOrderInfo();
    }

    /**
     * For any request code the pay button is re-enabled and loading hidden, so a failed create
     * call can be retried.
     */
    @Override
    public boolean onFailure(int which) {
        payButton.setEnabled(true);
        hideLoading();
        return false;
    }

    /**
     * Only a failed load swaps the content for the empty view; error replies for other requests
     * leave the screen as it is.
     */
    @Override
    public boolean onError(JsonObject responseObj, int which, boolean isListNull) {
        if (which == 1) {
            if (emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if (buyLayout.getVisibility() == View.VISIBLE) {
                buyLayout.setVisibility(View.GONE);
            }
            if (contentView.getVisibility() == View.VISIBLE) {
                contentView.setVisibility(View.GONE);
            }
        }
        return false;
    }

    /**
     * Lets anonymous listeners reach the activity where this would refer to the listener itself.
     */
    public Activity getHostActivity() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v == payButton) {
            //确定
            boolean hasParamInfo = !(TextUtils.isEmpty(courseId) && TextUtils.isEmpty(mealId) && TextUtils.isEmpty(urlGoodsId) && TextUtils.isEmpty(urlOrderId) && TextUtils.isEmpty(cartIds) && TextUtils.isEmpty(groupBuying) && TextUtils.isEmpty(amount));
            if (hasParamInfo) {
                // A guest is sent to log in first, with request code 8, and nothing is submitted.
                if (!HSApplication.isLogin()) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 8);
                } else {
                    // 课程购买
                    if (price > 0) {
                        submitOrder();
                    } else {
                        createFreeOrder();
                    }
                }
            } else {
                CustomToast.show(R.string.go_buy_toast);
            }
        } else if (v == addressHintText || v == addressArrowView) {
            // Opens address selection with request code 9.
            startActivityForResult(new Intent(this, AddressActivity.class), 9);
        }
    }

    /**
     * Order matters. initViews runs before the load, whose callbacks use the views. Extras are
     * read before parseUrlParams, so URL values override topic_id. The load is started last, once
     * requestUrl and amount are set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("购买");
        // Registration is paired with the unregister in onDestroy so wxPayResult stops receiving
        // after the screen is gone.
        EventBus.getDefault().register(this);
        initViews();
        requestUrl = getIntent().getStringExtra("url");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            amount = bundle.getString("value");
            accountBalance = bundle.getFloat("value1");
            topicId = bundle.getString("topic_id");
            hasPayPassword = bundle.getBoolean("isCheck");
        }
        parseUrlParams();
        loadOrderInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page timer started in onResume under the same page name.
        MobclickAgent.onPageEnd("PayCourseActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PayCourseActivity");
        MobclickAgent.onResume(this);
    }

    /**
     * Runs on the main thread. Type 16 triggers the order query, which then opens the server's
     * next screen and closes this one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxPayResult(CommenEvent<Integer> event) {
        if (event.getType() == 16) {
            requestOrderQuery();
        }
    }

}
