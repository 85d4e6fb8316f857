// Stand-in for AndroidPicker: DatePicker (obfuscated), a bottom dialog with year/month/day wheels (NumberPickers)
// between a start and an end date; OK reports the chosen date to the d_2 listener (month and day two digits),
// each wheel turn is reported to the c_2 listener.
package cn.qqtheme.framework.a;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class a_2 {

    /** Told the chosen date when OK is pressed. */
    public interface d_2 {
        void a(String year, String month, String day);
    }

    /** Told each turn of the year (a), month (b) and day (c) wheel. */
    public interface c_2 {
        void a(int index, String item);

        void b(int index, String item);

        void c(int index, String item);
    }

    private final Activity activity;
    private boolean canceledOnTouchOutside = true;
    private boolean useWeight = true;
    private boolean resetWhileWheel = true;
    private int topPadding;
    private int startYear = 2000, startMonth = 1, startDay = 1;
    private int endYear = 2100, endMonth = 12, endDay = 31;
    private int year, month = 1, day = 1;
    private String title = "";
    private d_2 pickListener;
    private c_2 wheelListener;
    private TextView titleView;
    private NumberPicker yearPicker, monthPicker, dayPicker;

    public a_2(Activity activity) {
        this.activity = activity;
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH) + 1;
        day = now.get(Calendar.DAY_OF_MONTH);
    }

    /** Whether a touch outside closes the dialog. */
    public void a(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    /** Whether a month or day change resets the columns after it to their first entry. */
    public void b(boolean resetWhileWheel) {
        this.resetWhileWheel = resetWhileWheel;
    }

    /** Whether the three columns share the width equally. */
    public void c(boolean useWeight) {
        this.useWeight = useWeight;
    }

    /** Padding above the wheels, in pixels. */
    public void a(int topPadding) {
        this.topPadding = topPadding;
    }

    /** Range start (month 1-12). */
    public void c(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    /** Range end (month 1-12). */
    public void d(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    /** Selected date (month 1-12). */
    public void e(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void a(d_2 listener) {
        pickListener = listener;
    }

    public void a(c_2 listener) {
        wheelListener = listener;
    }

    /** Title text shown between the buttons. */
    public void a(String title) {
        this.title = title;
        if (titleView != null) titleView.setText(title);
    }

    public String a() {
        return String.valueOf(year);
    }

    public String b() {
        return two(month);
    }

    public String c() {
        return two(day);
    }

    /** Shows the dialog. */
    public void l() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(activity);
        cancel.setText(android.R.string.cancel);
        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);
        Button ok = new Button(activity);
        ok.setText(android.R.string.ok);
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok);
        root.addView(bar);
        LinearLayout wheels = new LinearLayout(activity);
        wheels.setGravity(Gravity.CENTER_HORIZONTAL);
        wheels.setPadding(0, topPadding, 0, 0);
        yearPicker = new NumberPicker(activity);
        monthPicker = new NumberPicker(activity);
        dayPicker = new NumberPicker(activity);
        for (NumberPicker picker : new NumberPicker[]{yearPicker, monthPicker, dayPicker}) {
            picker.setWrapSelectorWheel(false);
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheels.addView(picker, useWeight
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        root.addView(wheels);
        year = Math.max(startYear, Math.min(endYear, year));
        fill(yearPicker, startYear, endYear, year, false);
        refreshMonths(false);
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                year = newVal;
                refreshMonths(resetWhileWheel);
                if (wheelListener != null) wheelListener.a(newVal - startYear, a());
            }
        });
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                month = newVal;
                refreshDays(resetWhileWheel);
                if (wheelListener != null) wheelListener.b(newVal - picker.getMinValue(), b());
            }
        });
        dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                day = newVal;
                if (wheelListener != null) wheelListener.c(newVal - picker.getMinValue(), c());
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (pickListener != null) pickListener.a(a(), b(), c());
            }
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private void refreshMonths(boolean reset) {
        int min = year == startYear ? startMonth : 1;
        int max = year == endYear ? endMonth : 12;
        month = reset ? min : Math.max(min, Math.min(max, month));
        fill(monthPicker, min, max, month, true);
        refreshDays(reset);
    }

    private void refreshDays(boolean reset) {
        int min = year == startYear && month == startMonth ? startDay : 1;
        int max = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        if (year == endYear && month == endMonth) max = Math.min(max, endDay);
        day = reset ? min : Math.max(min, Math.min(max, day));
        fill(dayPicker, min, max, day, true);
    }

    private static void fill(NumberPicker picker, int min, int max, int value, boolean pad) {
        String[] labels = new String[max - min + 1];
        for (int i = 0; i < labels.length; i++) labels[i] = pad ? two(min + i) : String.valueOf(min + i);
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(labels);
        picker.setValue(value);
    }

    private static String two(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
