/*
 * Plain holder for the application configuration: legal and service addresses, two feature
 * switches, a forced-identity address, and nested sections for the dynamic ball and the quit
 * dialog.
 */
package com.valtavo.msdk.model;

/**
 * 应用配置（app/config）
 */
public class ConfigModel {
    private String agreement;
    private String policy;
    private String service_url;
    /**
     * Both switches are false when never set.
     */
    private boolean open_red_packet;
    private boolean ysdk_report;
    private String force_identity_url;
    /**
     * Null when never set, so readers must check it before calling getOpen_Url or the other
     * accessors.
     */
    private BallConfig ball_config;
    /**
     * Also null when never set.
     */
    private QuitModel quit;

    public String getAgreement() {
        return agreement;
    }

    public void setAgreement(String agreement) {
        this.agreement = agreement;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public String getService_url() {
        return service_url;
    }

    public void setService_url(String service_url) {
        this.service_url = service_url;
    }

    public boolean isOpen_red_packet() {
        return open_red_packet;
    }

    public void setOpen_red_packet(boolean open_red_packet) {
        this.open_red_packet = open_red_packet;
    }

    public boolean isYsdk_report() {
        return ysdk_report;
    }

    public void setYsdk_report(boolean ysdk_report) {
        this.ysdk_report = ysdk_report;
    }

    public String getForce_identity_url() {
        return force_identity_url;
    }

    public void setForce_identity_url(String force_identity_url) {
        this.force_identity_url = force_identity_url;
    }

    public BallConfig getBall_config() {
        return ball_config;
    }

    public void setBall_config(BallConfig ball_config) {
        this.ball_config = ball_config;
    }

    public QuitModel getQuit() {
        return quit;
    }

    public void setQuit(QuitModel quit) {
        this.quit = quit;
    }

    /**
     * 动态悬浮球配置
     */
    public static class BallConfig {
        /**
         * Address the dynamic ball opens. The mixed-case name carries into the accessors
         * getOpen_Url and setOpen_Url.
         */
        private String open_Url;
        /**
         * Float with no range check, 0.0 when never set.
         */
        private float webview_scale;
        /**
         * False when never set.
         */
        private boolean open;

        public String getOpen_Url() {
            return open_Url;
        }

        public void setOpen_Url(String open_Url) {
            this.open_Url = open_Url;
        }

        public float getWebview_scale() {
            return webview_scale;
        }

        public void setWebview_scale(float webview_scale) {
            this.webview_scale = webview_scale;
        }

        public boolean isOpen() {
            return open;
        }

        public void setOpen(boolean open) {
            this.open = open;
        }
    }
}
