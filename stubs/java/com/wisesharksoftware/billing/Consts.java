package com.wisesharksoftware.billing;

/** Stand-in for the billing library's constants: the response codes its callbacks carry. */
public class Consts {
    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_BILLING_UNAVAILABLE, RESULT_ERROR
    }
}
