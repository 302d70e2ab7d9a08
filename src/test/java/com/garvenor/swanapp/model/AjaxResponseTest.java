package com.garvenor.swanapp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class AjaxResponseTest {

    private static final String OK = "{\"returnState\":\"OK\",\"returnMsg\":\"\",\"returnData\":{\"regionName\":\"长春\",\"list\":[{\"id\":\"1\"}]},\"extra\":1}";
    private static final String WARNING = "{\"returnState\":\"WARNING\",\"returnMsg\":\"请稍后\",\"returnData\":{}}";
    private static final String ERROR = "{\"returnState\":\"ERROR\",\"returnMsg\":\"手机号或密码不正确\",\"returnData\":{}}";

    @Test
    public void jacksonReadsEachStateAndIgnoresUnknownKeys() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        AjaxResponse ok = mapper.readValue(OK, AjaxResponse.class);
        assertTrue(ok.isOk());
        assertFalse(ok.isError());
        assertEquals("长春", ok.getReturnData().get("regionName"));
        assertEquals("1", ((List<Map>) ok.getReturnData().get("list")).get(0).get("id"));
        assertTrue(mapper.readValue(WARNING, AjaxResponse.class).isWarning());
        AjaxResponse error = mapper.readValue(ERROR, AjaxResponse.class);
        assertTrue(error.isError());
        assertFalse(error.isOk());
        assertEquals("手机号或密码不正确", error.getReturnMsg());
    }

    @Test
    public void gsonReadsEachState() {
        Gson gson = new Gson();
        AjaxResponse ok = gson.fromJson(OK, AjaxResponse.class);
        assertTrue(ok.isOk());
        assertEquals("长春", ok.getReturnData().get("regionName"));
        assertTrue(gson.fromJson(WARNING, AjaxResponse.class).isWarning());
        AjaxResponse error = gson.fromJson(ERROR, AjaxResponse.class);
        assertTrue(error.isError());
        assertEquals("手机号或密码不正确", error.getReturnMsg());
    }
}
