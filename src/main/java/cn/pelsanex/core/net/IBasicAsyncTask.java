package cn.pelsanex.core.net;

/**
 * Receives the result of a request on the main thread: the service's ServiceResponse, or null
 * when the service failed.
 */
public interface IBasicAsyncTask {
    void callback(Object object);
}
