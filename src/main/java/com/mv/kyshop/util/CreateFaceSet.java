/*
 * Sets cmd to addFaceSet in the caller's map, replacing any earlier cmd, and posts it to
 * ConfigUtil.faceApi.
 */
package com.mv.kyshop.util;

import java.util.Map;

public class CreateFaceSet {

    // 把检测到的人脸加入该账号的人脸集合
    public static String addFaceToSet(Map<String, String> params) {
        params.put("cmd", "addFaceSet");
        return RequestUtil.postForm(ConfigUtil.faceApi(), params);
    }
}
