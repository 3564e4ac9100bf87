/*
 * Splits an Alipay result string into its status and result with one regular expression. The memo
 * part is matched but not kept, and a part that never appears stays an empty string.
 */
package com.zalsaro.pay.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Alipay's result string, "resultStatus={9000};result={...};memo={...}", read into its parts.
 */
public class PayResult {
    /**
     * The lazy value ends only at a } that is followed by the next known part or by the end of the
     * text, so braces inside a value survive: in "result={a}b};memo={}" the result is "a}b".
     * DOTALL lets values span lines.
     */
    private static final Pattern PART =
            Pattern.compile("(resultStatus|result|memo)=\\{(.*?)\\}(?=;(?:resultStatus|result|memo)=\\{|$)", Pattern.DOTALL);

    private String resultStatus = "";
    private String result = "";

    public PayResult(String rawResult) {
        Matcher matcher = PART.matcher(rawResult);
        while (matcher.find()) {
            String value = matcher.group(2);
            switch (matcher.group(1)) {
                case "resultStatus":
                    resultStatus = value;
                    break;
                case "result":
                    result = value;
                    break;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
