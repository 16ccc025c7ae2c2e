/*
 * Totals of received rewards: a count, a summed amount and the individual ListGiveInfo entries.
 * Getters only, no setters.
 */
package smc.ng.fristvideo.entity;

import java.util.List;

/**
 * 收到的打赏
 */
public class GiveEntity {
    // 笔数
    private int all_count;
    // 总金额
    private float sum_amount;
    private List<ListGiveInfo> record;

    public int getAll_count() {
        return all_count;
    }

    public float getSum_amount() {
        return sum_amount;
    }

    public List<ListGiveInfo> getRecord() {
        return record;
    }
}
