package cn.pelsanex.core.net.http;

/**
 * Base of every request model. Its public fields, other than the cookie and wssid that go out as
 * headers, are the request's parameters.
 */
public class ServiceRequest {

    /**
     * The screen or component that sent the request; not a parameter.
     */
    private transient Object caller;

    public void setCaller(Object caller) {
        this.caller = caller;
    }

    /**
     * True when the given object sent this request (replies reach every subscriber of the bus).
     */
    public boolean isCalledFromThis(Object object) {
        return caller != null && caller == object;
    }
}
