/*
 * Temporary object-storage upload credentials plus upload limits: allowed suffixes, maximum size,
 * endpoint, key pair with security token, bucket and object name prefix. Only getters exist, so
 * values are fixed once filled in.
 */
package com.ralvador.app.pairing.newest.entity;

import java.util.List;

/**
 * 对象存储上传凭证（STS）
 */
public class UploadEntity {

    /**
     * 允许的文件类型（后缀）
     */
    private List<String> fileTypeList;
    /**
     * 允许的最大文件大小（MB）
     */
    private double fileSize;
    private String endpoint;
    private String accessKeyId;
    private String accessKeySecret;
    /**
     * The token belongs to the temporary key pair and is sent along with it.
     */
    private String securityToken;
    private String bucketName;
    /**
     * 对象名前缀（目录）
     */
    private String objectNamePrefix;

    public List<String> getFileTypeList() {
        return fileTypeList;
    }

    /**
     * In MB, not bytes, so a file length must be converted before comparing.
     */
    public double getFileSize() {
        return fileSize;
    }

    public String getEndpoint() {
        return endpoint;
    }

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

    public String getObjectNamePrefix() {
        return objectNamePrefix;
    }
}
