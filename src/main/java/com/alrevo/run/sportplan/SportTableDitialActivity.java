/*
 * Reads the SportBean passed as the serializable "tags" extra and shows it in one TextView built
 * in code.
 */
package com.alrevo.run.sportplan;

import android.os.Bundle;
import android.widget.TextView;

import com.alrevo.run.base.BaseActivity;
import com.alrevo.run.model.SportBean;

/** One plan of the plan table (the "tags" extra): its days, target and progress. */
public class SportTableDitialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SportBean plan = (SportBean) getIntent().getSerializableExtra("tags");
        TextView view = new TextView(this);
        setContentView(view);
        // An odd isTargetType gives km and an even one gives h: target 10, type 1 and percent 40
        // read "10km  40%".
        view.setText(plan.getStartTime() + " ~ " + plan.getEndTime() + "\n" + plan.getTarget()
                + (plan.isTargetType() % 2 == 1 ? "km" : "h") + "  " + plan.getPercent() + "%");
    }
}
