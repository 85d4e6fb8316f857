package com.alrevo.run.model;

import java.util.ArrayList;

/**
 * One year of the run summary: the year and its months, each with the distance run in it.
 */
public class RunRecordAll {
    private int year;
    private ArrayList<RunRecordAllDetail> list;

    public int getYear() {
        return year;
    }

    public ArrayList<RunRecordAllDetail> getList() {
        return list;
    }

    /**
     * One month: item is the month (1 to 12), mileage the distance in it.
     */
    public static class RunRecordAllDetail {
        private int item;
        private double mileage;

        public int getItem() {
            return item;
        }

        public double getMileage() {
            return mileage;
        }
    }
}
