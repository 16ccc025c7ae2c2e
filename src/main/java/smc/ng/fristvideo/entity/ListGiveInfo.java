/*
 * One received reward: amount, the rewarded content (type, id, name), a time string and the
 * sender's avatar, id and name. Fields can only be read.
 */
package smc.ng.fristvideo.entity;

/**
 * 一条收到的打赏
 */
public class ListGiveInfo {
    private float amount;
    // 被打赏内容类型
    private int pay_self_type;
    /**
     * The content id is kept as a string, not a number.
     */
    private String pay_self_video_id;
    private String pay_self_video_id_name;
    /**
     * The time arrives as ready-made text and is not parsed here.
     */
    private String pay_time_str;
    // 打赏人
    private String payment_headImg;
    private String payment_user_id;
    private String payment_user_name;

    public float getAmount() {
        return amount;
    }

    public int getPay_self_type() {
        return pay_self_type;
    }

    public String getPay_self_video_id() {
        return pay_self_video_id;
    }

    public String getPay_self_video_id_name() {
        return pay_self_video_id_name;
    }

    public String getPay_time_str() {
        return pay_time_str;
    }

    public String getPayment_headImg() {
        return payment_headImg;
    }

    public String getPayment_user_id() {
        return payment_user_id;
    }

    public String getPayment_user_name() {
        return payment_user_name;
    }
}
