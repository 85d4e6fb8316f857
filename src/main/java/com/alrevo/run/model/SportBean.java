/*
 * Maps one sport plan to the ORMLite table "sportbean", one column per field, and carries it
 * between screens as a Serializable, for example as an Intent extra. NewSportActivity fills a bean
 * through the long constructor and inserts it, leaving id at 0 so the database assigns it; the
 * list screen reads beans back and passes the tapped one on. The no-argument constructor is what
 * ORMLite uses to build beans from query rows. Getters and setters only read and write fields,
 * while equals, hashCode and toString each cover every column, the generated id included.
 */
package com.alrevo.run.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**运动计划*/
@DatabaseTable(tableName = "sportbean")
public class SportBean implements Serializable {

    // 计划id
    @DatabaseField(generatedId = true)
    private int id;
    // 计划开始时间
    @DatabaseField(columnName = "startTime")
    private String startTime;
    // 计划结束时间
    @DatabaseField(columnName = "endTime")
    private String endTime;
    // 计划时长
    @DatabaseField(columnName = "runDay")
    private long runDay;
    // 运动时间
    @DatabaseField(columnName = "runTime")
    private int runTime;
    // 运动目标
    @DatabaseField(columnName = "target")
    private int target;
    //运动类型
    @DatabaseField(columnName = "targetType")
    private int targetType;
    // 实际运动时间
    @DatabaseField(columnName = "practicalTime")
    private long practicalTime;
    // 实际运动天数
    @DatabaseField(columnName = "practicalDay")
    private long practicalDay;
    // 实际公里数
    @DatabaseField(columnName = "practicalKm")
    private long practicalKm;
    // 用户id
    @DatabaseField(columnName = "userId")
    private String userId;
    // 新建计划
    @DatabaseField(columnName = "buildTime")
    private String buildTime;
    // 新建计划月份
    @DatabaseField(columnName = "buildMonth")
    private String buildMonth;
    // 是否完成
    @DatabaseField(columnName = "isFinish")
    private int isFinish;
    // 终止时间
    @DatabaseField(columnName = "practicalEndTime")
    private String practicalEndTime;
    // 完成百分比
    @DatabaseField(columnName = "percent")
    private int percent;

    /**
     * ORMLite needs this no-argument constructor to create beans for rows read by a query; it
     * leaves every field at its Java default, so id is 0 and the strings are null.
     */
    public SportBean() {
    }

