/*
 * Holds the fields of an auth-token validation result behind getters only. Nothing in the class
 * assigns the fields, so each getter returns null until other code fills them in.
 */
package com.hp.linkreadersdk.api.linkApiCalls.objects;

public class AuthTokenValidation {
    String clientId;
    String serviceName;
    String scope;
    String apiVersion;
    String endDate;
    String createdDate;

    public String getServiceName() {
        return serviceName;
    }

    public String getScope() {
        return scope;
    }
    public String getApiVersion() {
        return apiVersion;
    }

    public String getEndDate() {
        return endDate;
    }
    public String getCreatedDate() {
        return createdDate;
    }
    public String getClientId() {
        return clientId;
    }

}
