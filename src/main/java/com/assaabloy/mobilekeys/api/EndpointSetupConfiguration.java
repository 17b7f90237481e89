package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.tsm.SetupAkeKey;

/**
 * What an endpoint set-up sends besides the invitation code: the application's properties and,
 * optionally, the key for the AKE exchange.
 */
public class EndpointSetupConfiguration {
    private final ApplicationProperty[] applicationProperties;
    private final SetupAkeKey setupAkeKey;

    private EndpointSetupConfiguration(Builder builder) {
        this.applicationProperties = builder.applicationProperties;
        this.setupAkeKey = builder.setupAkeKey;
    }

    public ApplicationProperty[] applicationProperties() {
        return applicationProperties;
    }

    public SetupAkeKey setupAkeKey() {
        return setupAkeKey;
    }

    public static class Builder {
        private ApplicationProperty[] applicationProperties = new ApplicationProperty[0];
        private SetupAkeKey setupAkeKey;

        public Builder setApplicationProperties(ApplicationProperty... applicationProperties) {
            this.applicationProperties = applicationProperties;
            return this;
        }

        public EndpointSetupConfiguration build() {
            return new EndpointSetupConfiguration(this);
        }
    }
}
