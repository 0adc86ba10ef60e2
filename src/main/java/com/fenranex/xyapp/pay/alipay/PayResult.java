package com.fenranex.xyapp.pay.alipay;

/**
 * Reads the string PayTask.pay returns: "resultStatus={..};memo={..};result={..}". Each value
 * runs from its "={" to the "}" that ends the string or comes before ";name={", so a value may
 * itself hold braces or semicolons (result is often JSON). A missing part reads as "", as does a
 * null string.
 */
public class PayResult {
    private String resultStatus = "";
    private String result = "";
    private String memo = "";

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        int i = 0;
        while (i < rawResult.length()) {
            int open = rawResult.indexOf("={", i);
            if (open < 0) {
                break;
            }
            String key = rawResult.substring(i, open).trim();
            int start = open + 2;
            int end = valueEnd(rawResult, start);
            String value = rawResult.substring(start, end);
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("result")) {
                result = value;
            } else if (key.equals("memo")) {
                memo = value;
            }
            // Skip the closing brace and the separating semicolon.
            i = end + 1;
            if (i < rawResult.length() && rawResult.charAt(i) == ';') {
                i++;
            }
        }
    }

    /**
     * The index of the brace that closes the value starting at start, or the string's end if no
     * brace closes it.
     */
    private static int valueEnd(String raw, int start) {
        int close = raw.indexOf("};", start);
        while (close >= 0) {
            if (startsPart(raw, close + 2)) {
                return close;
            }
            close = raw.indexOf("};", close + 1);
        }
        close = raw.lastIndexOf('}');
        return close >= start ? close : raw.length();
    }

    /**
     * Whether a "name={" part starts at index i: letters followed by "={".
     */
    private static boolean startsPart(String raw, int i) {
        int j = i;
        while (j < raw.length() && Character.isLetter(raw.charAt(j))) {
            j++;
        }
        return j > i && raw.startsWith("={", j);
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
