/*
 * Carries one record of nineteen values copied from the SDK's SportsData so it can be passed
 * between Android components as a Parcelable. setSportsData fills every field in one call, and the
 * getters and setters expose the fields one by one. writeToParcel and the Parcel constructor move
 * the fields as fifteen ints followed by four doubles. The write order and the read order must
 * stay identical, because a Parcel holds no field names.
 */
package com.alrevo.run.iot.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalmerel.icomwellblesdk.model.SportsData;

public class ICWalkDataBean implements Parcelable {
    /**
     * Fields h through wai are ints and are parceled with writeInt, while jh, p, t and i below are
     * doubles and use writeDouble.
     */
    private int h;
    private int m;
    private int r;
    private int w;
    private int sw;
    private int fw;
    private int ff;
    private int mf;
    private int bf;
    private int inf;
    private int nf;
    private int of;
    private int nFan;
    private int normal;
    private int wai;
    private double jh;
    private double p;
    private double t;
    private double i;

    // Copies every value from the SDK's sports data record into this bean.
    public void setSportsData(SportsData sportsData) {
        // Each assignment overwrites a field, so nothing set by an earlier call or setter
        // survives. A null sportsData throws NullPointerException at the first getter, before any
        // field changes.
        h = sportsData.getHour();
        m = sportsData.getMinutes();
        r = sportsData.getRunStep();
        w = sportsData.getWalkStep();
        sw = sportsData.getSlowStep();
        fw = sportsData.getFastStep();
        ff = sportsData.getFrontFoot();
        mf = sportsData.getMiddleFoot();
        bf = sportsData.getBackFoot();
        inf = sportsData.getInnerFoot();
        nf = sportsData.getNormalFoot();
        of = sportsData.getOuterFoot();
        nFan = sportsData.getNeiFan();
        normal = sportsData.getNormalFan();
        wai = sportsData.getWaiFan();
        jh = sportsData.getJumpHeight();
        p = sportsData.getPressure();
        t = sportsData.getTouchGroundTime();
        i = sportsData.getInAirTime();
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public int getM() {
        return m;
    }

    public void setM(int m) {
        this.m = m;
    }

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getSw() {
        return sw;
    }

    public void setSw(int sw) {
        this.sw = sw;
    }

    public int getFw() {
        return fw;
    }

    public void setFw(int fw) {
        this.fw = fw;
    }

    public int getFf() {
        return ff;
    }

    public void setFf(int ff) {
        this.ff = ff;
    }

    public int getMf() {
        return mf;
    }

    public void setMf(int mf) {
        this.mf = mf;
    }

    public int getBf() {
        return bf;
    }

    public void setBf(int bf) {
        this.bf = bf;
    }

    public int getInf() {
        return inf;
    }

    public void setInf(int inf) {
        this.inf = inf;
    }

    public int getNf() {
        return nf;
    }

    public void setNf(int nf) {
        this.nf = nf;
    }

    public int getOf() {
        return of;
    }

    public void setOf(int of) {
        this.of = of;
    }

    public int getnFan() {
        return nFan;
    }

    public void setnFan(int nFan) {
        this.nFan = nFan;
    }

    public int getNormal() {
        return normal;
    }

    public void setNormal(int normal) {
        this.normal = normal;
    }

    public int getWai() {
        return wai;
    }

    public void setWai(int wai) {
        this.wai = wai;
    }

    public double getJh() {
        return jh;
    }

    public void setJh(double jh) {
        this.jh = jh;
    }

    public double getP() {
        return p;
    }

    public void setP(double p) {
        this.p = p;
    }

    public double getT() {
        return t;
    }

    public void setT(double t) {
        this.t = t;
    }

    public double getI() {
        return i;
    }

    public void setI(double i) {
        this.i = i;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format. The Parcel constructor reads these nineteen values
        // back in exactly this order, so any reordered, added or removed line must be mirrored
        // there, or every later field is read from the wrong bytes.
        dest.writeInt(this.h);
        dest.writeInt(this.m);
        dest.writeInt(this.r);
        dest.writeInt(this.w);
        dest.writeInt(this.sw);
        dest.writeInt(this.fw);
        dest.writeInt(this.ff);
        dest.writeInt(this.mf);
        dest.writeInt(this.bf);
        dest.writeInt(this.inf);
        dest.writeInt(this.nf);
        dest.writeInt(this.of);
        dest.writeInt(this.nFan);
        dest.writeInt(this.normal);
        dest.writeInt(this.wai);
        dest.writeDouble(this.jh);
        dest.writeDouble(this.p);
        dest.writeDouble(this.t);
        dest.writeDouble(this.i);
    }

    /**
     * The public no-argument constructor leaves every field at zero, for callers that then fill
     * the bean through setSportsData or the setters.
     */
    public ICWalkDataBean() {
    }

    protected ICWalkDataBean(Parcel in) {
        // Reads mirror writeToParcel one for one. For example, the first readInt returns what was
        // written for h, and the first readDouble, coming after fifteen ints, returns jh.
        this.h = in.readInt();
        this.m = in.readInt();
        this.r = in.readInt();
        this.w = in.readInt();
        this.sw = in.readInt();
        this.fw = in.readInt();
        this.ff = in.readInt();
        this.mf = in.readInt();
        this.bf = in.readInt();
        this.inf = in.readInt();
        this.nf = in.readInt();
        this.of = in.readInt();
        this.nFan = in.readInt();
        this.normal = in.readInt();
        this.wai = in.readInt();
        this.jh = in.readDouble();
        this.p = in.readDouble();
        this.t = in.readDouble();
        this.i = in.readDouble();
    }

    /**
     * The platform looks up CREATOR by name to rebuild instances from a Parcel. newArray only
     * allocates an array of nulls of the given size.
     */
    public static final Parcelable.Creator<ICWalkDataBean> CREATOR = new Parcelable.Creator<ICWalkDataBean>() {
        @Override
        public ICWalkDataBean createFromParcel(Parcel source) {
            return new ICWalkDataBean(source);
        }

        @Override
        public ICWalkDataBean[] newArray(int size) {
            return new ICWalkDataBean[size];
        }
    };
}
