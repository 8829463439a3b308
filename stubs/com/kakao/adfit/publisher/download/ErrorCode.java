/*
 * Small working replacement for the ad SDK's error codes that AdFetcher reports.
 */
package com.kakao.adfit.publisher.download;

public enum ErrorCode {
    AD_DOWNLOAD_ERROR_NOAD,
    AD_DOWNLOAD_ERROR_HTTPFAILED
}
