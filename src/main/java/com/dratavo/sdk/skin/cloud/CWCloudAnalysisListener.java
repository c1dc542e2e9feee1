package com.dratavo.sdk.skin.cloud;

/**
 * Answers of one cloud analysis request, all on the main thread: the request started, the server's
 * JSON answer, a failure (the HTTP status, or -1 when the server was not reached or the capture
 * file could not be read), or a cancelled request.
 */
public interface CWCloudAnalysisListener {
    /**
     * Posted before the capture file is checked, so it arrives even ahead of the -1 for a missing
     * file.
     */
    void onCloudAnalysisPreRequest();

    void onCloudAnalysisResponseValue(String data);

    void onCloudAnalysisResponseError(int code);

    void onCloudAnalysisCancelRequest();
}
