package com.vallero.tiancheng_utils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import okhttp3.RequestBody;

/**
 * One request, filled in by the block given to http { }: a bean, so that both url = … and
 * setUrl(…) work from Kotlin.
 */
public class Http {
    private String url = "";
    private String token;
    private RequestBody parameterBody;
    private Object body;
    private List<File> files;
    private String filesKey = "file";
    private Map<String, Object> paramters;
    private File file;
    private RequestBody multiBody;
    private List<Pair<String, String>> headers = new ArrayList<>();
    private boolean autoLogin;
    private Function1<? super String, Unit> success;
    private Function1<? super String, Unit> fail;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }

    public RequestBody getParameterBody() { return parameterBody; }
    public void setParameterBody(RequestBody parameterBody) { this.parameterBody = parameterBody; }

    public Object getBody() { return body; }
    public void setBody(Object body) { this.body = body; }

    public List<File> getFiles() { return files; }
    public void setFiles(List<File> files) { this.files = files; }

    public String getFilesKey() { return filesKey; }
    public void setFilesKey(String filesKey) { this.filesKey = filesKey; }

    public Map<String, Object> getParamters() { return paramters; }
    public void setParamters(Map<String, Object> paramters) { this.paramters = paramters; }

    public File getFile() { return file; }
    public void setFile(File file) { this.file = file; }

    public RequestBody getMultiBody() { return multiBody; }
    public void setMultiBody(RequestBody multiBody) { this.multiBody = multiBody; }

    public List<Pair<String, String>> getHeaders() { return headers; }
    public void setHeaders(List<Pair<String, String>> headers) { this.headers = headers; }

    /** Read as isAutoLogin or autoLogin: a 401/402 reply then opens the login screen. */
    public boolean isAutoLogin() { return autoLogin; }
    public boolean getAutoLogin() { return autoLogin; }
    public void setAutoLogin(boolean autoLogin) { this.autoLogin = autoLogin; }

    public Function1<? super String, Unit> getSuccess() { return success; }
    public void setSuccess(Function1<? super String, Unit> success) { this.success = success; }

    public Function1<? super String, Unit> getFail() { return fail; }
    public void setFail(Function1<? super String, Unit> fail) { this.fail = fail; }
}
