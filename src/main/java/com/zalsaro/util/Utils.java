package com.zalsaro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zalsaro.activity.MainActivity;
import com.zalsaro.activity.home.word.WordBankActivity;
import com.zalsaro.activity.home.word.WordNotebookActivity;
import com.zalsaro.activity.mine.coupon.CouponActivity;
import com.zalsaro.activity.question.QuestionShowActivity;
import com.zalsaro.activity.study.course.PayCourseActivity;
import com.zalsaro.activity.topic.TopicViewActivity;
import com.zalsaro.event.EmptyEventWithResult;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.widget.CustomToast;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Layout, format and action helpers.
 */
public class Utils {

    /**
     * The action names of feed items and buttons, and the screen each opens. "self" is no screen:
     * it sends its action_url to the server (see handleActionWithBundle).
     */
    private static final Map<String, Class<? extends Activity>> ACTIONS = new HashMap<>();

    static {
        ACTIONS.put("home", MainActivity.class);
        ACTIONS.put("topic", TopicViewActivity.class);
        ACTIONS.put("pay", PayCourseActivity.class);
        ACTIONS.put("coupon", CouponActivity.class);
        ACTIONS.put("question", QuestionShowActivity.class);
        ACTIONS.put("word_bank", WordBankActivity.class);
        ACTIONS.put("word_notebook", WordNotebookActivity.class);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A time in seconds since 1970 as "yyyy-MM-dd HH:mm"; text that is no number comes back as it is.
     */
    public static String formatDate(String seconds) {
        try {
            long time = Long.parseLong(seconds.trim()) * 1000L;
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }

    /**
     * The text cut to length characters, with the tail appended when it was cut.
     */
    public static String ellipsize(String text, int length, String tail) {
        if (text == null || text.length() <= length) {
            return text == null ? "" : text;
        }
        return text.substring(0, length) + tail;
    }

    public static void openAction(Context context, String action, String actionUrl) {
        handleActionWithBundle(context, action, actionUrl, null, null);
    }

    public static void handleAction(Context context, String action, String actionUrl, JsonObject item) {
        handleActionWithBundle(context, action, actionUrl, null, item);
    }

    /**
     * Opens the screen that the action names, with actionUrl as its "url" extra and the bundle's
     * extras. "self" sends actionUrl with the bundle's values to the server, toasts its msg and,
     * on success, posts EmptyEventWithResult. An unknown action with a web address opens it in
     * the browser.
     */
    public static void handleActionWithBundle(Context context, String action, String actionUrl, Bundle bundle, JsonObject item) {
        if (TextUtils.equals(action, "self")) {
            UrlHelper request = new UrlHelper(actionUrl);
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    request.addParam(key, String.valueOf(bundle.get(key)));
                }
            }
            new HttpHelper(context).sendRequest(request, new HttpHelper.HttpListener() {
                @Override
                public void onSuccess(JsonObject json, int requestCode) {
                    CustomToast.show(json.getString("msg"));
                    EventBus.getDefault().post(new EmptyEventWithResult(json));
                }

                @Override
                public boolean onError(JsonObject json, int requestCode, boolean tokenExpired) {
                    CustomToast.show(json.getString("msg"));
                    return false;
                }

                @Override
                public boolean onFailure(int requestCode) {
                    return false;
                }
            });
            return;
        }
        Class<? extends Activity> screen = ACTIONS.get(action);
        Intent intent;
        if (screen != null) {
            intent = new Intent(context, screen);
            intent.putExtra("url", actionUrl);
        } else if (actionUrl != null && actionUrl.startsWith("http")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl));
        } else {
            return;
        }
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- list screens (UIResolveItem) ----

    // ---- topic page ----

    // ---- question content ----
}
