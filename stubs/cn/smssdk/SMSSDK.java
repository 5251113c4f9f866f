// Stand-in for cn.smssdk.SMSSDK (MobTech SMSSDK, not served): getVerificationCode asks the backend
// stand-in to send a code, by POSTing the form (zone, phone) to <backend.url>/sms/send, where
// backend.url is a system property; the server keeps the code and prints it, as the phone would
// receive it. The outcome reaches every registered EventHandler on a background thread: on success
// afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, false), otherwise
// afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, a Throwable). The code itself is checked
// by the backend where the app submits it.
package cn.smssdk;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !handlers.contains(handler)) handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(final String zone, final String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    requestCode(zone, phone);
                    dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
                } catch (Throwable t) {
                    dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, t);
                }
            }
        }, "SMSSDK").start();
    }

    private static void dispatch(int event, int result, Object data) {
        for (EventHandler handler : handlers) {
            handler.afterEvent(event, result, data);
        }
    }

    private static void requestCode(String zone, String phone) throws IOException {
        String base = System.getProperty("backend.url");
        if (base == null || base.isEmpty()) {
            throw new IOException("backend.url is not set: no SMS service to send the code");
        }
        if (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        byte[] form = ("zone=" + URLEncoder.encode(zone == null ? "" : zone, "UTF-8")
                + "&phone=" + URLEncoder.encode(phone == null ? "" : phone, "UTF-8")).getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/sms/send").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(form);
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? "" : readAll(in);
            if (status < 200 || status >= 300) {
                throw new IOException("SMS send failed: HTTP " + status + " " + body);
            }
            // The backend answers {code, msg, data}; 200 is success, as everywhere in the app.
            String trimmed = body.trim();
            if (trimmed.startsWith("{")) {
                try {
                    JSONObject json = new JSONObject(trimmed);
                    if (json.has("code") && json.optInt("code") != 200) {
                        throw new IOException("SMS send failed: " + json.optString("msg", trimmed));
                    }
                } catch (org.json.JSONException ignored) {
                    // Not JSON after all: the HTTP status decides.
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) buffer.write(chunk, 0, n);
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
