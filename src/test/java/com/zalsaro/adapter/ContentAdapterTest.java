/*
 * Robolectric tests for ContentAdapter that either open question set 1 through its feed action in
 * QuestionShowActivity, or load one JSON question straight into an adapter's fragment, and then
 * read back the four section boxes: question, choice, answer and analysis. The helpers find a box
 * by id, read the text of its children, and collect the DrawableSpan images inside each TextView.
 * Tests use these to check formula widths and whether the fallback drawable stood in for an image.
 * Content arrives after setup returns, so every path waits for a box to fill before asserting.
 */
package com.zalsaro.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.ServerTestBase;
import com.zalsaro.activity.question.QuestionShowActivity;
import com.zalsaro.network.JsonObject;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.DrawableSpan;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.QuestionEndpoints;

public class ContentAdapterTest extends ServerTestBase {

    /** Set 1 opened through its feed action, once its first question shows. */
    private View open() throws Exception {
        // openAction gets a bare host activity. The intent it starts is read back from the host's
        // shadow and used to build QuestionShowActivity, so the screen is reached the way a feed
        // entry reaches it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.openAction(host, "question", "question/set?set_id=1");
        View v = Robolectric.buildActivity(QuestionShowActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get().getWindow().getDecorView();
        // Waiting on the first question's opening text makes sure the set has been fetched and
        // rendered before any caller inspects the view.
        waitFor(() -> shows(v, "已知"));
        return v;
    }

    /** A question loaded straight into a ContentAdapter and its fragment. */
    private View load(String json) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The JSON is handed to the adapter directly, so no set request is made.
        ContentAdapter adapter = new ContentAdapter(host, null, new JsonObject(json), 0, 0, 1, "", false, null, true);
        // The fragment is committed synchronously so that its view exists when load() runs and
        // when getView() is read.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, adapter.getFragment()).commitNow();
        adapter.load();
        View v = adapter.getFragment().getView();
        // The analysis box is the last section checked, so its first child is taken as the sign
        // that the question is fully bound.
        waitFor(() -> box(v, R.id.analysis_box).getChildCount() > 0);
        return v;
    }

    private static LinearLayout box(View v, int id) {
        return v.findViewById(id);
    }

    private static String text(View v, int id, int i) {
        return ((TextView) box(v, id).getChildAt(i)).getText().toString();
    }

    /**
     * Returns false while the question box is missing or empty, which lets waitFor poll it before
     * the layout holds a question.
     */
    private static boolean shows(View v, String start) {
        LinearLayout box = box(v, R.id.question_box);
        return box != null && box.getChildCount() > 0 && text(v, R.id.question_box, 0).startsWith(start);
    }

    /** The formula images of a box, in order. */
    private static List<Drawable> formulas(View v, int id) {
        // Pictures are ImageView children and carry no spans, so only TextView children are
        // scanned. The cast to Spanned assumes that formula text is always set as spanned text.
        List<Drawable> list = new ArrayList<>();
        for (int i = 0; i < box(v, id).getChildCount(); i++) {
            if (box(v, id).getChildAt(i) instanceof TextView) {
                Spanned t = (Spanned) ((TextView) box(v, id).getChildAt(i)).getText();
                for (DrawableSpan s : t.getSpans(0, t.length(), DrawableSpan.class)) {
                    list.add(s.getDrawable());
                }
            }
        }
        return list;
    }

    private static boolean fallback(Drawable d) {
        // A fallback is recognised by the resource its drawable was created from, as Robolectric's
        // shadow records it; a formula loaded from the archive has no such resource id.
        return shadowOf(d).getCreatedFromResId() == R.drawable.latex_fail_default;
    }

    private static String failNotice(View v) {
        TextView notice = v.findViewById(R.id.question_latex_fail);
        // A hidden notice reads as "", so tests compare one string instead of checking visibility
        // separately.
        return notice.getVisibility() == View.VISIBLE ? notice.getText().toString() : "";
    }

    @Test
    public void setShowsFourSectionsWithFormulasAndMovesToNext() throws Exception {
        View v = open();
        assertEquals("第 1 题", ((TextView) v.findViewById(R.id.question_title)).getText().toString());
        // The question splits at its picture into text, image and text, giving three children.
        assertEquals(3, box(v, R.id.question_box).getChildCount());
        assertEquals("已知 \uFFFC ，如图：", text(v, R.id.question_box, 0));
        assertTrue(box(v, R.id.question_box).getChildAt(1) instanceof ImageView);
        assertEquals("求 f(2)。", text(v, R.id.question_box, 2));
        assertEquals(4, box(v, R.id.choice_box).getChildCount());
        assertEquals("B. 4", text(v, R.id.choice_box, 1));
        assertEquals("A \uFFFC", text(v, R.id.answer_box, 0));
        assertEquals("代入 \uFFFC 即得。", text(v, R.id.analysis_box, 0));
        // The first formula in each of these three boxes is loaded from the archive and drawn 64
        // px wide at the default zoom; this is the base that the zoom test scales.
        for (int id : new int[]{R.id.question_box, R.id.choice_box, R.id.answer_box}) {
            Drawable d = formulas(v, id).get(0);
            assertFalse(fallback(d));
            assertEquals(64, d.getBounds().width());
        }
        // q1001_s is not in the archive
        assertTrue(fallback(formulas(v, R.id.analysis_box).get(0)));
        // The notice counts the failed images, here one.
        assertEquals("1 个公式图片未能载入", failNotice(v));

        // Moving on reloads every box. This question's analysis formula is present, so the notice
        // clears, and the next button is gone on this second question.
        v.findViewById(R.id.question_next).performClick();
        waitFor(() -> shows(v, "\uFFFC 的最小值"));
        assertFalse(fallback(formulas(v, R.id.analysis_box).get(0)));
        assertEquals("", failNotice(v));
        assertEquals(View.GONE, v.findViewById(R.id.question_next).getVisibility());
    }

