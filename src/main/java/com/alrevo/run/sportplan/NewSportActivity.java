/*
 * Lets the user create a sport plan and stores it as a SportBean in a per-user database. onCreate
 * binds views and clicks, then initDefaultDate sets both dates to today; the date picker callback
 * updates startDate and endDate and keeps them in step, and the type frame toggles between a
 * distance goal and a time goal. submitPlan checks the inputs against the mode and dates, picks
 * runTime and targetType from which inputs are filled, inserts the bean and closes the screen.
 * year, month and day must be set by initDefaultDate before showDatePicker reads them.
 */
package com.alrevo.run.sportplan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrevo.run.R;
import com.alrevo.run.base.BaseActivity;
import com.alrevo.run.model.SportBean;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**新建运动计划界面*/
public class NewSportActivity extends BaseActivity implements View.OnClickListener {

    private TextView beginTimeView;//起始时间
    private TextView endTimeView;//结束时间
    private EditText totalMileageInput;//目标公里数
    private EditText totalTimeInput;//目标运动时间
    private FrameLayout typeLayout;//种类
    private ImageView confirmButton;//确定
    private ImageView returnButton;//退出
    private ImageView typeMileageIcon;//按公里数
    private ImageView typeTimeIcon;//按时间
    private ImageView totalTimeIcon;//公里数输入框图标
    private TextView typeShowText;//输入框单位
    private TextView timeSumText;//总共时间
    //  输入框模式
    private Boolean isMileageMode = true;// true为公里数模式， false为时间模式

