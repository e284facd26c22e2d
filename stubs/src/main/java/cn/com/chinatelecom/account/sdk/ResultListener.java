// Stand-in (stubs/): compile-time type of the telecom sign-in SDK, which is not served here.
package cn.com.chinatelecom.account.sdk;

public interface ResultListener {
    void onResult(String result);
}
