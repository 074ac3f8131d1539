package cn.pelsanex.core.net;

import android.os.AsyncTask;

import cn.pelsanex.core.enums.CacheType;
import cn.pelsanex.core.net.http.Service;
import cn.pelsanex.core.net.http.ServiceRequest;
import cn.pelsanex.core.net.http.ServiceResponse;

/**
 * Runs a Service off the main thread and hands its response to the delegate on the main thread.
 * With CACHE_AND_NET the kept reply, when there is one, reaches the delegate first.
 */
public class BasicAsyncTask extends AsyncTask<Void, ServiceResponse, ServiceResponse> {
    private final ServiceRequest request;
    private final Service service;
    private final CacheType cacheType;
    private final IBasicAsyncTask delegate;

    public BasicAsyncTask(ServiceRequest request, Service service, CacheType cacheType, IBasicAsyncTask delegate) {
        this.request = request;
        this.service = service;
        this.cacheType = cacheType;
        this.delegate = delegate;
    }

    /**
     * Starts the task on the shared pool, beside any other running task.
     */
    public static BasicAsyncTask executeParallel(BasicAsyncTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    @Override
    protected ServiceResponse doInBackground(Void... voids) {
        if (cacheType == CacheType.CACHE_AND_NET) {
            ServiceResponse kept = run(true);
            if (kept != null && !isCancelled()) {
                publishProgress(kept);
            }
        }
        return run(false);
    }

    private ServiceResponse run(boolean fromCache) {
        try {
            return service.call(request, cacheType, fromCache);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(ServiceResponse... values) {
        if (delegate != null) {
            delegate.callback(values[0]);
        }
    }

    @Override
    protected void onPostExecute(ServiceResponse response) {
        if (delegate != null) {
            delegate.callback(response);
        }
    }
}
