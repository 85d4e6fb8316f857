/*
 * Pairs a finish-result image with the result details of the user who finished a competition.
 */
package com.alrevo.run.model;

public class FinishCompetationImg {
    public String img;
    public UserResult userResult;

    public FinishCompetationImg(String img, UserResult userResult) {
        this.img = img;
        this.userResult = userResult;
    }

    /**
     * UserResult is a non-static inner class, so creating one with new needs an enclosing
     * FinishCompetationImg instance.
     */
    public class UserResult {
        public String nickName;
        public String finishTime;
        public String scoreStr;
        public String activityItemName;
        public String activityName;
        public String finishTimeStr;
        public int score;
        public String image;
        public String result_image;
        public String result_image_add_data;
        public int resultId;
    }
}
