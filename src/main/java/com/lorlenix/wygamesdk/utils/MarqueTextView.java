/*
 * Text helpers. One adds an input filter that strips whitespace from an EditText and keeps the
 * filters it already has. The others load text either from a bundled raw resource or by
 * downloading a URL, reading the stream fully and decoding it as UTF-8. Failures give "" for the
 * resource and null for the download.
 */
package com.lorlenix.wygamesdk.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文本工具：输入框过滤空白字符，协议文本的下载与内置默认文本。
 */
public class MarqueTextView {

    /**
     * 密码、验证码、身份证等输入框不接受空格和换行，原有的过滤器保留。
     */
    public static void setupEditText(EditText editText) {
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        // Existing filters are copied first, so length limits and other filters keep working and
        // the new filter runs last.
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    if (!Character.isWhitespace(source.charAt(i))) {
                        kept.append(source.charAt(i));
                    }
                }
                // Returning null accepts the input unchanged. Otherwise the stripped text replaces
                // it; for example, typing or pasting "12 34\n" inserts "1234".
                return kept.length() == end - start ? null : kept;
            }
        };
        editText.setFilters(filters);
    }

    public static void initEditText(EditText editText) {
        setupEditText(editText);
    }

    public static void setup(EditText editText) {
        setupEditText(editText);
    }

    /**
     * 内置的默认文本，放在 res/raw/&lt;resName&gt;.txt
     */
    public static String getDefaultText(String resName) {
        try {
            // A missing resource name or a read error falls to the catch and returns "".
            return read(ResourceUtils.getContext().getResources().openRawResource(ResourceUtils.getId(resName, "raw")));
        } catch (Exception e) {
            LogUtils.error("default text " + resName + ": " + e);
            return "";
        }
    }

    /**
     * 下载url的文本内容，须在子线程调用；失败返回null，由调用方换成默认文本。
     */
    public static String parseText(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The connect and read timeouts are 10 s each, so a stalled server makes this return
            // null after about 10 s per phase.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 returns null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return read(connection.getInputStream());
        } catch (Exception e) {
            LogUtils.error("parseText " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on both the success path and the failure path.
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Bytes are decoded only after the whole stream has been read, so a multi-byte UTF-8
            // character split across two 4096-byte reads stays intact.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading fails.
            in.close();
        }
    }
}
