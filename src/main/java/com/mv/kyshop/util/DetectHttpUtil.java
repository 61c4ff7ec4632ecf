/*
 * Uploads one photo to ConfigUtil.faceDetect and returns the reply body. uploadMultiFile calls the
 * listener before it returns, so answer[0] is already set, or still null, when checked. A null
 * result, from a non-200 reply or any error, becomes an IOException.
 */
package com.mv.kyshop.util;

import com.mv.kyshop.minterface.MyFileUploadIF;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DetectHttpUtil {

    /**
     * 把照片发到人脸检测接口，返回其结果（faces[].face_token, request_id, image_id）
     */
    public static String sendPost(String filePath) throws IOException {
        final String[] answer = new String[1];
        Map<String, String> params = new LinkedHashMap<>();
        // Also used as FileUtil's file field prefix, so the photo goes up as image_file0.
        params.put("InputName", "image_file");
        FileUtil.uploadMultiFile(new MyFileUploadIF() {
            @Override
            public void OnSuccess(String result) {
                answer[0] = result;
            }

            @Override
            public void OnFailed() {
            }
        }, ConfigUtil.faceDetect(), Collections.singletonList(filePath), params);
        if (answer[0] == null) {
            throw new IOException("人脸检测请求失败");
        }
        return answer[0];
    }
}
