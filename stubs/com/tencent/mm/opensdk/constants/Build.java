/* Stand-in for the WeChat SDK's build constants (a billing service that cannot be had here). */
package com.tencent.mm.opensdk.constants;

public class Build {
    public static final int PAY_SUPPORTED_SDK_INT = 0x22000001;
}
