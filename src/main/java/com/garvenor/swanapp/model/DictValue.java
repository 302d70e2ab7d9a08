/*
 * Serializable dictionary entry pairing a code with its value; both fields have getters and no
 * setters.
 */
package com.garvenor.swanapp.model;

import java.io.Serializable;

/**
 * 字典值
 */
public class DictValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dictCode;
    private String dictValue;

    public String getDictCode() {
        return dictCode;
    }

    public String getDictValue() {
        return dictValue;
    }
}
