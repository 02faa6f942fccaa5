/*
 * Static helpers that turn a server JSON reply into an ApiResponse. Each reads the required
 * integer errorCode and the optional errormsg with org.json. They differ only in how they treat
 * data: ignored, parsed by fastjson into one object or into a list, or kept as text.
 */
package com.gardedor.define.client;

import com.valsafen.apphelp.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：响应解析器
 */
public final class ResponseParser {

    /**
     * 解析包含message和errorCode的空数据的json
     */
    public static final ApiResponse<Void> parseEmpty(String jsonString) throws JSONException {
        ApiResponse<Void> response = new ApiResponse<>();
        JSONObject responseObj = new JSONObject(jsonString);
        // getInt throws JSONException when errorCode is absent or cannot be read as a number, so
        // such a reply fails rather than getting a default code.
        response.setCode(responseObj.getInt("errorCode"));
        // Without errormsg, the message stays null.
        if (responseObj.has("errormsg")) response.setMessage(responseObj.getString("errormsg"));
        response.setData(null);
        return response;
    }

    /**
     * 解析含有data、errorCode和message的json
     */
    public static final <D> ApiResponse<D> parseWithData(String jsonString, Class<D> clazz) throws JSONException {
        // This is the only parser that logs the raw reply.
        Logger.log("HttpResponseProcessor", jsonString);
        ApiResponse<D> response = new ApiResponse<>();
        JSONObject responseObj = new JSONObject(jsonString);
        response.setCode(responseObj.getInt("errorCode"));
        if (responseObj.has("errormsg"))
            response.setMessage(responseObj.getString("errormsg"));
        // The data value is handed to fastjson as text and mapped onto clazz; a missing data key
        // leaves data null.
        response.setData(responseObj.has("data") ?
                com.alibaba.fastjson.JSON.parseObject(responseObj.getString("data"), clazz) : null);
        return response;
    }

    /**
     * 解析String类型的数据
     */
    public static final ApiResponse<String> parseString(String jsonString) throws JSONException {
        ApiResponse<String> response = new ApiResponse<>();
        JSONObject responseObj = new JSONObject(jsonString);
        response.setCode(responseObj.getInt("errorCode"));
        if (responseObj.has("errormsg"))
            response.setMessage(responseObj.getString("errormsg"));
        // data is returned as text, with no further parsing.
        response.setData(responseObj.has("data") ? responseObj.getString("data") : null);
        return response;
    }

    /**
     * 解析List类型的数据
     */
    public static final <D> ApiResponse<List<D>> parseList(String jsonString, Class<D> clazz) throws JSONException {
        ApiResponse<List<D>> response = new ApiResponse<>();
        JSONObject responseObj = new JSONObject(jsonString);
        response.setCode(responseObj.getInt("errorCode"));
        // As in the other parsers, errormsg is optional here.
        if (responseObj.has("errormsg"))
            response.setMessage(responseObj.getString("errormsg"));
        // A missing data key gives an empty list, not null, unlike parseWithData.
        response.setData(responseObj.has("data") ?
                com.alibaba.fastjson.JSON.parseArray(responseObj.getString("data"), clazz) : new ArrayList<D>());
        return response;
    }
}
