package cn.pelsanex.core.net.http;

import java.io.Serializable;

/**
 * Base of every response model: the HTTP status as text, and whether the screen judged it a
 * success. Serializable, so screens hand models on as extras and keep them in the cache.
 */
public class ServiceResponse implements Serializable {

    /**
     * HTTP status of the reply; null when no reply arrived.
     */
    public String resCode;

    public boolean isSuccess;

    private transient ServiceRequest pristineRequestData;

    private transient boolean fromAppCache;

    /**
     * The request this response answers.
     */
    public Object getPristineRequestData() {
        return pristineRequestData;
    }

    public void setPristineRequestData(ServiceRequest request) {
        this.pristineRequestData = request;
    }

    /**
     * True when the response was rebuilt from the kept copy of an earlier reply.
     */
    public boolean isFromAppCache() {
        return fromAppCache;
    }

    public void setFromAppCache(boolean fromAppCache) {
        this.fromAppCache = fromAppCache;
    }
}
