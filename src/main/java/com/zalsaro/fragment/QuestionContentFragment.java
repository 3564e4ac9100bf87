/*
 * Shows one question in an inflated layout. setContent packs the question, choice, answer and
 * analysis lists, the text size and the next-button settings into a Runnable that fills the view.
 * The Runnable runs at once when the view exists. It is also kept for onCreateView, so content
 * handed over before the view is made, or before it is made again, still shows. Each fill empties
 * its box first, so running the Runnable again replaces the views instead of adding to them.
 */
package com.zalsaro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.activity.question.QuestionShowActivity;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.TagHelper;

import java.util.List;

/**
 * One question: its text, choices, answer and analysis, each a list of text runs and pictures,
 * shown at the text size (sp) it is handed, and a button to the next question.
 */
public class QuestionContentFragment extends Fragment {
    /**
     * Kept from initWithTitle for onCreateView; null hides the title view.
     */
    private String title;
    private View root;
    /** Shows the content last handed over; run again when the view is made anew. */
    private Runnable content;

    public void init(int typeId, int subType, String uid, String sectionId, String materialId, String answer) {
        initWithTitle(typeId, subType, uid, sectionId, materialId, null, answer);
    }

    public void initWithTitle(int typeId, int subType, String uid, String sectionId, String materialId, String title, String answer) {
        // Of all the arguments, only the title is kept, and it takes effect at the next
        // onCreateView.
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_question_content, container, false);
        TextView titleView = root.findViewById(R.id.question_title);
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        // Replays the last setContent on the new view, including its scroll and button settings.
        if (content != null) {
            content.run();
        }
        return root;
    }

    /**
     * New content shows from the top; a refresh (refreshing) shows it again at its new size where
     * it was scrolled to. failCount counts the formula images of this push that failed to load.
     */
    public void setContent(final QuestionShowActivity.OnClickItemToNext listener, JsonObject data, final List<Object> questionList, final List<List<Object>> choiceList, final List<Object> answerList, final List<Object> analysisList, boolean isMarked, final int zoomLevel, final int position, final boolean refreshing, String sourceKey, final int failCount, boolean zipReady, final boolean showNavigation, JsonObject extraData, boolean showBottom) {
        // Every argument the Runnable reads is final and captured here, so a replay shows exactly
        // this push; a later setContent replaces the Runnable.
        content = new Runnable() {
            @Override
            public void run() {
                fill(R.id.question_box, questionList, zoomLevel);
                fill(R.id.choice_box, choiceList, zoomLevel);
                fill(R.id.answer_box, answerList, zoomLevel);
                fill(R.id.analysis_box, analysisList, zoomLevel);
                // Only a count above zero touches the note; for example, 2 failed formulas show
                // the question_latex_fail text formatted with 2.
                if (failCount > 0) {
                    TextView fail = root.findViewById(R.id.question_latex_fail);
                    fail.setText(getString(R.string.question_latex_fail, failCount));
                    fail.setVisibility(View.VISIBLE);
                }
                // A refresh keeps the scroll position so the reader stays in place when the size
                // changes; new content starts at the top.
                if (!refreshing) {
                    root.scrollTo(0, 0);
                }
                View next = root.findViewById(R.id.question_next);
                next.setVisibility(showNavigation ? View.VISIBLE : View.GONE);
                // The click hands this push's position to the listener.
                next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClickItemToNext(position);
                    }
                });
            }
        };
        // Before onCreateView, root is null and the Runnable waits for it.
        if (root != null) {
            content.run();
        }
    }

    private void fill(int boxId, List<?> items, int textSize) {
        LinearLayout box = root.findViewById(boxId);
        // Clearing first keeps repeated runs, from a refresh or a remade view, from showing the
        // items twice.
        box.removeAllViews();
        add(box, items, textSize);
    }

    /** Text runs as text views, pictures as image views; a choice (a list) adds its own items. */
    private void add(LinearLayout box, List<?> items, int textSize) {
        // A missing section leaves its box empty.
        if (items == null) {
            return;
        }
        for (Object item : items) {
            // Nested lists, such as each choice's runs inside the choice list, go into the same
            // box in order.
            if (item instanceof List) {
                add(box, (List<?>) item, textSize);
            } else if (item instanceof TagHelper.PictureSpan) {
                ImageView image = new ImageView(getActivity());
                image.setAdjustViewBounds(true);
                // The picture span's url goes to AppImageLoader; adjustViewBounds lets the
                // wrapping view keep the image's aspect.
                AppImageLoader.loadImage(getActivity(), image, ((TagHelper.PictureSpan) item).url);
                box.addView(image, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                // Anything else must be a CharSequence, so styled runs keep their spans; each run
                // sits in its own TextView at the given size in sp.
                TextView text = new TextView(getActivity());
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                text.setText((CharSequence) item);
                box.addView(text);
            }
        }
    }
}
