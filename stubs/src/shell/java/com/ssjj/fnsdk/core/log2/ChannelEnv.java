// Stand-in (stubs/): the FN SDK's channel settings, reached by the shell only through reflection.
package com.ssjj.fnsdk.core.log2;

public class ChannelEnv {
    public static char rid = '0';
}
