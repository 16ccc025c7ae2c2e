/*
 * One sent reward. It mirrors ListGiveInfo field for field, except that the person fields describe
 * the receiver (payee_) instead of the sender (payment_).
 */
package smc.ng.fristvideo.entity;

/**
 * 一条送出的打赏
 */
public class ListSendInfo {
    private float amount;
    private int pay_self_type;
    private String pay_self_video_id;
    private String pay_self_video_id_name;
    /**
     * The time is held as display text, not as a date value.
     */
    private String pay_time_str;
    // 被打赏人
    private String payee_headImg;
    /**
     * The user id is a string here, while WithDrawalsActivity queries with an int id.
     */
    private String payee_user_id;
    private String payee_user_name;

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

    public String getPayee_headImg() {
        return payee_headImg;
    }

    public String getPayee_user_id() {
        return payee_user_id;
    }

    public String getPayee_user_name() {
        return payee_user_name;
    }
}
