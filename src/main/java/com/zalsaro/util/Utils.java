/*
 * Static helpers for screen sizes, text and date formatting, action dispatch, drawable
 * backgrounds, sharing, and preparing question HTML and files. Action dispatch starts a screen
 * from ACTIONS, opens a web address, or, for "self", posts the action url through HttpHelper. The
 * question helpers work as a chain with LatexTagHandler: formatHtml and formatChoice rewrite HTML
 * into picture and sep tags, the handler marks them with TagHelper spans, and trimSpannable and
 * findSpan tidy and read the result. Files go under folders in the app's private files directory.
 */
package com.zalsaro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.activity.MainActivity;
import com.zalsaro.activity.home.word.WordBankActivity;
import com.zalsaro.activity.home.word.WordNotebookActivity;
import com.zalsaro.activity.mine.coupon.CouponActivity;
import com.zalsaro.activity.question.QuestionShowActivity;
import com.zalsaro.activity.study.course.CourseDetailActivity;
import com.zalsaro.activity.study.course.PayCourseActivity;
import com.zalsaro.activity.study.course.VideoDetailActivity;
import com.zalsaro.activity.topic.TopicViewActivity;
import com.zalsaro.event.EmptyEventWithResult;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.widget.CustomToast;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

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
        ACTIONS.put("course", CourseDetailActivity.class);
        ACTIONS.put("video", VideoDetailActivity.class);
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
        // Adding 0.5 before the cast rounds to the nearest pixel: 1 dp at density 1.5 gives 1.5 +
        // 0.5 = 2.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A time in seconds since 1970 as "yyyy-MM-dd HH:mm"; text that is no number comes back as it is.
     */
    public static String formatDate(String seconds) {
        try {
            // Surrounding spaces are allowed. The seconds become milliseconds for Date, and
            // SimpleDateFormat uses the device's time zone.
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
        // A null text gives an empty string; ellipsize("abcdef", 3, "...") gives "abc...", while
        // "abc" stays as it is.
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
            // The action url may carry its own query; bundle values are added over it by name.
            UrlHelper request = new UrlHelper(actionUrl);
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    // String.valueOf turns each bundle value, whatever its type, into text.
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
                    // Returning false on error and on failure lets HttpHelper hide the loading
                    // page.
                    return false;
                }

                @Override
                public boolean onFailure(int requestCode) {
                    return false;
                }
            });
            return;
        }
        // An unknown or null action gives no screen.
        Class<? extends Activity> screen = ACTIONS.get(action);
        Intent intent;
        if (screen != null) {
            intent = new Intent(context, screen);
            intent.putExtra("url", actionUrl);
        } else if (actionUrl != null && actionUrl.startsWith("http")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl));
        } else {
            // Anything else is ignored without notice.
            return;
        }
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // A context that is not an activity has no task to start a screen in, so the intent asks
        // for a new one.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- list screens (UIResolveItem) ----

    /**
     * A relative image address as one on the app's server.
     */
    public static String resolveImageUrl(String url) {
        // Empty addresses and ones with a scheme pass through unchanged. "img/a.png" becomes the
        // server address followed directly by "img/a.png", with no slash added.
        if (TextUtils.isEmpty(url) || url.contains("://")) {
            return url;
        }
        return HttpHelper.getServerUrl(HSApplication.getInstance()) + url;
    }

    /**
     * The drawable (a shape) as the view's background with a stroke of the colour; the text takes
     * the colour unless keepTextColor.
     */
    public static void setStrokeBackground(Context context, TextView view, int res, int color, boolean keepTextColor) {
        // mutate gives this view its own drawable state, so the stroke does not change other views
        // that use the same resource; the resource must be a shape, or the cast fails.
        GradientDrawable background = (GradientDrawable) context.getResources().getDrawable(res).mutate();
        // The stroke is 1 dp wide, converted to pixels for the display.
        background.setStroke(dip2px(context, 1), color);
        view.setBackground(background);
        if (!keepTextColor) {
            view.setTextColor(color);
        }
    }

    public static void setStrokeBackgroundHex(Context context, TextView view, int res, String color, boolean keepTextColor) {
        // Color.parseColor throws IllegalArgumentException on an unknown colour name or bad hex
        // text.
        setStrokeBackground(context, view, res, Color.parseColor(color), keepTextColor);
    }

    /**
     * The drawable (a shape) filled with the colour as the view's background; the text turns white
     * unless keepTextColor.
     */
    public static void setSolidBackground(Context context, TextView view, int res, int color, boolean keepTextColor) {
        // Mutated for the same reason as in setStrokeBackground.
        GradientDrawable background = (GradientDrawable) context.getResources().getDrawable(res).mutate();
        background.setColor(color);
        view.setBackground(background);
        if (!keepTextColor) {
            view.setTextColor(Color.WHITE);
        }
    }

    public static void setSolidBackgroundHex(Context context, TextView view, int res, String color, boolean keepTextColor) {
        setSolidBackground(context, view, res, Color.parseColor(color), keepTextColor);
    }

    // ---- topic page ----

    /**
     * The addresses of an "images" value, a JSON array of them; none when it holds no array.
     */
    public static ArrayList<String> getImageUrls(String images) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // Each element is read as a string; a value that is not JSON array text throws here.
            JSONArray array = new JSONArray(images);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // Clearing drops any elements read before a fault, so the result is all or nothing.
            list.clear();
        }
        return list;
    }

    /**
     * True when the address names an image file.
     */
    public static boolean isImageUrl(String url) {
        // Lower-casing makes the extension check ignore case, and a query may follow: "A.JPG?w=10"
        // matches, while "a.png#top" does not.
        return url.toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|gif|webp|bmp)(\\?.*)?");
    }

    /**
     * The share window over the parent, from a share/shareInfo answer (title, url): sending the
     * link to another app reports the share (share/done) with code 123456.
     */
    public static void showSharePopup(final Context context, View parent, final JsonObject info,
                                      final HttpHelper.HttpListener listener, final String type, final String id) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_share, null);
        // The last argument makes the window focusable, so it takes key events such as back.
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ((TextView) view.findViewById(R.id.tv_share_title)).setText(info.getString("title"));
        view.findViewById(R.id.tv_share_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text is the title and the link joined by a space; the chooser uses
                // the title as its heading.
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, info.getString("title") + " " + info.getString("url"));
                context.startActivity(Intent.createChooser(send, info.getString("title")));
                // The report is sent as soon as the chooser opens, whether or not a target is
                // picked.
                window.dismiss();
                UrlHelper request = new UrlHelper("share/done");
                request.addParam("type", type);
                request.addParam("id", id);
                // The fixed request code 123456 lets the caller's listener tell the share report
                // from its other requests.
                new HttpHelper(123456, context).sendRequest(request, listener);
            }
        });
        window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    // ---- question content ----

    /**
     * Pictures (img tags) as picture tags holding their address, which LatexTagHandler marks.
     */
    public static String formatHtml(String html) {
        // Only double-quoted src values match; for example, <img class="x" src="a.png"> becomes
        // <picture>a.png</picture>.
        return html.replaceAll("<img[^>]*?src=\"([^\"]*)\"[^>]*>", "<picture>$1</picture>");
    }

    public static String makeTag(String name, boolean open) {
        // makeTag("sep", false) gives "</sep>".
        return (open ? "<" : "</") + name + ">";
    }

    /**
     * Choices come one a line; each line break becomes a separator tag.
     */
    public static String formatChoice(String choice) {
        // For example, "A\nB" becomes "A<sep></sep>B"; LatexTagHandler turns the opening sep back
        // into a line break under a SepSpan.
        return choice.replace("\n", makeTag("sep", true) + makeTag("sep", false));
    }

    /**
     * Drops white space at both ends, keeping the spans.
     */
    public static void trimSpannable(SpannableStringBuilder text) {
        // The end is trimmed first so the start index is still valid for the second delete; "  ab
        // \n" becomes "ab", and text that is all white space becomes empty.
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        text.delete(end, text.length());
        int start = 0;
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        text.delete(0, start);
    }

    /**
     * The first span of the type, or null.
     */
    public static <T> T findSpan(Spanned text, Class<T> type) {
        T[] spans = text.getSpans(0, text.length(), type);
        // With several spans of the type, only the first that getSpans returns is used.
        return spans.length > 0 ? spans[0] : null;
    }

    public static String getDownloadDir() {
        return appDir("download");
    }

    public static String getLatexDir() {
        return appDir("latex");
    }

    private static String appDir(String name) {
        File dir = new File(HSApplication.getInstance().getFilesDir(), name);
        // Made on every call, so callers can write at once; the trailing slash lets them append a
        // file name.
        dir.mkdirs();
        return dir.getPath() + "/";
    }

    public static String getFileName(String url) {
        // Gives the part after the last slash, or the whole text when there is none: "a/b/c.zip"
        // gives "c.zip".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static String getFullUrl(String url) {
        return resolveImageUrl(url);
    }

    /**
     * Unpacks the archive's files into dir under their own names; a broken archive gives what
     * it holds up to the fault.
     */
    public static void unzip(File zip, String dir) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (!entry.isDirectory()) {
                    // Only the last name of each entry is used, so folders inside the archive are
                    // flattened and a later entry with the same name overwrites an earlier one.
                    try (FileOutputStream out = new FileOutputStream(new File(dir, new File(entry.getName()).getName()))) {
                        // read returns -1 at the end of the current entry, which ends the copy,
                        // and getNextEntry then moves to the next one.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // What was not unpacked shows as missing.
        }
    }
}
