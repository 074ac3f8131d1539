/*
 * Holds the server's reply to an e-code check: result code, amount, message, allowed payment
 * methods and hint messages. Each hint is tagged with a severity, a display type and the input
 * field it concerns, using the string constants below.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EcodeResponse extends ServiceResponse {
    public String code;
    public String amount;
    public String message;
    public String[] allowedPaymentMethods;
    /**
     * Starts as an empty list, so a newly built response has no hints rather than null.
     */
    public List<HintMessage> hintMessages = new ArrayList<>();

    public static class HintMessage implements Serializable {
        public static final String SEVERITY_INFO = "INFO";
        public static final String SEVERITY_WARNING = "WARNING";
        public static final String SEVERITY_ERROR = "ERROR";

        public static final String TYPE_TOAST = "TOAST";
        public static final String TYPE_TEXT = "TEXT";

        public static final String FIELD_ECODE = "ECODE";
        public static final String FIELD_AMOUNT = "AMOUNT";

        public String message;
        public String severity;
        public String field;
        public String type;
    }

}
