package com.yahoo.mobile.client.android.libs.feedback.network;

import android.content.Context;
import android.os.AsyncTask;

import com.yahoo.mobile.client.android.libs.feedback.data.Feedback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class FeedbackSender {
    private static final String TAG = "FeedbackSender";
    /**
     * One client is shared by every send in the process.
     */
    private static FeedbackHttpClient httpClient = new FeedbackHttpClient();

    public static void sendFeedback(final Context context, final Feedback feedback) throws IOException {
        FeedbackSender.sendFeedback(context, feedback, null);
    }

    /**
     * Makes an asynchronous network call to send Feedback
     * @param context Context object that will be used to fetch bcookie information
     *                to be submitted with the Feedback.
     * @param feedback The Feedback object to be submitted
     */
    public static void sendFeedback(final Context context, final Feedback feedback, final FeedbackSender.FeedbackSenderCallback callback) throws IOException {
        // The request is built off the main thread because building it compresses the screenshot
        // and reads the log buffer.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // An IllegalStateException thrown here happens on the background thread. It does
                // not reach the caller; it is reported through onError instead.
                Request request;
                try {
                    request = FeedbackRequest.createRequest(context, feedback);
                } catch (RuntimeException e) {
                    if(callback != null) {
                        callback.onError();
                    }
                    return;
                }
                // Callback methods run on an OkHttp worker thread. Callers that touch UI must
                // switch to the main thread themselves.
                httpClient.enqueueRequest(request, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The callback is optional; with null, the outcome is dropped.
                        if(callback != null) {
                            callback.onError();
                        }
                        String failureMessage = "Failed to submit Feedback - " + e.getMessage();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Only 2xx codes count as success. Any other code, like a network failure,
                        // reports onError.
                        if (response.isSuccessful()) {
                            if(callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            String checkError = "Unknown error, failed to submit Feedback. Response code = " + response.code();
                            if(callback != null) {
                                callback.onError();
                            }
                        }
                    }
                });

            }
        });
    }

    public interface FeedbackSenderCallback {
        void onError();

        void onSuccess();
    }
}
