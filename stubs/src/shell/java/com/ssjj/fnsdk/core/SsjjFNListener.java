// Stand-in (stubs/): the FN SDK's result listener type, reached by the shell only through reflection.
package com.ssjj.fnsdk.core;

public interface SsjjFNListener {
}
