/*
 * One withdrawal record, filled by Gson in WithDrawalsActivity from the "record" array, field by
 * field, using these exact names.
 */
package smc.ng.fristvideo.entity;

/**
 * 提现记录
 */
public class ListWithDrawalasInfo {
    // 提现金额
    private float take_pay_amount;
    /**
     * A status code taken as delivered; no mapping of its values is done here.
     */
    private int requests_status;
    private String create_update_time;

    public float getTake_pay_amount() {
        return take_pay_amount;
    }

    public int getRequests_status() {
        return requests_status;
    }

    public String getCreate_update_time() {
        return create_update_time;
    }
}
