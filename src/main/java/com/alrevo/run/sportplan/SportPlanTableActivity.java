/*
 * Shows the current user's sport plans in a list, with unfinished and finished plans queried
 * separately and handed to SportPlanAdapter. The adapter is created in onCreate and reloaded in
 * every onResume, so a plan saved in NewSportActivity, opened from the menu, shows up on return.
 * Tapping a row opens SportTableDitialActivity with that row's SportBean.
 */
package com.alrevo.run.sportplan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.alrevo.run.R;
import com.alrevo.run.base.BaseActivity;
import com.alrevo.run.model.SportBean;
import com.alrevo.run.util.StatusBarUtil;

/**运动计划表列表*/
public class SportPlanTableActivity extends BaseActivity implements SportPlanAdapter.OnRecyclerClickListener {

    public SportPlanAdapter adapter;
    public RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_plan);
        setupToolbar();
        StatusBarUtil.INSTANCE.bind(null, this, findViewById(com.yancy.gallerypick.R.id.toolbar));
        findViews();
        initAdapter();
        StatusBarUtil.INSTANCE.bind(null, this, findViewById(com.yancy.gallerypick.R.id.toolbar));
    }

    private void initAdapter() {
        adapter = new SportPlanAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.new_sport_state);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sportplan, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.new_sport_plan) {

            startActivity(new Intent(this, NewSportActivity.class));
        }
        // Returns true for every item, after the superclass has seen it, whether or not it was the
        // new-plan item.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The click listener is set here along with the data, each time the screen returns to the
        // foreground.
        adapter.setOnItemClickListener(this);
        // Both queries run on each resume, and the user id selects which plans are loaded.
        adapter.setPlans(adapter.queryUnfinished(this, getUser().getId()), adapter.queryFinished(this, getUser().getId()));

    }

    @Override
    public void onRecylerClick(View view) {
        Intent intent = new Intent(this, SportTableDitialActivity.class);
        // The row's tag is cast to SportBean, so a tag of another type throws ClassCastException;
        // the bean travels as a Serializable extra under the key "tags".
        intent.putExtra("tags", (SportBean) view.getTag());
        startActivity(intent);
    }

}
