package com.garvenor.swanapp.utils;

import static org.junit.Assert.assertEquals;

import com.garvenor.swanapp.view.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class Md5UtilTest {

    @Test
    public void autoLoginHashesThePasswordAsTheLoginScreenDoes() throws Exception {
        Method loginMd5 = LoginActivity.class.getDeclaredMethod("getMd5", String.class);
        loginMd5.setAccessible(true);
        for (String password : new String[]{"123456", "", "Pass word!"}) {
            assertEquals(loginMd5.invoke(new LoginActivity(), password), Md5Util.getMd5(password));
        }
        assertEquals("E10ADC3949BA59ABBE56E057F20F883E", Md5Util.getMd5("123456"));
    }
}
