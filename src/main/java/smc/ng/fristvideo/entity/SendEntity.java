/*
 * Totals of sent rewards: count, summed amount and the ListSendInfo entries. Same shape as
 * GiveEntity.
 */
package smc.ng.fristvideo.entity;

import java.util.List;

/**
 * 送出的打赏
 */
public class SendEntity {
    private int all_count;
    private float sum_amount;
    private List<ListSendInfo> record;

    public int getAll_count() {
        return all_count;
    }

    public float getSum_amount() {
        return sum_amount;
    }

    public List<ListSendInfo> getRecord() {
        return record;
    }
}
