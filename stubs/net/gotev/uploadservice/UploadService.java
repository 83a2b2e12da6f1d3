// Stand-in for the upload service's (net.gotev) UploadService: an Android Service that, for
// each upload intent (action getActionUpload(), made by MultipartUploadRequest.startUpload),
// sends the multipart/form-data POST with OkHttp, one upload after another on a background
// thread. Test hook (stand-in only): awaitUploadsForTest waits until the uploads started so far
// are sent.
package net.gotev.uploadservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadService extends Service {
    static final String EXTRA_UPLOAD_ID = "net.gotev.uploadservice.upload_id";
    static final String EXTRA_URL = "net.gotev.uploadservice.url";
    static final String EXTRA_FILE_PATHS = "net.gotev.uploadservice.file_paths";
    static final String EXTRA_FILE_PARAMETER_NAMES = "net.gotev.uploadservice.file_parameter_names";
    static final String EXTRA_PARAMETER_NAMES = "net.gotev.uploadservice.parameter_names";
    static final String EXTRA_PARAMETER_VALUES = "net.gotev.uploadservice.parameter_values";
    private static final String TAG = "UploadService";
    /**
     * A single thread, unlike gotev's service, which runs several uploads at once in a pool sized
     * to the device's processor count.
     */
    private static final ExecutorService UPLOADS = Executors.newSingleThreadExecutor();

    public static String getActionUpload() {
        return "net.gotev.uploadservice.action.upload";
    }

    public static void awaitUploadsForTest(long timeout, TimeUnit unit) throws Exception {
        UPLOADS.submit(() -> { }).get(timeout, unit);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null || !getActionUpload().equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        UPLOADS.execute(() -> {
            try {
                upload(intent);
            } catch (IOException | RuntimeException e) {
                // A failed upload is only logged; gotev's service reports errors, progress and
                // completion to the app through broadcasts and status delegates, none of which are
                // sent here.
                Log.e(TAG, "Upload " + intent.getStringExtra(EXTRA_UPLOAD_ID) + " failed", e);
            }
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    private static void upload(Intent intent) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        ArrayList<String> names = intent.getStringArrayListExtra(EXTRA_PARAMETER_NAMES);
        ArrayList<String> values = intent.getStringArrayListExtra(EXTRA_PARAMETER_VALUES);
        for (int i = 0; i < names.size(); i++) {
            body.addFormDataPart(names.get(i), values.get(i));
        }
        ArrayList<String> paths = intent.getStringArrayListExtra(EXTRA_FILE_PATHS);
        ArrayList<String> fileNames = intent.getStringArrayListExtra(EXTRA_FILE_PARAMETER_NAMES);
        for (int i = 0; i < paths.size(); i++) {
            File file = new File(paths.get(i));
            String type = URLConnection.guessContentTypeFromName(file.getName());
            body.addFormDataPart(fileNames.get(i), file.getName(),
                    RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
        }
        Request request = new Request.Builder().url(intent.getStringExtra(EXTRA_URL)).post(body.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            Log.i(TAG, "Upload " + intent.getStringExtra(EXTRA_UPLOAD_ID) + " answered HTTP " + response.code());
        }
    }
}
