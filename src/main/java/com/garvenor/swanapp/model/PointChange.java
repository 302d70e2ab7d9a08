/*
 * One points change with type, point kind, time and amount, all strings; only pointType has a
 * setter.
 */
package com.garvenor.swanapp.model;

/**
 * 积分明细
 */
public class PointChange {

    private String id;
    /**
     * The change type is "0" when it is not supplied.
     */
    private String changeType = "0";
    private String pointType;
    private String operateTime;
    private String point;

    public String getId() {
        return id;
    }

    public String getChangeType() {
        return changeType;
    }

    public String getPointType() {
        return pointType;
    }

    public void setPointType(String pointType) {
        this.pointType = pointType;
    }

    public String getOperateTime() {
        return operateTime;
    }

    public String getPoint() {
        return point;
    }
}
