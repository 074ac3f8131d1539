package com.quatador.mobile.shadowfax;

/**
 * Answers of the push server, read by Gson.
 */
class ResponseData {

    private ResponseData() {
    }

    static class RegistrationResponse {
        String registrationId;
    }
}
