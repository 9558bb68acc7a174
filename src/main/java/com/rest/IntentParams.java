package com.rest;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.ResultReceiver;

import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * What a REST service needs for one request: where it goes, which service sends it, its body and
 * headers, and who hears the answer. BaseRestService builds the service's intent from it.
 */
public class IntentParams {
    private final Context context;
    private final Class<? extends BaseRestService> cls;
    private String url;
    private final Object payload;
    private final ContentValues headerValues;
    private final BaseRestService.ContentType requestBodyContentType;
    private final BaseRestService.ContentType responseContentType = BaseRestService.ContentType.STRING;
    private final ResultReceiver resultReceiver;

    private IntentParams(Builder builder) {
        context = builder.context;
        cls = builder.cls;
        url = builder.url;
        payload = builder.payload;
        headerValues = builder.headerValues;
        requestBodyContentType = builder.requestBodyContentType;
        resultReceiver = builder.resultReceiver;
    }

    public Context getContext() {
        return context;
    }

    public Class<?> getCls() {
        return cls;
    }

    public String getUrl() {
        return url;
    }

    public Object getPayload() {
        return payload;
    }

    public ContentValues getHeaderValues() {
        return headerValues;
    }

    public BaseRestService.ContentType getRequestBodyContentType() {
        return requestBodyContentType;
    }

    public BaseRestService.ContentType getResponseContentType() {
        return responseContentType;
    }

    public ResultReceiver getResultReceiver() {
        return resultReceiver;
    }

    /**
     * Appends each url parameter as a path pair "/name/value", then the query parameters as
     * "?name=value&..." (or "&..." when the url has a query already), all encoded.
     */
    public void appendParamsToUrl(List<BasicNameValuePair> urlParams, List<BasicNameValuePair> queryParams) {
        StringBuilder sb = new StringBuilder(url);
        if (urlParams != null) {
            for (BasicNameValuePair param : urlParams) {
                sb.append('/').append(Uri.encode(param.getName())).append('/').append(Uri.encode(param.getValue()));
            }
        }
        if (queryParams != null) {
            for (BasicNameValuePair param : queryParams) {
                sb.append(sb.indexOf("?") < 0 ? '?' : '&')
                        .append(Uri.encode(param.getName())).append('=').append(Uri.encode(param.getValue()));
            }
        }
        url = sb.toString();
    }

    public static class Builder {
        private final Context context;
        private final String url;
        private final ResultReceiver resultReceiver;
        private Class<? extends BaseRestService> cls;
        private Object payload;
        private ContentValues headerValues;
        private BaseRestService.ContentType requestBodyContentType = BaseRestService.ContentType.STRING;

        public Builder(Context context, String url, ResultReceiver resultReceiver) {
            this.context = context;
            this.url = url;
            this.resultReceiver = resultReceiver;
        }

        public Builder cls(Class<? extends BaseRestService> cls) {
            this.cls = cls;
            return this;
        }

        public Builder payload(Object payload) {
            this.payload = payload;
            return this;
        }

        public Builder headervalues(ContentValues headerValues) {
            this.headerValues = headerValues;
            return this;
        }

        public Builder requestBodyContentType(BaseRestService.ContentType requestBodyContentType) {
            this.requestBodyContentType = requestBodyContentType;
            return this;
        }

        public IntentParams build() {
            return new IntentParams(this);
        }
    }
}
