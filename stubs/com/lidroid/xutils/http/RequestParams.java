/* Stand-in for xUtils 2's RequestParams: form fields, sent url-encoded, or multipart when a File is added. */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

    private final List<NameValuePair> fields = new ArrayList<NameValuePair>();
    private final Map<String, File> files = new LinkedHashMap<String, File>();

    public void addBodyParameter(String name, String value) {
        fields.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, File file) {
        files.put(name, file);
    }

    /**
     * HttpUtils appends these body fields to a GET's URL. xUtils 2 puts only query-string
     * parameters on a GET.
     */
    public String getQueryString() {
        return URLEncodedUtils.format(fields, StandardCharsets.UTF_8);
    }

    public HttpEntity getEntity() {
        if (files.isEmpty()) {
            return new UrlEncodedFormEntity(fields, StandardCharsets.UTF_8);
        }
        MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(StandardCharsets.UTF_8);
        for (NameValuePair field : fields) {
            builder.addTextBody(field.getName(), field.getValue() == null ? "" : field.getValue(),
                    ContentType.create("text/plain", StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            builder.addBinaryBody(file.getKey(), file.getValue());
        }
        return builder.build();
    }
}
