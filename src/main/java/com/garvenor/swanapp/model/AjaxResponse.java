/*
 * Holds a server reply as a state, a message and a data map. Jackson fills it and skips unknown
 * JSON properties, and callers branch on isOk, isWarning or isError.
 */
package com.garvenor.swanapp.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务端的统一返回：状态、提示信息和数据
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AjaxResponse {

    private ReturnState returnState;

    /**
     * Message and data start as empty values, not null, so a reply that leaves them out still
     * yields "" and an empty map.
     */
    private String returnMsg = "";

    private Map<String, Object> returnData = new HashMap<String, Object>();

    public void setReturnState(ReturnState returnState) {
        this.returnState = returnState;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }

    public Map<String, Object> getReturnData() {
        return returnData;
    }

    public void setReturnData(Map<String, Object> returnData) {
        this.returnData = returnData;
    }

    /**
     * JsonIgnore keeps these derived flags out of Jackson mapping; with returnState unset, all
     * three return false.
     */
    @JsonIgnore
    public boolean isOk() {
        return returnState == ReturnState.OK;
    }

    @JsonIgnore
    public boolean isWarning() {
        return returnState == ReturnState.WARNING;
    }

    @JsonIgnore
    public boolean isError() {
        return returnState == ReturnState.ERROR;
    }
}
