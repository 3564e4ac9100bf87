/*
 * Turns one question record into the pieces a question page shows. The constructor joins the
 * question, choice, answer and analysis into one tagged HTML string, and parseContent parses it
 * and loads each LaTeX image from disk, or queues a download of a zip of them first. Once images
 * are ready, applyLatexSpans swaps LaTeX spans for drawable spans and marks the content loaded;
 * only then does updateFragment cut it into the four sections, split text from pictures and hand
 * the lists to the fragment. The lock guards the image cache, which the background parse and the
 * download callbacks both fill.
 */
package com.zalsaro.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.activity.question.QuestionShowActivity;
import com.zalsaro.fragment.QuestionContentFragment;
import com.zalsaro.handler.LatexTagHandler;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.TagHelper;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.DrawableSpan;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Question内容适配器
 */
public class ContentAdapter extends BaseComplexTextAdapter {
    private Activity activity;
    private QuestionContentFragment fragment;
    private JsonObject data;
    /**
     * Parsed question, replaced on each parseContent; it gets a zero-length LoadedSpan at its end
     * once every LaTeX span has become a drawable span.
     */
    private SpannableStringBuilder content = new SpannableStringBuilder();
    /**
     * Image cache keyed by LaTeX name plus ".latex"; a null value means the image is still to
     * load. Only parseContent adds keys, and putDrawable refuses keys it has not seen.
     */
    private Map<String, Drawable> drawableCache = new HashMap<>();
    /**
     * One list per choice, each holding trimmed text builders and picture spans in order; cleared
     * and rebuilt on every updateFragment.
     */
    private List<List<Object>> choiceList = new ArrayList<>();
    private List<Object> questionList;
    private List<Object> answerList;
    private List<Object> analysisList;
    /**
     * True only while the updateFragment call made by refresh runs, so the fragment can tell a
     * refresh from a first load.
     */
    private boolean refreshing = false;
    private int typeId;
    private int subType;
    private String sectionId;
    private String materialId;
    private int position = 1;
    private QuestionShowActivity.OnClickItemToNext listener;
    private boolean isMarked;
    /**
     * Images that fell back to the failure drawable since the last view update; passed to the
     * fragment and reset to 0 after it.
     */
    private int failCount = 0;
    /**
     * Guards drawableCache between the background parse and the download callbacks.
     */
    private Lock lock = new ReentrantLock();
    /** One queue for every question, so no question starts workers of its own. */
    private static final DownloadQueue downloadQueue = NoHttp.newDownloadQueue();
    private final String latexUrl;
    private String title;
    private final String answer;
    private String uid;
    private final String sourceKey;
    /**
     * Set when the LaTeX zip was found or unpacked; passed to the fragment and cleared after each
     * view update, like failCount.
     */
    public boolean zipReady;
    private boolean showNavigation;
    private JsonObject extraData;
    private boolean showBottom;

    private String html;

    public ContentAdapter(Activity activity, QuestionShowActivity.OnClickItemToNext listener, JsonObject data, int typeId, int subType, int position, String sourceKey, boolean showNavigation, JsonObject extraData, boolean showBottom) {
        this.activity = activity;
        this.listener = listener;
        this.data = data;

        this.typeId = typeId;
        this.subType = subType;
        this.position = position;
        this.sourceKey = sourceKey;

        latexUrl = data.getString("latex_url");

        title = data.getString("title");
        uid = data.getString("uid");
        answer = data.getString("answer");
        sectionId = data.getString("section_id");
        materialId = data.getString("material_id");
        isMarked = data.getBoolean("is_marked");

        this.showNavigation = showNavigation;
        this.extraData = extraData;
        this.showBottom = showBottom;

        // Each section sits between matching open and close tags, so parsing yields one span per
        // section for updateFragment to find; the choice text goes through Utils.formatChoice
        // first.
        html = Utils.formatHtml("#"
                + Utils.makeTag("question", true)
                + data.getString("question")
                + Utils.makeTag("question", false)
                + Utils.makeTag("choice", true)
                + Utils.formatChoice(data.getString("choice"))
                + Utils.makeTag("choice", false)
                + Utils.makeTag("answer", true)
                + data.getString("answer")
                + Utils.makeTag("answer", false)
                + Utils.makeTag("analysis", true)
                + data.getString("analysis")
                + Utils.makeTag("analysis", false));
    }

