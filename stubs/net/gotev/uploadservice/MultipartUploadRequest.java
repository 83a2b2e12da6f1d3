// Stand-in for the upload service's (net.gotev) MultipartUploadRequest: a multipart POST of
// files and form fields to a server URL; startUpload() hands it to UploadService through the
// service's intent and answers the upload id.
package net.gotev.uploadservice;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

public class MultipartUploadRequest {
    private final Context context;
    private final String serverUrl;
    private final ArrayList<String> filePaths = new ArrayList<>();
    private final ArrayList<String> fileParameterNames = new ArrayList<>();
    private final ArrayList<String> parameterNames = new ArrayList<>();
    private final ArrayList<String> parameterValues = new ArrayList<>();

    public MultipartUploadRequest(Context context, String serverUrl) throws MalformedURLException {
        new URL(serverUrl);
        this.context = context;
        this.serverUrl = serverUrl;
    }

    public MultipartUploadRequest addFileToUpload(String path, String parameterName) throws FileNotFoundException {
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException("No file to upload at " + path);
        }
        filePaths.add(path);
        fileParameterNames.add(parameterName);
        return this;
    }

    public MultipartUploadRequest addParameter(String name, String value) {
        parameterNames.add(name);
        parameterValues.add(value);
        return this;
    }

    public String startUpload() {
        String uploadId = UUID.randomUUID().toString();
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction(UploadService.getActionUpload());
        intent.putExtra(UploadService.EXTRA_UPLOAD_ID, uploadId);
        intent.putExtra(UploadService.EXTRA_URL, serverUrl);
        intent.putStringArrayListExtra(UploadService.EXTRA_FILE_PATHS, filePaths);
        intent.putStringArrayListExtra(UploadService.EXTRA_FILE_PARAMETER_NAMES, fileParameterNames);
        intent.putStringArrayListExtra(UploadService.EXTRA_PARAMETER_NAMES, parameterNames);
        intent.putStringArrayListExtra(UploadService.EXTRA_PARAMETER_VALUES, parameterValues);
        context.startService(intent);
        return uploadId;
    }
}