    /**
     * startDate and endDate are shared by the picker callback and submitPlan; both start as
     * today's zero-padded date.
     */
    private String startDate;
    private String endDate;
    /**
     * todayDate goes into each new bean's buildTime and practicalEndTime, and currentMonth into
     * its buildMonth.
     */
    private String todayDate;
    private String currentMonth;
    private String today;//今天日期
    private int year;
    private int month;
    private int day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sport);
        setupToolbar();
        findViews();
        bindClickListeners();
        // Must run after findViews, because it writes into beginTimeView and endTimeView.
        initDefaultDate();
    }

    private void initDefaultDate() {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        today = sdf.format(d);
        beginTimeView.setText(today);
        endTimeView.setText(today);
        startDate = today;
        endDate = today;
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get the calendar month.
        month = c.get(Calendar.MONTH) + 1;// 获取当前月份
        day = c.get(Calendar.DAY_OF_MONTH);// 获取当前日
        // Built without padding, so the third month gives "-3-" where today, formatted as
        // yyyy-MM-dd, gives "-03-".
        todayDate = year + "-" + month + "-" + day;
        currentMonth = year + "-" + month;

    }

    private void bindClickListeners() {
        typeLayout.setOnClickListener(this);
        beginTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
    }

    private void findViews() {
        beginTimeView = (TextView) findViewById(R.id.new_sport_plan_begin_time);
        endTimeView = (TextView) findViewById(R.id.new_sport_plan_end_time);
        timeSumText = (TextView) findViewById(R.id.new_sport_time_sum);
        totalTimeInput = (EditText) findViewById(R.id.new_sport_plan_total_time);
        totalMileageInput = (EditText) findViewById(R.id.new_sport_plan_total_mileage);
        typeLayout = (FrameLayout) findViewById(R.id.new_sport_plan_type);
        typeMileageIcon = (ImageView) findViewById(R.id.new_sport_plan_type_mileage);
        typeTimeIcon = (ImageView) findViewById(R.id.new_sport_plan_type_time);
        totalTimeIcon = (ImageView) findViewById(R.id.new_sport_plan_type_total_time);
        confirmButton = (ImageView) findViewById(R.id.new_sport_plan_confirm);
        typeShowText = (TextView) findViewById(R.id.new_sport_plan_type_show);
        returnButton = (ImageView) findViewById(R.id.new_sport_plan_return);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_sport_plan_type:
                toggleMode();
                break;
            case R.id.new_sport_plan_begin_time:
                showDatePicker("startTime");
                break;
            case R.id.new_sport_plan_end_time:
                showDatePicker("endTime");
                break;
            case R.id.new_sport_plan_confirm:
                submitPlan();
                break;
            case R.id.new_sport_plan_return:
                finish();
                break;
            default:
                break;
        }
    }

    private void submitPlan() {
        // Each user gets a database file named after the user id, so the plan limit below counts
        // only that user's plans.
        SportDatabase database = SportDatabase.open(this, getUser().getId() + ".db");
        List<SportBean> sportPlansResult = null;
        try {
            // 查询进行中的计划 (isFinish == 2)
            sportPlansResult = database.getHelper().getDao(SportBean.class).queryBuilder().where().eq("isFinish", 2).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Refuses a new plan once ten or more stored plans have isFinish 2; every plan created
        // below is stored with isFinish 2, so each one counts toward the limit until its status
        // changes.
        if (!sportPlansResult.isEmpty() && sportPlansResult.size() >= 10) {
            Toast.makeText(this, "正在进行中的运动计划数目不能大于10条", Toast.LENGTH_SHORT).show();
            return;
        }

        String totalTime = totalTimeInput.getText().toString().trim();
        String totalMileage = totalMileageInput.getText().toString().trim();
        SportBean sportBean;

        // In time mode the mileage box holds hours, so the entry may not exceed 24 hours per day
        // of the range: if DateUtil.daysBetween returns 2 the cap is 48, and 50 is rejected.
        if (!TextUtils.isEmpty(totalMileage) && !isMileageMode && DateUtil.daysBetween(startDate, endDate) * 24 < Double.parseDouble(totalMileage)) {
            Toast.makeText(this, "总时间数大于设定总跑步时间", Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty or zero goal is rejected in either mode; only the message differs.
        if (TextUtils.isEmpty(totalMileage) || Double.parseDouble(totalMileage) == 0) {
            if (isMileageMode) {
                Toast.makeText(this, "总里程数不能为0", Toast.LENGTH_SHORT).show();
                return;
            } else {
                Toast.makeText(this, "总时间数不能为0", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Four cases set runTime and the targetType pair, mileage mode first: same day without a
        // daily time gives runTime 1 and 7 or 8; same day with a time gives that time and 5 or 6;
        // different days without a time gives runTime 1 and 3 or 4; different days with a time
        // gives that time and 1 or 2.
        if (startDate.equals(endDate)) {
            if (TextUtils.isEmpty(totalTime) || Integer.parseInt(totalTime) == 0) {
                // The goal is cast to int, so an entry of 5.7 is stored as target 5; the practical
                // counters start at 0, isFinish at 2 and percent at 0.
                sportBean = new SportBean(getUser().getId(), startDate, endDate, todayDate, currentMonth, 1, DateUtil.daysBetween(startDate, endDate), (int) Double.parseDouble(totalMileage), isMileageMode ? 7 : 8, 0, 0, 0, 2, todayDate, 0);
                database.insert(sportBean);
                finish();
            } else {
                sportBean = new SportBean(getUser().getId(), startDate, endDate, todayDate, currentMonth, Integer.parseInt(totalTime), DateUtil.daysBetween(startDate, endDate), (int) Double.parseDouble(totalMileage), isMileageMode ? 5 : 6, 0, 0, 0, 2, todayDate, 0);
                database.insert(sportBean);
                finish();
            }
        } else if (!startDate.equals(endDate) && (TextUtils.isEmpty(totalTime) || Integer.parseInt(totalTime) == 0)) {
            // Only the two multi-day branches reject goals below 0.05; the same-day branches
            // accept any non-zero value.
            if (Double.parseDouble(totalMileage) < 0.05) {
                Toast.makeText(this, "您输入的数字太小", Toast.LENGTH_SHORT).show();
                return;
            }
            sportBean = new SportBean(getUser().getId(), startDate, endDate, todayDate, currentMonth, 1, DateUtil.daysBetween(startDate, endDate), (int) Double.parseDouble(totalMileage), isMileageMode ? 3 : 4, 0, 0, 0, 2, todayDate, 0);
            database.insert(sportBean);
            finish();
        } else {
            if (Double.parseDouble(totalMileage) < 0.05) {
                Toast.makeText(this, "您输入的数字太小", Toast.LENGTH_SHORT).show();
                return;
            }
            sportBean = new SportBean(getUser().getId(), startDate, endDate, todayDate, currentMonth, Integer.parseInt(totalTime), DateUtil.daysBetween(startDate, endDate), (int) Double.parseDouble(totalMileage), isMileageMode ? 1 : 2, 0, 0, 0, 2, todayDate, 0);
            database.insert(sportBean);
            finish();

        }
    }


    /**
     * Flips the mode, shows the matching type icon and sets the unit label to km or h; the same
     * input field serves both modes, and submitPlan reads isMileageMode to decide how to check and
     * store its value.
     */
    private void toggleMode() {
        isMileageMode = !isMileageMode;
        if (isMileageMode) {
            typeMileageIcon.setVisibility(View.VISIBLE);
            typeTimeIcon.setVisibility(View.INVISIBLE);
            totalTimeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_new_sport_plan_total_time));
            typeShowText.setText("km");
        } else {
            typeMileageIcon.setVisibility(View.INVISIBLE);
            typeTimeIcon.setVisibility(View.VISIBLE);
            totalTimeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_new_sport_plan_total_mileage));
            typeShowText.setText("h");
        }
    }

    /**
     * Opens a picker for the start or end date, chosen by type being "startTime" or "endTime";
     * year, month and day from initDefaultDate are passed into its setup calls.
     */
    public void showDatePicker(final String type) {
        final cn.qqtheme.framework.a.a_2 picker = new cn.qqtheme.framework.a.a_2(this);
        picker.a(true);
        picker.c(false);
        picker.a(cn.qqtheme.framework.c.a_2.a(this, 10.0F));

        picker.d(year + 1000, 12, 31);
        picker.c(year, month, day);
        picker.e(year, month, day);

        picker.b(true);
        picker.a(new cn.qqtheme.framework.a.a_2.d_2() {
            @Override
            public void a(String year, String month, String day) {
                // When DateUtil.daysBetween gives zero or less after a pick, the other date is set
                // equal to the one just picked, and its label is updated with it.
                if (type.equals("startTime")) {
                    startDate = year + "-" + month + "-" + day;
                    beginTimeView.setText(startDate);


                    if (DateUtil.daysBetween(startDate, endDate) <= 0) {
                        endDate = startDate;
                        endTimeView.setText(endDate);
                    }
                } else if (type.equals("endTime")) {
                    endDate = year + "-" + month + "-" + day;

                    if (DateUtil.daysBetween(startDate, endDate) <= 0) {
                        startDate = endDate;
                        beginTimeView.setText(startDate);
                    }
                    endTimeView.setText(endDate);
                }
                // The day count label is refreshed after any adjustment, so it uses both final
                // dates.
                timeSumText.setText("共计:" + DateUtil.daysBetween(startDate, endDate) + "天");
            }
        });
        // Each scroll callback joins the item just scrolled with two other picker values into a
        // dash-separated string and passes it back to the picker.
        picker.a(new cn.qqtheme.framework.a.a_2.c_2() {
            @Override
            public void a(int index, String item) {
                picker.a(item + "-" + picker.b() + "-" + picker.c());
            }

            @Override
            public void b(int index, String item) {
                picker.a(picker.a() + "-" + item + "-" + picker.c());
            }

            @Override
            public void c(int index, String item) {
                picker.a(picker.a() + "-" + picker.b() + "-" + item);
            }
        });
        picker.l();
    }


}
