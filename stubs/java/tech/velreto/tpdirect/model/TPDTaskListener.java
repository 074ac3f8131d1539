package tech.velreto.tpdirect.model;

import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;

/**
 * Stand-in for the payment SDK's answer of a server call.
 */
public interface TPDTaskListener {
    void onTaskFailed(int status, String msg, TPDAPIHelper.TPDAPI tpdApi);

    void onTaskSuccess(JSONObject response, TPDAPIHelper.TPDAPI tpdApi);
}
