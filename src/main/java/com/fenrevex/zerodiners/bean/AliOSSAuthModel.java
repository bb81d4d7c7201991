/*
 * Read-only holder for the temporary OSS upload credentials returned by the auth endpoint. The
 * class has no setters, so callers only read the key pair, token, bucket, endpoint and expiry.
 */
package com.fenrevex.zerodiners.bean;

/**
 * 阿里云 OSS 上传凭证（/api/init/aliOSSAuth）；expiration 为过期时间的毫秒数。
 */
public class AliOSSAuthModel extends BaseModel {

    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String bucketName;
    private String endpoint;
    /**
     * A String of milliseconds, so it must be parsed to a number before it is compared with the
     * clock.
     */
    private String expiration;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getExpiration() {
        return expiration;
    }
}
