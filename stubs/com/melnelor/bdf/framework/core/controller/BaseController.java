// Replacement of the framework library's base controller (the library is not served by any registry).
package com.melnelor.bdf.framework.core.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class BaseController {

    protected String success() {
        return success(null);
    }

    protected String success(Object data) {
        return success(data, false);
    }

    /** With isJson the data is JSON text already. */
    protected String success(Object data, boolean isJson) {
        JSONObject reply = new JSONObject(true);
        reply.put("success", true);
        reply.put("data", isJson && data != null ? JSON.parse(data.toString()) : data);
        return JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect);
    }
}
