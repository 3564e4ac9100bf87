/*
 * Marker classes that LatexTagHandler sets as spans and that readers find by type with getSpans or
 * Utils.findSpan; only the picture and latex spans carry a value.
 */
package com.zalsaro.network;

/**
 * The marks on question content: its four sections, the separators between choices, pictures
 * and formulas (each over one placeholder character), and the end mark of loaded content.
 */
public class TagHelper {
    public static class QuestionSpan {
    }

    public static class ChoiceSpan {
    }

    public static class AnswerSpan {
    }

    public static class AnalysisSpan {
    }

    public static class SepSpan {
    }

    public static class PictureSpan {
        /**
         * The picture tag's trimmed text, which QuestionContentFragment hands to the image loader.
         */
        public final String url;

        public PictureSpan(String url) {
            this.url = url;
        }
    }

    public static class LatexSpan {
        public final String name;

        public LatexSpan(String name) {
            this.name = name;
        }
    }

    public static class LoadedSpan {
    }
}
