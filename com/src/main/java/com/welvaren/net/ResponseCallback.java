/*
 * Passes one asynchronous response to a waiting thread. onBack stores the response in slot 0 of
 * the shared array and copies msg into it. Only then does it count down the latch, so a thread
 * returning from await sees the filled slot.
 */
package com.welvaren.net;

import com.ssjj.common.bgp2.flow.BgpBack;
import com.ssjj.common.bgp2.flow.BgpResponse;

import java.util.concurrent.CountDownLatch;

class ResponseCallback implements BgpBack {

    final BgpResponse[] bgpResponseArr;
    final CountDownLatch countDownLatch;

    ResponseCallback(BgpResponse[] bgpResponseArr, CountDownLatch countDownLatch) {
        this.bgpResponseArr = bgpResponseArr;
        this.countDownLatch = countDownLatch;
    }

    @Override
    public void onBack(int state, String msg, BgpResponse response) {
        this.bgpResponseArr[0] = response;
        this.bgpResponseArr[0].msg = msg;
        this.countDownLatch.countDown();
    }
}
