/*
 * Gathers UI helpers: unit conversion and screen metrics, a stepped color scale, regex-based text
 * highlighting and clickable spans, keyboard control, and text measurement. getAppContext returns
 * the current activity held by BaseApplication, so dpToPx and pxToDp need one to exist when
 * called.
 */
package com.alrevo.run.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alrevo.run.base.Dismissible;
import com.alrevo.run.base.app.BaseApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UiUtils {
    /**
     * Factor used by scaleValue; it starts at 1.0 and callers may change it.
     */
    public static float scale=1.0f;
    public static Context getAppContext(){
        return BaseApplication.Companion.getCurrentActivity();
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel for positive values: 10 dp at
     * density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dpToPx(float dp){
        float scale = getAppContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    /**
     * Rounds the same way: 28 px at density 2.75 gives 10.18 + 0.5 = 10.
     */
    public static int pxToDp(int px){
        float scale = getAppContext().getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5);
    }
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
    public static int getScreenHeight(Context context) {
        // The context must be an Activity, since the cast throws otherwise.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) (context)).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's dimension resource by name; if it is not found, 0 is returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * Each branch covers a half-open band up to its threshold, so 1.0 falls in the band below
     * 1.11. Anything at or above 8.61, and NaN, where every comparison is false, ends in the last
     * two branches, which return the same color.
     */
    public static int getHeatColor(float Pace) {
        if (Pace < 0.28) {
            return Color.parseColor("#DD2C22");
        } else if (Pace < 0.56) {
            return Color.parseColor("#DE3123");
        } else if (Pace < 0.83) {
            return Color.parseColor("#E13720");
        } else if (Pace < 1.11) {
            return Color.parseColor("#E23D1D");
        } else if (Pace < 1.39) {
            return Color.parseColor("#E8441A");
        } else if (Pace < 1.67) {
            return Color.parseColor("#E94C17");
        } else if (Pace < 1.94) {
            return Color.parseColor("#EE5313");
        } else if (Pace < 2.22) {
            return Color.parseColor("#F35B12");
        } else if (Pace < 2.5) {
            return Color.parseColor("#F5650F");
        } else if (Pace < 2.78) {
            return Color.parseColor("#F86C0B");
        } else if (Pace < 3.06) {
            return Color.parseColor("#FB7408");
        } else if (Pace < 3.33) {
            return Color.parseColor("#FA7D05");
        } else if (Pace < 3.61) {
            return Color.parseColor("#FA8502");
        } else if (Pace < 3.89) {
            return Color.parseColor("#FB8B01");
        } else if (Pace < 4.17) {
            return Color.parseColor("#FA9101");
        } else if (Pace < 4.44) {
            return Color.parseColor("#FA9800");
        } else if (Pace < 4.72) {
            return Color.parseColor("#F69D01");
        } else if (Pace < 5) {
            return Color.parseColor("#F0A202");
        } else if (Pace < 5.28) {
            return Color.parseColor("#EAA605");
        } else if (Pace < 5.56) {
            return Color.parseColor("#E0AB07");
        } else if (Pace < 5.83) {
            return Color.parseColor("#D5AE09");
        } else if (Pace < 6.11) {
            return Color.parseColor("#CDB20D");
        } else if (Pace < 6.39) {
            return Color.parseColor("#C2B50F");
        } else if (Pace < 6.67) {
            return Color.parseColor("#B7B812");
        } else if (Pace < 6.94) {
            return Color.parseColor("#ACBB16");
        } else if (Pace < 7.22) {
            return Color.parseColor("#A2BF19");
        } else if (Pace < 7.5) {
            return Color.parseColor("#98C11D");
        } else if (Pace < 7.78) {
            return Color.parseColor("#8EC21F");
        } else if (Pace < 8.06) {
            return Color.parseColor("#87C421");
        } else if (Pace < 8.33) {
            return Color.parseColor("#80C625");
        } else if (Pace < 8.61) {
            return Color.parseColor("#999998");
        } else if (Pace < 8.89) {
            return Color.parseColor("#999999");
        } else {
            return Color.parseColor("#999999");
        }
    }
    public static SpannableString highlightText(String text,String highLight,int color){
        SpannableString spannableString=new SpannableString(text);
        // The highlight string is compiled as a regular expression, so characters such as '.' or
        // '(' keep their regex meaning.
        Pattern pattern=Pattern.compile(highLight);
        Matcher matcher=pattern.matcher(spannableString);
        while (matcher.find()){
            int start=matcher.start();
            int end=matcher.end();
            spannableString.setSpan(new ForegroundColorSpan(color),start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
    public static void focusAndShowKeyboard(Activity activity, EditText editText){
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // This changes the window's soft-input mode to ask for the keyboard, and does not call
        // InputMethodManager directly.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    public static int scaleValue(float value){
        // Truncates toward zero, so 2.5 * 3.3 = 8.25 gives 8.
        return (int)(scale*value);
    }
    public static float getTextHeight(Paint paint){
        Paint.FontMetrics fontMetrics=paint.getFontMetrics();
        // Ascent is negative, so the difference is the full line height: ascent -30 and descent 8
        // give 38.
        return fontMetrics.descent-fontMetrics.ascent;
    }
    public static void hideKeyboard(View v) {
        try {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null){
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("hideSoftKeyboard", e.toString());
        }

    }
    /**
     * 显示输入法软件盘
     * @param v 传入焦点的v
     */
    public static void showKeyboard(View v) {
        if (null == v)
            return;
        if (v instanceof EditText) {
            v.requestFocus();
        }
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null){
            // SHOW_IMPLICIT is a weaker request, and the result only goes to the log.
            boolean isSuccess = imm.showSoftInput(v,InputMethodManager.SHOW_IMPLICIT);
            Log.i("showSoftKeyboard", " isSuccess   >>>   " + isSuccess);
        }

    }
    /**
     * Spans every match of text, read as a regex, so that a tap calls dismiss on the given
     * Dismissible; an empty text returns the source with no spans.
     */
    public static SpannableString makeClickable(String source,  String text, int strColor, final Dismissible dismissible) {
        if(TextUtils.isEmpty(text)){
            return SpannableString.valueOf(source);
        }
        SpannableString spannableString=new SpannableString(source);
        Pattern pattern=Pattern.compile(text);
        Matcher matcher=pattern.matcher(spannableString);
        while (matcher.find()){
            int start=matcher.start();
            int end=matcher.end();
            ClickableSpan clickableSpan=new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if(dismissible != null) dismissible.dismiss();
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    // Draws the link in the given color with no underline.
                    ds.setUnderlineText(false);
                    ds.setColor(strColor);
                }
            };
            spannableString.setSpan(clickableSpan,start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
