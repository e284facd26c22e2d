/*
 * A plain holder for a server result. list starts empty rather than null, so callers can add
 * LoadParams entries directly.
 */
package com.welvaren.net;

import java.util.ArrayList;

public class ResultBean {
    public int code;
    public String data;
    public ArrayList<LoadParams> list;
    public String msg;
    public int status;
    public int type;

    public ResultBean() {
        this.list = new ArrayList<>();
    }
}