    /**
     * Splits a section into alternating runs of text and picture spans. Each picture span stands
     * for one character, so the next run starts one past it. Example: "ab", a picture at index 2,
     * then "cd" gives ["ab", span, "cd"]. Text runs are trimmed and dropped when empty, so blank
     * space between pictures leaves no entry.
     */
    private List<Object> splitPictures(SpannableStringBuilder span) {
        int endIndex = span.length();
        TagHelper.PictureSpan[] spans = span.getSpans(0, endIndex, TagHelper.PictureSpan.class);
        List<Object> resultList = new ArrayList<>();
        int startIndex = 0;
        for (int i = 0; i < spans.length; i++) {
            int spanStart = span.getSpanStart(spans[i]);
            if (spanStart > startIndex) {
                //连续的文本
                SpannableStringBuilder s = new SpannableStringBuilder(span.subSequence(startIndex, spanStart));
                Utils.trimSpannable(s);
                if (s.length() > 0) {
                    resultList.add(s);
                }
            }
            // A span starting at the very end has no character to cover and is left out.
            if (spanStart < endIndex) {
                resultList.add(spans[i]);
            }
            startIndex = spanStart + 1;
        }
        if (startIndex < endIndex) {
            //连续的文本
            SpannableStringBuilder s = new SpannableStringBuilder(span.subSequence(startIndex, endIndex));
            Utils.trimSpannable(s);
            if (s.length() > 0) {
                resultList.add(s);
            }
        }
        return resultList;
    }

