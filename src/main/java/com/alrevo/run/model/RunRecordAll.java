package com.alrevo.run.model;

import java.util.ArrayList;

/**
 * One year of run records: the mileage of each month (R/wmapp/runstatistics/all).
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

    public static class RunRecordAllDetail {
        /** month of the year, 1 to 12 */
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
