/*
 * Assembles three fixed request headers: a form-encoded body type, a JSON accept type, and a
 * user-info header naming the caller.
 */
package com.hp.linkreadersdk.http;

import android.content.Context;

import com.hp.linkreadersdk.AppUtils;
import com.hp.linkreadersdk.Header;

import java.util.ArrayList;
import java.util.List;

public class HeaderFactory {

    /**
     * builds the list of default request headers
     */
    public static List<Header> buildHeaders(Context context, String clientId, String applicationPackageName) {
        List<Header> headerList = new ArrayList<>();
        headerList.add(new Header("Content-Type", "application/x-www-form-urlencoded"));
        headerList.add(new Header("Accept", "application/json"));
        // With client id "abc" and package "com.example.app", the value reads
        // "client-id=abc;app-bundle-id=com.example.app;sdk-version=" followed by what
        // AppUtils.getVersionName returns.
        headerList.add(new Header("X-user-info", "client-id=" +
        clientId + ";app-bundle-id=" + applicationPackageName + ";sdk-version=" + AppUtils.getVersionName(context)));
        return headerList;
    }
}
