/*
 * Event object carrying a list of competition items. The constructor and setter store the given
 * list itself, not a copy, and the public mItems field also allows direct access.
 */
package com.alrevo.run.mine.model.event;

import com.alrevo.run.mine.model.http.CompetationItem;

import java.util.ArrayList;

/**
 * 赛事列表数据事件
 */

public class CompetationItemEvent {

    public CompetationItemEvent(ArrayList<CompetationItem> items) {
        mItems = items;
    }

    public ArrayList<CompetationItem> mItems;

    public ArrayList<CompetationItem> getItems() {
        return mItems;
    }

    public void setItems(ArrayList<CompetationItem> myCompetationItem) {
        mItems = myCompetationItem;
    }
}
