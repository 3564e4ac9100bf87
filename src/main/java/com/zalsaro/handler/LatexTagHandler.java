/*
 * Html.fromHtml calls handleTag for each tag it does not know itself. An opening tag records in
 * starts where its text begins, and the matching closing tag sets a span over the text added since
 * then. Sep tags act only on opening and need no entry. Picture and latex tags swap their text for
 * one object replacement character, so their span covers exactly one character.
 */
package com.zalsaro.handler;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import com.zalsaro.network.TagHelper;

import org.xml.sax.XMLReader;

import java.util.HashMap;
import java.util.Map;

/**
 * Marks question content: the section tags (question, choice, answer, analysis) with their spans,
 * a sep tag with a line break under a SepSpan, and the text of a picture tag (its address) or a
 * latex tag (the formula's name) with one placeholder character under a PictureSpan or LatexSpan.
 */
public class LatexTagHandler implements Html.TagHandler {
    /**
     * Maps a tag name to the output length at its opening, with one entry per name; a second
     * opening of the same name before its close replaces the first.
     */
    private final Map<String, Integer> starts = new HashMap<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Taken before any change, so it is the position where the tag sits in the text.
        int end = output.length();
        if (tag.equals("sep")) {
            if (opening) {
                output.append('\n');
                output.setSpan(new TagHelper.SepSpan(), end, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return;
        }
        if (opening) {
            starts.put(tag, end);
            return;
        }
        // Removing the entry leaves the map empty once every tag has closed.
        int start = starts.remove(tag);
        Object span;
        switch (tag) {
            case "question":
                span = new TagHelper.QuestionSpan();
                break;
            case "choice":
                span = new TagHelper.ChoiceSpan();
                break;
            case "answer":
                span = new TagHelper.AnswerSpan();
                break;
            case "analysis":
                span = new TagHelper.AnalysisSpan();
                break;
            case "picture":
            case "latex":
                // For example, <latex> x1 </latex> gives the name "x1": the trimmed text becomes
                // the span's value, the placeholder replaces it, and end moves to start + 1.
                String text = output.subSequence(start, end).toString().trim();
                output.replace(start, end, "\uFFFC");
                end = start + 1;
                span = tag.equals("latex") ? new TagHelper.LatexSpan(text) : new TagHelper.PictureSpan(text);
                break;
            // Other tags get no span.
            default:
                return;
        }
        // Inclusive at the start, so text inserted right at the start falls inside the span.
        output.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }
}
