package ng.jiji.utils.texts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class TextUtils {

    /**
     * Index 0 is January.
     */
    public static final String[] monthString = new String[] {
            "Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };

    public static CharSequence highlightedText(String original, String keywords) {
        return highlightedText(original, keywords, "%s<b>%s</b>%s");
    }

    /**
     * The match is case-insensitive and only the first occurrence is wrapped. The format receives
     * three strings in order: the text before the match, the match in its original casing, and the
     * text after it.
     */
    public static CharSequence highlightedText(String original, String keywords, String format) {
        CharSequence title = original;
        if (keywords!=null && !keywords.isEmpty() && original!=null && !original.isEmpty()) {
            final int len = keywords.length();
            int index = original.toLowerCase().indexOf(keywords.toLowerCase());
            if (index>=0) {
                title = htmlFormat(
                        format,
                        original.substring(0, index),
                        original.substring(index, index + len),
                        original.substring(index+len)
                );
            }
        }
        return title;
    }

    /**
     * Only the first line is indented; the rest start at margin 0.
     */
    static SpannableString createTextWithParagraphIndent(CharSequence text, int indent) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(
                new LeadingMarginSpan.Standard(indent, 0),
                0,
                text.length(),
                0
        );
        return spannableString;
    }

    public static Spanned html(String htmlText) {
        // Null yields an empty Spanned rather than null.
        if (htmlText==null)
            return new SpannedString("");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Legacy mode keeps the same block spacing as the single-argument call used below N.
            return Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY);
        } else {
            //noinspection deprecation
            return Html.fromHtml(htmlText);
        }
    }

    public static Spanned htmlFormat(String format, Object... params) {
        // Locale.US keeps numeric arguments in ASCII digits with a dot separator.
        return html(String.format(Locale.US, format, params));
    }


    private static class LinkClickableSpan extends ClickableSpan {
        private String url;
        private ILinkClickListener listener;

        LinkClickableSpan(String url, ILinkClickListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // Links are drawn without an underline.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(@NonNull View widget) {
            // With no listener, a click does nothing.
            if (listener!=null) listener.onLinkClicked(url);
        }
    }

    private static void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span, final ILinkClickListener listener) {
        // Range and flags must be read before removeSpan, because a removed span no longer has a
        // position.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        String url = span.getURL();

        strBuilder.removeSpan(span);
        ClickableSpan clickable = new LinkClickableSpan(url, listener);
        strBuilder.setSpan(clickable, start, end, flags);
    }


    /**
     * html must be non-null. Text without an anchor skips the span rewriting.
     */
    public static void setTextViewHTMLWithLinks(TextView text, String html, final ILinkClickListener listener) {
        if (text==null) return;

        if (!html.contains("<a") && !html.contains("<A")) {
            text.setText(html(html));
            return;
        }

        try {
            text.clearComposingText();
            CharSequence sequence = html(html);
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
            URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
            for (URLSpan span : urls) {
                makeLinkClickable(strBuilder, span, listener);
            }
            text.setText(strBuilder);
            // Without a movement method, the ClickableSpans never receive clicks.
            text.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the text still shows, without the click handling.
            text.setText(html(html));
        }
    }

    public static String capitalizeWords(String string) {
        if (string!=null && !string.isEmpty()) {
            // Only a space after the first character selects the multi-word path. Whitespace runs
            // are joined back with single spaces, so "new  york" gives "New York".
            if (string.indexOf(" ") > 0) {
                StringBuilder builder = new StringBuilder();

                for (String word: string.split("[\\s]+")) {
                    if (builder.length()>0) {
                        builder.append(" ");
                    }
                    builder.append(word.substring(0, 1).toUpperCase());
                    builder.append(word.substring(1));
                }

                return builder.toString();
            } else {
                return string.substring(0, 1).toUpperCase() + string.substring(1);
            }
        }
        return string;
    }

    public static String uncapitalizeString(String string) {
        if (string!=null && !string.isEmpty()) {
            string = string.substring(0, 1).toLowerCase() + string.substring(1);
        }
        return string;
    }

    public static String capitalizeString(String string) {
        if (string!=null && !string.isEmpty()) {
            string = string.substring(0, 1).toUpperCase() + string.substring(1);
        }
        return string;
    }

    public interface ILinkClickListener {
        void onLinkClicked(String url);
    }

    public static String encodeParam(String string) {
        try {
            return URLEncoder.encode(string, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            // This fallback only turns whitespace runs into "+" and encodes nothing else.
            return string.trim().replaceAll("\\s+", "+");
        }
    }

    /**
     * Each pair's second value is a color resource id, and null leaves that part uncolored. Null
     * pairs are skipped.
     */
    public static Spannable formColoredSpannable(List<Pair<String, Integer>> strs, Context context) {
        if (strs==null || strs.isEmpty()) return new SpannableString("");
        SpannableStringBuilder builder = new SpannableStringBuilder();

        for (Pair<String, Integer> str: strs) {
            if (str!=null) {
                int startIndex = builder.length();
                builder.append(str.first);
                if (str.second!=null) {
                    int _color = str.second;
                    int color = context.getResources().getColor(_color);
                    ForegroundColorSpan span = new ForegroundColorSpan(color);
                    // Exclusive at the end, so text appended next does not take this color.
                    builder.setSpan(span, startIndex, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return builder;
    }

    public static String leaveOnlyDigits(String text) {
        // Keeps ASCII digits only, so "+234 (80) 1" gives "234801".
        return text.replaceAll("[^0-9]", "");
    }

    /**
     * Unlike setTextViewHTMLWithLinks, this sets no movement method. The TextView showing the
     * result needs one for clicks to work.
     */
    public static CharSequence htmlWithLinks(String plainText, final ILinkClickListener listener) {
        CharSequence sequence = html(plainText);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span, listener);
        }
        return strBuilder;
    }

    public static CharSequence replaceStringWithImage(Context context, String original, String replace, @DrawableRes int imageId) {
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(original);

        // Only the first occurrence is replaced.
        int startIndex = original.indexOf(replace);
        if (startIndex>=0) {
            Drawable drawable = context.getResources().getDrawable(imageId);
            float density = context.getResources().getDisplayMetrics().density;
            // The size is 35x22 dp, so at density 2 the image is 70x44 px.
            drawable.setBounds(0, 0, (int)(density * 35), (int)(density * 22));
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            strBuilder.setSpan(imageSpan, startIndex, startIndex + replace.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return strBuilder;
    }
}
