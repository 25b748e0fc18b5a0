/*
 * Pulls resultStatus out of the SDK's result string and ignores every other part.
 */
package com.garvatix.zuzuxia365.entity;

/**
 * Reads the result string the Alipay SDK returns, which looks like
 * resultStatus={9000};memo={...};result={...}.
 */
public class AliPayFormat {
    private String resultStatus;

    public AliPayFormat(String rawResult) {
        // Parts are split on ';'. A null rawResult throws here, and with no resultStatus part the
        // field stays null.
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                // For "resultStatus={9000}", indexOf("={") is 12, so the start is 14;
                // lastIndexOf("}") is 18, and substring(14, 18) gives "9000".
                resultStatus = part.substring(part.indexOf("={") + 2, part.lastIndexOf("}"));
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
