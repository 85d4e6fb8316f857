package com.alrevo.run.mine.model.http;

import java.io.Serializable;
import java.util.ArrayList;

public  class  CardMessage implements Serializable {
   public String  instructions = "";
    public String image = "";
    public int card_id= 0;
    public String card_no = "";
    public String card_name = "";
    /**
     * is_band is an int flag and is 0 unless set.
     */
    public  int is_band = 0;
    public ArrayList<CardReward> prizes = new ArrayList<>();
    public ArrayList<CardEquity> benefits = new ArrayList<>();

    /**
     * The inner classes are not static, so each instance needs an enclosing CardMessage to be
     * created and keeps a reference to it when serialized.
     */
    public class CardEquity  implements Serializable {

        public String dsc = "";

        public String  label ="";
        /*
        id
        dsc 权益描述
        label 权益标题
        */
        public int id= 0;


    }
    public class  CardReward implements Serializable{

        /*
    card_id	卡id
    type 1：线上兑换，2：门店兑换
    prize	奖品面额
    prize_name： 奖品名称
    validity_period	奖品使用有效期
    prompt	汇款提示语
    dsc	奖品描述
    is_use	是否使用
    prize_str	兑换码
        */
        public int card_id= 0;
        public int type = 0;
        /**
         * prize is kept as a string and defaults to "0", not to an empty string.
         */
        public String prize = "0";
        public String prize_name = "";
        public String validity_period = "";//有效期
        public String  prompt ="";//汇款提示语
        public  String dsc = ""; //奖品描述
        public  int is_use = 0; //是否使用 优惠券字段
        public String title = ""; //奖品品牌名称
        public String url = "";//积分专享二维码
        public String prize_str = "";//积分兑换二维码

    }


}
