package com.brivonex.commonlib;

import org.json.JSONObject;

public class LLWApi {
    /**
     * The game's callback: a result code and its data.
     */
    public interface LLWCallback {
        void onFinished(int code, JSONObject data);
    }
}