    @Test
    public void archiveOnDiskIsUnzippedAndFailedDownloadShowsFallbacks() throws Exception {
        // The archive on disk also holds q1001_s; the server's copy is emptied, so a download would lose all.
        try (FileOutputStream out = new FileOutputStream(Utils.getDownloadDir() + "q1001.zip")) {
            // The archive is written to the download directory under the question's uid and holds
            // all three formulas. The server's copy is then emptied, so q1001_s can only appear if
            // the file on disk is unzipped rather than fetched again.
            out.write(QuestionEndpoints.archive(Arrays.asList("q1001_f", "q1001_a", "q1001_s")));
        }
        server.putFile("q1001.zip", new byte[0]);
        View v = open();
        assertFalse(fallback(formulas(v, R.id.question_box).get(0)));
        assertFalse(fallback(formulas(v, R.id.analysis_box).get(0)));
        assertEquals("", failNotice(v));

        // latex_url names a file the server lacks, and nothing is on disk, so both formulas fall
        // back and the notice counts 2.
        v = load("{uid:'q9',latex_url:'files/none.zip',question:'x <latex>a</latex>',choice:'A',answer:'A',analysis:'<latex>b</latex>'}");
        assertEquals("x \uFFFC", text(v, R.id.question_box, 0));
        assertTrue(fallback(formulas(v, R.id.question_box).get(0)));
        assertTrue(fallback(formulas(v, R.id.analysis_box).get(0)));
        assertEquals("2 个公式图片未能载入", failNotice(v));
    }

    @Test
    public void zoomScalesTextAndFormulasAndRefreshKeepsPlace() throws Exception {
        // Level 2 gives 15 + 5 × 2 = 25 sp, which is 25 px at Robolectric's default density.
        // Formula width scales with text size: 64 × 25 / 15 = 106.67, rounded to 107.
        PrefHelper.putInt("key_question_zoom_level", 2);
        View v = open();
        // 15sp and 5 more a level
        assertEquals(25f, ((TextView) box(v, R.id.question_box).getChildAt(0)).getTextSize(), 0.01);
        assertEquals(Math.round(64 * 25 / 15.0), formulas(v, R.id.question_box).get(0).getBounds().width());

        // The scroll container is the question box's grandparent.
        View scroll = (View) box(v, R.id.question_box).getParent().getParent();
        scroll.scrollTo(0, 40);
        // One zoom click raises the level to 3, so 15 + 15 = 30 sp, and the formula becomes 64 ×
        // 30 / 15 = 128 px wide.
        v.findViewById(R.id.question_zoom).performClick();
        assertEquals(30f, ((TextView) box(v, R.id.choice_box).getChildAt(0)).getTextSize(), 0.01);
        assertEquals(128, formulas(v, R.id.question_box).get(0).getBounds().width());
        // a refresh stays where the reader scrolled to
        assertEquals(40, scroll.getScrollY());
    }

    @Test
    public void splitsAtPicturesAndSeparatorsAndTrims() throws Exception {
        // The question has padded text around two pictures with a blank between them. The choice
        // field starts with a newline, and the answer is a single space.
        View v = load("{uid:'s',question:' ab <img src=\"p.png\"> <img src=\"p.png\"> cd ',choice:'\\nA. x\\nB. y',answer:' ',analysis:'z'}");
        // runs trimmed, the blank run between the pictures dropped
        assertEquals(4, box(v, R.id.question_box).getChildCount());
        assertEquals("ab", text(v, R.id.question_box, 0));
        assertTrue(box(v, R.id.question_box).getChildAt(1) instanceof ImageView);
        assertTrue(box(v, R.id.question_box).getChildAt(2) instanceof ImageView);
        assertEquals("cd", text(v, R.id.question_box, 3));
        // a separator at the start gives no empty choice
        assertEquals(2, box(v, R.id.choice_box).getChildCount());
        assertEquals("A. x", text(v, R.id.choice_box, 0));
        assertEquals("B. y", text(v, R.id.choice_box, 1));
        // An answer that is only whitespace trims to nothing and adds no child.
        assertEquals(0, box(v, R.id.answer_box).getChildCount());
    }
}
