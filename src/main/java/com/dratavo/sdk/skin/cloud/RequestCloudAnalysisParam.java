/*
 * Holds the inputs of one cloud analysis apart from the algorithm. A builder fills the
 * package-private fields, which CWCloudAnalysisAPI reads directly when it builds its multipart
 * form. Fields left unset keep Java defaults: a null path, 0 for the ints and 0.0 for the doubles,
 * and those defaults are sent as they are.
 */
package com.dratavo.sdk.skin.cloud;

/**
 * What one cloud analysis sends beside the capture file (.cpg): the batch and customer it belongs
 * to, where and in which weather it was taken, and the customer's skin colour group.
 */
public class RequestCloudAnalysisParam {
    /**
     * Effectively required: request() makes a File from it, so leaving it unset ends in a
     * NullPointerException rather than an error callback.
     */
    String inputCPGPath;
    int batch_id;
    int customer_id;
    double latitude;
    double longitude;
    double temperature;
    double humidity;
    int uv_index;
    int skin_color_group;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * build() returns this same instance, so two build() calls give one shared object, and
         * setters called afterwards change it.
         */
        private final RequestCloudAnalysisParam param = new RequestCloudAnalysisParam();

        public Builder inputCPGPath(String inputCPGPath) {
            param.inputCPGPath = inputCPGPath;
            return this;
        }

        public Builder batch_id(int batch_id) {
            param.batch_id = batch_id;
            return this;
        }

        public Builder customer_id(int customer_id) {
            param.customer_id = customer_id;
            return this;
        }

        public Builder latitude(double latitude) {
            param.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            param.longitude = longitude;
            return this;
        }

        public Builder temperature(double temperature) {
            param.temperature = temperature;
            return this;
        }

        public Builder humidity(double humidity) {
            param.humidity = humidity;
            return this;
        }

        public Builder uv_index(int uv_index) {
            param.uv_index = uv_index;
            return this;
        }

        public Builder skin_color_group(int skin_color_group) {
            param.skin_color_group = skin_color_group;
            return this;
        }

        public RequestCloudAnalysisParam build() {
            return param;
        }
    }
}
