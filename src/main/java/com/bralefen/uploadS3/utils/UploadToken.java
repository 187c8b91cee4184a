package com.bralefen.uploadS3.utils;

import com.bralefen.utils.SecurityUtils;

public class UploadToken {
    /**
     * 生成 token
     *
     * @param appkey AK
     * @param secretkey SK
     * @param applyPolicy 生成token的policy
     * @return 完整的授权码
     */
    public static String createToken(String appkey, String secretkey, String applyPolicy) {
        String applyPolicyStr = UrlSafeBase64.encodeToString(applyPolicy);

        return appkey+":"+SecurityUtils.digestHexOfString(applyPolicyStr+secretkey)+":"+applyPolicyStr;
    }

}