    /**
     * Keeps a drawable only if it has a positive size and its key was registered beforehand;
     * otherwise the cache keeps its null, and applyLatexSpans then builds the drawable span from
     * that null.
     */
    private void putDrawable(Drawable drawable, String key) {
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            if (drawableCache.containsKey(key)) {
                drawableCache.put(key, drawable);
            }
        }
    }

    /**
     * Returns true when the images can be read now: either the unpacked file is at least as new as
     * the zip named after uid, or a zip named after the URL was already on disk and got unpacked.
     * Returns false when a download was queued.
     */
    private boolean prepareLatexFile(String latexPath) {
        boolean loaded = true;
        File latexFile = new File(latexPath);
        File zipFile = new File(Utils.getDownloadDir() + uid + ".zip");
        if (latexFile.exists() && zipFile.exists() && latexFile.lastModified() >= zipFile.lastModified()) {
            zipReady = true;
        } else {
            loaded = downloadLatexZip();
        }
        return loaded;
    }

    /**
     * Decodes the file at full size as RGB_565, two bytes per pixel; a missing file counts one
     * failure and yields the latex_fail_default drawable instead.
     */
    private Drawable loadDrawable(String latexPath) {
        Drawable drawable;
        File latexFile = new File(latexPath);
        if (latexFile.exists()) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = false;
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap b = BitmapFactory.decodeFile(latexPath, opt);
            drawable = new BitmapDrawable(activity.getResources(), b);
        } else {
            failCount++;
            drawable = activity.getResources().getDrawable(R.drawable.latex_fail_default);
        }
        return drawable;
    }

    /**
     * Cuts the choice section at each separator span. The separator character stays at the head of
     * the next piece rather than being dropped. Example: separators at 3 and 7 in a 10-character
     * string give [0,3), [3,7) and [7,10); a separator at 0 gives no empty first piece.
     */
    private List<SpannableStringBuilder> splitChoices(SpannableStringBuilder choiceSpan) {
        TagHelper.SepSpan[] spans = choiceSpan.getSpans(0, choiceSpan.length(), TagHelper.SepSpan.class);
        List<SpannableStringBuilder> resultList = new ArrayList<>();
        int startIndex = 0;
        for (int i = 0; i < spans.length; i++) {
            int spanStart = choiceSpan.getSpanStart(spans[i]);
            if (spanStart > startIndex) {
                //连续的文本
                SpannableStringBuilder s = new SpannableStringBuilder(choiceSpan.subSequence(startIndex, spanStart));
                resultList.add(s);
            } else {
                // Nothing precedes this separator, so the cut point stays where the last piece
                // began.
                spanStart = startIndex;
            }
            startIndex = spanStart;
        }
        if (startIndex < choiceSpan.length()) {
            //连续的文本
            SpannableStringBuilder s = new SpannableStringBuilder(choiceSpan.subSequence(startIndex, choiceSpan.length()));
            resultList.add(s);
        }
        return resultList;
    }

    /**
     * Rebuilds the section lists from content and, if updateView is set, hands them to the
     * fragment. It returns at once until a fragment exists and applyLatexSpans has marked the
     * content loaded.
     */
    private void updateFragment(boolean updateView) {
        if (fragment == null || content == null || activity == null || Utils.findSpan(content, TagHelper.LoadedSpan.class) == null) {
            return;
        }
        int questionDimension = activity.getResources().getDimensionPixelOffset(R.dimen.text_size_normal);
        int zoomLevel = PrefHelper.getInt("key_question_zoom_level", 0);
        // Each zoom step adds 5 pixels to the base size; the image scale is the converted zoomed
        // size over the converted base size, so level 0 gives a scale of 1.0.
        int textSize = questionDimension + 5 * zoomLevel;
        // From here zoomLevel holds the converted text size, and that value is what setContent
        // receives.
        zoomLevel = HSApplication.convertTextSize(textSize);
        double scale = (double) zoomLevel / HSApplication.convertTextSize(questionDimension);
        for (DrawableSpan ds : content.getSpans(0, content.length(), DrawableSpan.class)) {
            ds.setScale(scale);
        }
        Object questionSpan = Utils.findSpan(content, TagHelper.QuestionSpan.class);
        if (questionSpan != null) {
            int start = content.getSpanStart(questionSpan);
            int end = content.getSpanEnd(questionSpan);
            SpannableStringBuilder questionSpannable = new SpannableStringBuilder(content, start, end);
            questionList = splitPictures(questionSpannable);
        }
        Object choiceSpan = Utils.findSpan(content, TagHelper.ChoiceSpan.class);
        // Unlike questionList, answerList and analysisList, which keep their previous value when
        // their span is absent, choiceList is emptied on every call.
        choiceList.clear();
        if (choiceSpan != null) {
            int start = content.getSpanStart(choiceSpan);
            int end = content.getSpanEnd(choiceSpan);
            SpannableStringBuilder span = new SpannableStringBuilder(content, start, end);
            List<SpannableStringBuilder> spans = splitChoices(span);
            for (SpannableStringBuilder sb : spans) {
                List<Object> choiceSet = splitPictures(sb);
                choiceList.add(choiceSet);
            }
        }
        Object answerSpan = Utils.findSpan(content, TagHelper.AnswerSpan.class);
        if (answerSpan != null) {
            int start = content.getSpanStart(answerSpan);
            int end = content.getSpanEnd(answerSpan);
            SpannableStringBuilder span = new SpannableStringBuilder(content, start, end);
            answerList = splitPictures(span);
        }
        Object analysisSpan = Utils.findSpan(content, TagHelper.AnalysisSpan.class);
        if (analysisSpan != null) {
            int start = content.getSpanStart(analysisSpan);
            int end = content.getSpanEnd(analysisSpan);
            SpannableStringBuilder span = new SpannableStringBuilder(content, start, end);
            analysisList = splitPictures(span);
        }
        if (updateView) {
            fragment.setContent(listener, data, questionList, choiceList, answerList, analysisList, isMarked, zoomLevel, position, refreshing, sourceKey, failCount, zipReady, showNavigation, extraData, showBottom);
            // Reset after reporting so the next update counts only new failures and a fresh zip.
            failCount = 0;
            zipReady = false;
        }
    }

    /**
     * Replaces every LaTeX span with a drawable span over the same single character, taking the
     * image from the cache, then adds the loaded marker that updateFragment waits for.
     */
    private void applyLatexSpans(boolean updateView) {
        for (TagHelper.LatexSpan ls : content.getSpans(0, content.length(), TagHelper.LatexSpan.class)) {
            int start = content.getSpanStart(ls);
            content.removeSpan(ls);
            DrawableSpan drawableSpan = new DrawableSpan(drawableCache.get(ls.name + ".latex"));
            content.setSpan(drawableSpan, start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A zero-length span at the end marks the content as ready; without it updateFragment does
        // nothing.
        content.setSpan(new TagHelper.LoadedSpan(), content.length(), content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        updateFragment(updateView);
    }

    /**
     * If a zip named after the URL's file name exists, it is unpacked now and true is returned.
     * Otherwise a download to uid plus ".zip" goes on the shared queue and false is returned; its
     * callbacks then load the images still null and apply the spans with a view update.
     */
    private boolean downloadLatexZip() {
        boolean loaded = true;
        File zipFile = new File(Utils.getDownloadDir() + Utils.getFileName(latexUrl));
        if (zipFile.exists()) {
            // Unzip files
            Utils.unzip(zipFile, Utils.getLatexDir());
            zipReady = true;
        } else {
            DownloadRequest request = NoHttp.createDownloadRequest(Utils.getFullUrl(latexUrl),
                    Utils.getDownloadDir(), uid + ".zip", true, true);
            DownloadListener downloadListener = new DownloadListener() {
                @Override
                public void onDownloadError(int what, Exception exception) {
                    // On failure each missing file falls back to the failure drawable, which
                    // raises failCount for the fragment.
                    zipReady = false;
                    loadMissingDrawables();
                    applyLatexSpans(true);
                }

                @Override
                public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

                }

                @Override
                public void onProgress(int what, int progress, long fileCount) {
                }

                @Override
                public void onFinish(int what, String filePath) {
                    // Unzip the downloaded file.
                    zipReady = true;
                    Utils.unzip(new File(filePath), Utils.getLatexDir());
                    loadMissingDrawables();
                    applyLatexSpans(true);
                }

                @Override
                public void onCancel(int what) {

                }
            };

            // add to queue, what is the flag of target request, listener is the result listener
            downloadQueue.add(0, request, downloadListener);

            // The caller leaves applying the spans to the download callbacks.
            loaded = false;
        }
        return loaded;
    }

    /**
     * Loads every cache entry that is still null from the LaTeX directory, under the lock.
     */
    private void loadMissingDrawables() {
        lock.lock();
        for (String k : drawableCache.keySet()) {
            if (drawableCache.get(k) == null) {
                Drawable latexDrawable = loadDrawable(Utils.getLatexDir() + k);
                putDrawable(latexDrawable, k);
            }
        }
        lock.unlock();
    }

    @Override
    public void load() {
        // Parses on a background thread without touching the view; ControllerLoadTask then updates
        // the fragment on the main thread.
        new ControllerLoadTask().execute();
    }

    @Override
    public void refresh(int position) {
        refreshing = true;
        updateFragment(true);
        refreshing = false;
    }

    public void parseContent(boolean updateView) {
        //noinspection deprecation
        content = (SpannableStringBuilder) Html.fromHtml(html, null, new LatexTagHandler());
        TagHelper.LatexSpan[] spans = content.getSpans(0, content.length(), TagHelper.LatexSpan.class);
        lock.lock();
        boolean loaded = true;
        for (int i = 0; i < spans.length; i++) {
            TagHelper.LatexSpan s = spans[i];
            // Each name is registered as null first, so putDrawable accepts it and
            // loadMissingDrawables can find it later.
            drawableCache.put(s.name + ".latex", null);
            String latexPath = Utils.getLatexDir() + s.name + ".latex";
            // After the first false result, later spans are only registered; their images wait for
            // the download callbacks.
            if (loaded) {
                loaded = prepareLatexFile(latexPath);
                if (loaded) {
                    Drawable latexDrawable = loadDrawable(latexPath);
                    putDrawable(latexDrawable, s.name + ".latex");
                }
            }
        }
        lock.unlock();
        // When a download was queued, its callback applies the spans instead.
        if (loaded) {
            applyLatexSpans(updateView);
        }
    }

    /**
     * Creates the fragment on the first call only; subType -1 also passes the title.
     */
    public QuestionContentFragment getFragment() {
        if (fragment == null) {
            fragment = new QuestionContentFragment();
            if (subType == -1) {
                fragment.initWithTitle(typeId, subType, uid, sectionId, materialId, title, answer);  //传入title 答案等
            } else {
                fragment.init(typeId, subType, uid, sectionId, materialId, answer);
            }
        }
        return fragment;
    }

    /**
     * Runs parseContent(false) off the main thread, then updates the fragment only if the activity
     * is neither finishing nor destroyed; isDestroyed exists from API 17, hence the version check.
     */
    public class ControllerLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            parseContent(false);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (!activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed())) {
                updateFragment(true);
            }
        }
    }
}
