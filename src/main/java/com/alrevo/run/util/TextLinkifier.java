/*
 * Turns a plain string into a SpannableStringBuilder in which web-style URLs and 11-digit
 * mobile-style numbers are clickable. Tapping a URL opens it with ACTION_VIEW, and tapping a
 * number opens the dialer with it filled in. Null or empty input gives an empty builder.
 */
package com.alrevo.run.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.alrevo.run.social.emoji.ColorClickableSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextLinkifier {
    public static SpannableStringBuilder linkify(String text) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        if(!TextUtils.isEmpty(text)) {
            result = new SpannableStringBuilder(text);
            try {
                // The scheme must be http, https, ftp or svn, followed by alphanumeric runs, each
                // ending in one of the characters in the class, and an optional query of
                // alphanumeric key=value pairs.
                Pattern urlPattern = Pattern.compile("(http|https|ftp|svn)://([a-zA-Z0-9]+[/?.?])+[a-zA-Z0-9]*\\??([a-zA-Z0-9]*=[a-zA-Z0-9]*&?)*");
                Matcher matcher = urlPattern.matcher(text);
                while (matcher.find()) {
                    final String url = matcher.group();
                    if (!TextUtils.isEmpty(url)) {
                        // Each match gets its own span, and the click handler uses the matched
                        // text captured when linkify ran.
                        result.setSpan(new ColorClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Uri uri = Uri.parse(url);
                                Context context = widget.getContext();
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                // Passing the package name lets a browser reuse one window for
                                // links coming from this app.
                                intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                                context.startActivity(intent);
                            }
                        }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // Matches 11 digits starting with 1 whose second digit is 3, 4, 5, 7 or 8; the
                // pattern is not anchored, so such a run inside a longer number or a URL is linked
                // too and can overlap a URL span.
                Pattern phonePattern = Pattern.compile("[1][34578][0-9]{9}");
                matcher = phonePattern.matcher(text);
                while (matcher.find()) {
                    final String phone = matcher.group();
                    if (!TextUtils.isEmpty(phone)) {
                        result.setSpan(new ColorClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Context context = widget.getContext();
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                                // NEW_TASK lets the dialer start from a view whose context is not
                                // an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } catch (Exception e) {
                // On an exception the spans added so far are kept and the partial result is
                // returned.
                e.printStackTrace();
            }
        }
        return result;
    }
}
