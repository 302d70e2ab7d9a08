/*
 * Read-only record of one account change: type code, related business id, amount and time, all as
 * strings. The asset list adapter uses the type to choose sign and colour.
 */
package com.garvenor.swanapp.model;

/**
 * 资金明细
 */
public class MemberAccountDetail {

    private String id;
    private String changeType;
    private String businessId;
    private String amount;
    private String createTime;

    public String getId() {
        return id;
    }

    public String getChangeType() {
        return changeType;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getAmount() {
        return amount;
    }

    public String getCreateTime() {
        return createTime;
    }
}
