package com.my.ldnpy.coin.pay;

import java.util.Map;

/**
 * Alipay's payV2 answer: resultStatus ("9000" paid, "8000" being confirmed, others not paid),
 * result and memo.
 */
public class PrefsHolder {
    private final Map<String, String> rawResult;
    private String resultStatus;
    private String result;
    private String memo;

    public PrefsHolder(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    /**
     * Call this before the getters. Until it runs, or when the map is null, every getter returns
     * null.
     */
    public void parse() {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