    /**
     * Parameter order differs from field order: userId comes first and runTime precedes runDay, so
     * callers must follow this order, and because several numeric parameters are int or long a
     * swapped pair can still compile. id is not a parameter and stays 0 until a row is created. In
     * NewSportActivity targetType receives one of 1 to 8, odd in mileage mode and even in time
     * mode, and isFinish receives 2, the value its active-plan query counts.
     */
    public SportBean(String userId, String startTime, String endTime, String buildTime, String buildMonth, int runTime, long runDay, int target, int targetType, long practicalTime, long practicalDay, long practicalKm, int isFinish, String practicalEndTime, int percent) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.runDay = runDay;
        this.runTime = runTime;
        this.target = target;
        this.targetType = targetType;
        this.practicalTime = practicalTime;
        this.practicalDay = practicalDay;
        this.practicalKm = practicalKm;
        this.userId = userId;
        this.buildTime = buildTime;
        this.buildMonth = buildMonth;
        this.isFinish = isFinish;
        this.practicalEndTime = practicalEndTime;
        this.percent = percent;
    }

    /**
     * Returns 0 for a bean built in code and not yet stored; ORMLite writes the generated key into
     * this field when it creates the row.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public long getRunDay() {
        return runDay;
    }

    public void setRunDay(long runDay) {
        this.runDay = runDay;
    }

    public int getRunTime() {
        return runTime;
    }

    public void setRunTime(int runTime) {
        this.runTime = runTime;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    /**
     * Returns the int type code, not a boolean; NewSportActivity picks it from the input mode,
     * whether the two dates match and whether a daily time was entered.
     */
    public int isTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public long getPracticalTime() {
        return practicalTime;
    }

    public void setPracticalTime(long practicalTime) {
        this.practicalTime = practicalTime;
    }

    public long getPracticalDay() {
        return practicalDay;
    }

    public void setPracticalDay(long practicalDay) {
        this.practicalDay = practicalDay;
    }

    public long getPracticalKm() {
        return practicalKm;
    }

    public void setPracticalKm(long practicalKm) {
        this.practicalKm = practicalKm;
    }

    public String getBuildTime() {
        return buildTime;
    }

    public void setBuildTime(String buildTime) {
        this.buildTime = buildTime;
    }

    public String getBuildMonth() {
        return buildMonth;
    }

    public void setBuildMonth(String buildMonth) {
        this.buildMonth = buildMonth;
    }

    /**
     * Returns the int status code, and setFinish below writes the same field; ORMLite maps the
     * annotated field directly, so these accessor names do not change the column name "isFinish".
     */
    public int isFinish() {
        return isFinish;
    }

    public void setFinish(int finish) {
        isFinish = finish;
    }

    public String getPracticalEndTime() {
        return practicalEndTime;
    }

    public void setPracticalEndTime(String practicalEndTime) {
        this.practicalEndTime = practicalEndTime;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    @Override
    public String toString() {
        return "SportBean{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", runDay=" + runDay +
                ", runTime=" + runTime +
                ", target=" + target +
                ", targetType=" + targetType +
                ", practicalTime=" + practicalTime +
                ", practicalDay=" + practicalDay +
                ", practicalKm=" + practicalKm +
                ", isFinish=" + isFinish +
                ", buildTime='" + buildTime + '\'' +
                ", buildMonth='" + buildMonth + '\'' +
                ", practicalEndTime='" + practicalEndTime + '\'' +
                ", percent=" + percent +
                '}';
    }

    /**
     * Two beans are equal only if all sixteen fields match, id included, so a bean still at id 0
     * does not equal the same plan after its row has been created and id assigned.
     */
    @Override
    public boolean equals(Object o) {


        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain SportBean, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;


        SportBean sportBean = (SportBean) o;

        if (id != sportBean.id) return false;
        if (runDay != sportBean.runDay) return false;
        if (runTime != sportBean.runTime) return false;
        if (target != sportBean.target) return false;
        if (targetType != sportBean.targetType) return false;
        if (practicalTime != sportBean.practicalTime) return false;
        if (practicalDay != sportBean.practicalDay) return false;
        if (practicalKm != sportBean.practicalKm) return false;
        if (isFinish != sportBean.isFinish) return false;
        if (percent != sportBean.percent) return false;
        // Each string test treats two nulls as equal and a null paired with a non-null as
        // different, without calling equals on a null reference.
        if (userId != null ? !userId.equals(sportBean.userId) : sportBean.userId != null)
            return false;
        if (startTime != null ? !startTime.equals(sportBean.startTime) : sportBean.startTime != null)
            return false;
        if (endTime != null ? !endTime.equals(sportBean.endTime) : sportBean.endTime != null)
            return false;
        if (buildTime != null ? !buildTime.equals(sportBean.buildTime) : sportBean.buildTime != null)
            return false;
        if (buildMonth != null ? !buildMonth.equals(sportBean.buildMonth) : sportBean.buildMonth != null)
            return false;
        return practicalEndTime != null ? practicalEndTime.equals(sportBean.practicalEndTime) : sportBean.practicalEndTime == null;

    }

    /**
     * Hashes the same sixteen fields that equals compares, so equal beans get equal hashes;
     * changing any field after putting a bean in a HashSet or using it as a HashMap key changes
     * its hash and its bucket.
     */
    @Override
    public int hashCode() {
        int result = id;
        // A null string contributes 0, matching equals treating two nulls as equal.
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
        result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
        // A long is folded to an int by XORing its high 32 bits into the low 32, the same mix
        // Long.hashCode uses; runDay 3 contributes 3 because its high word is 0.
        result = 31 * result + (int) (runDay ^ (runDay >>> 32));
        result = 31 * result + runTime;
        result = 31 * result + target;
        result = 31 * result + targetType;
        result = 31 * result + (int) (practicalTime ^ (practicalTime >>> 32));
        result = 31 * result + (int) (practicalDay ^ (practicalDay >>> 32));
        result = 31 * result + (int) (practicalKm ^ (practicalKm >>> 32));
        result = 31 * result + isFinish;
        result = 31 * result + (buildTime != null ? buildTime.hashCode() : 0);
        result = 31 * result + (buildMonth != null ? buildMonth.hashCode() : 0);
        result = 31 * result + (practicalEndTime != null ? practicalEndTime.hashCode() : 0);
        result = 31 * result + percent;
        return result;
    }
}
