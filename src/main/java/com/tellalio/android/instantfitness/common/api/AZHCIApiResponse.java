/*
 * Turns a decoded reply into success, code and errorDetail. A "meta" object whose code is 200, or
 * that has no code, means success, and any other code fails. Without meta, an "error" object means
 * failure, and a body with neither key counts as success. Whenever meta has a code, and whenever
 * error is present, errorDetail must exist even for code 200, or getString throws JSONException.
 */
package com.tellalio.android.instantfitness.common.api;

import org.json.JSONException;
import org.json.JSONObject;

public class AZHCIApiResponse {
    public JSONObject json;
    public Boolean success;
    public String errorDetail;
    public Integer code;

    public static AZHCIApiResponse parse(JSONObject js) throws JSONException {
        AZHCIApiResponse r = new AZHCIApiResponse();
        r.json = js;
        r.success = false;

        if (r.json == null) {
            r.code = 500;
            r.success = false;
            r.errorDetail = "Server returned invalid response";
            return r;
        }

        if (r.json.has("meta")) {
            JSONObject meta = r.json.getJSONObject("meta");

            if (meta.has("code")) {
                r.code = meta.getInt("code");
                r.success = (meta.getInt("code") != 200)?false:true;
                r.errorDetail = meta.getString("errorDetail");
            } else {
                r.success = true;
            }
        } else {
            if (r.json.has("error")) {
                JSONObject meta = r.json.getJSONObject("error");

                if (meta.has("code")) {
                    r.code = meta.getInt("code");
                }
                r.success = false;
                r.errorDetail = meta.getString("errorDetail");
            } else {
                r.success = true;
            }
        }

        return r;
    }
}
