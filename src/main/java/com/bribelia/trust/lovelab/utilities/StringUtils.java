package com.bribelia.trust.lovelab.utilities;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.widget.TextView;

import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;

import java.io.File;
import java.util.Locale;

public class StringUtils {

    /** Words refused in user-chosen ids (matched anywhere in the text, ignoring case). */
    private static final String[] CURSE_WORDS = {"fuck", "shit", "bitch", "cunt", "asshole", "dick", "pussy", "whore", "slut", "bastard"};

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean anyNullsInStrings(String... strings) {
        for (String s : strings) {
            if (s == null) {
                return true;
            }
        }
        return false;
    }

    public static boolean anyNullsOrEmptyInStrings(String... strings) {
        for (String s : strings) {
            if (isNullOrEmpty(s)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidEmail(String email) {
        return AppUtils.validateEmail(email);
    }

    /**
     * A US-style number: phone characters only, with 10 digits, or 11 with a leading country code.
     */
    public static boolean isValidPhoneNumber(String number) {
        if (isNullOrEmpty(number) || !Patterns.PHONE.matcher(number).matches()) {
            return false;
        }
        int digits = keepNumbersOnly(number).length();
        return digits == 10 || digits == 11;
    }

    public static String keepNumbersOnly(CharSequence text) {
        return text == null ? null : text.toString().replaceAll("[^0-9]", "");
    }

    /**
     * Formats the digits of the text as "(123) 456 - 7890"; shorter input gets the parts it has,
     * so the result can be applied again while typing.
     */
    public static String formatStringLikePhoneNumber(String text) {
        String d = keepNumbersOnly(text);
        if (d == null || d.length() <= 3) {
            return d;
        }
        if (d.length() <= 6) {
            return "(" + d.substring(0, 3) + ") " + d.substring(3);
        }
        return "(" + d.substring(0, 3) + ") " + d.substring(3, 6) + " - " + d.substring(6);
    }

    /**
     * Shows the text as HTML; linksClickable makes its links open when tapped.
     */
    public static void setTextWithHtml(TextView textView, String html, boolean linksClickable) {
        textView.setText(Html.fromHtml(html));
        if (linksClickable) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static boolean isCurseWord(Context context, String text) {
        if (isNullOrEmpty(text)) {
            return false;
        }
        String lower = text.toLowerCase(Locale.US);
        for (String word : CURSE_WORDS) {
            if (lower.contains(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A bare path such as "/storage/.../file.txt" becomes a file:// uri; other uris are returned
     * as they are.
     */
    public static Uri fixFileUri(Context context, Uri uri) {
        return uri.getScheme() == null ? Uri.fromFile(new File(uri.getPath())) : uri;
    }
}
