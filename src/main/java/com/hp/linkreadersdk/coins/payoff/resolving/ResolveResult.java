package com.hp.linkreadersdk.coins.payoff.resolving;

import com.hp.linkreadersdk.resolver.ResolveStatus;

/**
 * Outcome of one resolve: its status, the HTTP code and the data received.
 */
public class ResolveResult {
    private final ResolveStatus.StatusCode status;
    private final int code;
    private final String data;

    public ResolveResult(ResolveStatus.StatusCode status, int code, String data) {
        this.status = status;
        this.code = code;
        this.data = data;
    }

    public ResolveStatus.StatusCode getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
