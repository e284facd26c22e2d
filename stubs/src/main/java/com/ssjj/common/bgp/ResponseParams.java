// Stand-in (stubs/): compile-time type of the outside bgp request library, which is not served here.
package com.ssjj.common.bgp;

import java.util.HashMap;
import java.util.Map;

/** The outcome of one request: a state and named objects, made through the Builder. */
public class ResponseParams {

    public enum ReqState {
        STATE_FINISH, STATE_FAIL, STATE_FAIL_DONT_TRY_RESERVE, STATE_CANCEL
    }

    private final ReqState state;
    private final Map<String, Object> params;

    private ResponseParams(ReqState state, Map<String, Object> params) {
        this.state = state;
        this.params = params;
    }

    public ReqState getState() {
        return state;
    }

    public Object getParamObj(String key) {
        return params.get(key);
    }

    public static class Builder {
        private ReqState state;
        private final Map<String, Object> params = new HashMap<>();

        public Builder state(ReqState state) {
            this.state = state;
            return this;
        }

        public Builder paramObj(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public ResponseParams build() {
            return new ResponseParams(state, new HashMap<>(params));
        }
    }
}
