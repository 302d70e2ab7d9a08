package com.garvenor.swanapp.model;

/**
 * 返回状态类型
 */
public enum ReturnState {
    /**
     * 操作成功
     */
    OK,
    /**
     * 操作未成功，可以继续操作，例如登录失败提示等
     */
    WARNING,
    /**
     * 操作未成功，不能继续进行，例如service中断等
     */
    ERROR
}
