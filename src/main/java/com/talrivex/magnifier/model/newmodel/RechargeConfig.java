package com.talrivex.magnifier.model.newmodel;

import java.util.List;

/**
 * Deposit channels; tagUrl is a channel's deposit page.
 */
public class RechargeConfig {

    private List<Config> configList;

    public List<Config> getConfigList() {
        return configList;
    }

    public static class Config {

        private String tagUrl;

        public String getTagUrl() {
            return tagUrl;
        }
    }
}
