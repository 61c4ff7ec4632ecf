/*
 * Puts type under Type in the caller's own map, then posts that map as a form to
 * ConfigUtil.faceApi.
 */
package com.mv.kyshop.util;

import java.util.Map;

public class CheckUserFaceLogin {

    // 人脸解锁，params中含cmd；type为登录方式
    public static String checkUser(Map<String, String> params, String type) {
        params.put("Type", type);
        return RequestUtil.postForm(ConfigUtil.faceApi(), params);
    }
}
