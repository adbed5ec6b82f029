/*
 * Builds the app's save directory under the root path; only the SD-card variant ends with a slash.
 */
package com.jx.chebaobao.utils;

/**
 * File管理器
 */
public class FileManager {

    public static String getSaveFilePath() {
        return Utils.hasSDCard() ? Utils.getRootFilePath()
                + "com.sampleapp/files/" : Utils.getRootFilePath()
                + "com.sampleapp/files";
    }
}
