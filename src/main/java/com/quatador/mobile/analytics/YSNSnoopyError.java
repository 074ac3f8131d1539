package com.quatador.mobile.analytics;

/**
 * A helper enum that maps the various errors that are being encountered in Snoopy
 */

/*package*/ enum YSNSnoopyError {
    SNOOPY_ERR_NETWORK("network not available"),
    SNOOPY_ERR_YI13N_NOT_INITIALIZED("yi13n not initialized"),
    SNOOPY_ERR_BC_INVALID_FORMAT("bcookie not valid"),
    SNOOPY_ERR_BC_MATCH_NOTFOUND("bcookie doesn't match the bcookie we have cached"),
    SNOOPY_ERR_BC_NOT_AVAILABLE("bcookie can not be retrieved from YQL"),
    SNOOPY_ERR_UNKNOWN("unknown error"),
    SNOOPY_ERR_UNKNOWN_YI13N_ERROR("unknown yi13n error");

    /**
     * Readable text for each error, returned by getMsg.
     */
    private String mMsg;

    private YSNSnoopyError(String msg) {
        this.mMsg = msg;
    }

    /*package*/ String getMsg(){ return mMsg; }

}
