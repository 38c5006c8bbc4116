/*
 * Uploads images and voice files from the device to the app server and reports the outcome to one
 * FileUploaderListener. Callers either start a picker (the upload overloads and uploadVoiceFile),
 * whose result returns through onActivityResult, or pass URIs directly (multiImgUpload,
 * multiLockThemeImgUpload and the single-Uri upload). Each path shows a progress dialog and posts
 * a short delayed task on the static Handler. That task resizes or resolves each file and checks
 * its size and connectivity, then gives a FileUploadThread or PhotosUploadThread to
 * ThreadPoolManager. The threads POST the file as multipart through sendFile, parse the JSON reply
 * and post listener callbacks through the Handler. The singleton holds the listener, upload type,
 * artist id, crop options and progress counters as shared mutable state, so each new request
 * overwrites the settings of the one before.
 */
package io.bluemoon.fileuploader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.daltator.activity.login.MainUserCtrl;
import com.daltator.fandomMainLibrary.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import io.bluemoon.activity.write.pictureselect.PictureSelectActivity;
import io.bluemoon.base.FandomBaseActivity;
import io.bluemoon.common.network.DownloadHtml;
import io.bluemoon.common.network.InitUrlHelper;
import io.bluemoon.db.dto.ImageInfoDTO;
import io.bluemoon.helper.ThreadPoolManager;
import io.bluemoon.utils.BitmapUtil;
import io.bluemoon.utils.DialogUtil;
import io.bluemoon.utils.FileUtil;
import io.bluemoon.utils.GlideHelper;
import io.bluemoon.utils.L;
import io.bluemoon.utils.LocaleUtil;
import io.bluemoon.utils.NetworkUtil;
import io.bluemoon.utils.StringUtil;
import io.bluemoon.utils.UriUtil;
import io.bluemoon.utils.VoiceUtil;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Obtained only through get(). Every field below is per-singleton, not per-request, so the most
 * recent caller's settings apply to any work still queued.
 */
public class FileUploader {
    /**
     * Chooses the server endpoint in getCommonPrefixUploadUrl, the resize bounds in ResizeImage
     * and the size cap in overThenLimitFileSize. VoiceFile also switches FileUploadThread to
     * uploadVoice.
     */
    public enum UploadImgType {
        Default,
        UserProfile,
        UserPageBg,
        VoiceFile,
        LockTheme
    }


    /**
     * Static and shared. Every delayed start, listener callback and dialog dismissal is posted
     * here, so they run on the looper of the thread that loaded this class.
     */
    private static Handler handler = new Handler();
    /**
     * Holds a single listener. Each entry point replaces it, and a still-running upload reports to
     * whichever listener was set last.
     */
    private FileUploaderListener listener;

    /**
     * Read only by onActivityResultForSingle, to decide whether the first picked image is sent to
     * FileCroper before upload.
     */
    private boolean isCrop = false;

    /**
     * Byte counters shared with ProgressOutputStream. sendFile resets both for each file, so they
     * describe only the file currently being written.
     */
    private int totalSize = 0;
    private int progressSize = 0;

    /**
     * Decides which onActivityResult branch handles a picker result. Only the picker-based upload
     * overloads set it.
     */
    private boolean multi = true;

    /**
     * Persists between calls. multiImgUpload does not set it, so a batch uploads with the type
     * from the most recent call that did, for example LockTheme after multiLockThemeImgUpload.
     */
    private UploadImgType uploadImgType = UploadImgType.Default;
    /**
     * Artist id sent in upload URLs. Calls that pass 0 keep the value already stored here.
     */
    private int artistID = 366928;
    /**
     * Crop aspect handed to FileCroper.doCrop. It is null when set through the non-crop overload.
     */
    private int[] aspect;

    /**
     * volatile so that the double-checked locking in get() publishes a fully constructed object to
     * other threads.
     */
    private static volatile FileUploader instance;

    /**
     * Creates the shared uploader lazily. The second null check inside the lock stops two threads
     * that both saw null from each building their own instance.
     */
    public static FileUploader get() {
        if (instance == null) {
            synchronized (FileUploader.class) {
                if (instance == null)
                    instance = new FileUploader();
            }
        }
        return instance;
    }


    /**
     * Uploads URIs that were already chosen, without opening a picker, using selfTake false. A
     * null or empty list completes at once with an empty array and shows no progress dialog.
     */
    public synchronized void multiImgUpload(Context context, ArrayList<Uri> selectedUries,
                                            FileUploaderListener listener) {
        this.listener = listener;
        if (selectedUries == null || selectedUries.size() < 1) {
            listener.OnCompleted(new ImageInfoDTO[0]);
        } else {
            Uri[] albumImageUri = selectedUries.toArray(new Uri[0]);
            startFileUploadThread(context, albumImageUri, false);
        }
    }

    /**
     * Same as multiImgUpload, but it first switches the stored type to LockTheme. That adds type=1
     * to the upload URL and makes ResizeImage use 300x300 bounds.
     */
    public synchronized void multiLockThemeImgUpload(Context context, ArrayList<Uri> selectedUries,
                                                     FileUploaderListener listener) {
        this.listener = listener;
        this.uploadImgType = UploadImgType.LockTheme;
        if (selectedUries == null || selectedUries.size() < 1) {
            listener.OnCompleted(new ImageInfoDTO[0]);
        } else {
            Uri[] albumImageUri = selectedUries.toArray(new Uri[0]);
            startFileUploadThread(context, albumImageUri, false);
        }
    }

    /**
     * Opens a system chooser for audio/mp3 content with request code 34, and only when the type
     * passed is VoiceFile. The chosen file returns through onActivityResult. multi is left
     * unchanged here, but both result branches handle code 34 the same way, by uploading the
     * single URI.
     */
    public synchronized void uploadVoiceFile(FandomBaseActivity activity, int artistID,
                                             UploadImgType uploadImgType, FileUploaderListener listener) {
        if (uploadImgType == UploadImgType.VoiceFile) {
            this.listener = listener;
            if (artistID != 0)
                this.artistID = artistID;
            this.uploadImgType = uploadImgType;
            Intent intent = new Intent();
            intent.setType("audio/mp3");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            String cau = activity.getString(R.string.usingApp);
            activity.startActivityForResult(Intent.createChooser(intent,
                    cau), 34);
        }
    }


    /**
     * Convenience form with cropping off and no aspect.
     */
    public synchronized void upload(FandomBaseActivity activity, int artistID,
                                    UploadImgType uploadImgType, boolean multi,
                                    FileUploaderListener listener) {
        upload(activity, artistID, uploadImgType, multi, false, null, listener);
    }

    /**
     * Stores every option on the singleton and launches PictureSelectActivity with request code
     * 124. The picked URIs return through onActivityResult, which reads the multi and isCrop
     * stored here. A zero artistID keeps the stored id for later URLs, but the intent extra still
     * carries the zero as passed.
     */
    public synchronized void upload(FandomBaseActivity activity, int artistID, UploadImgType uploadImgType,
                                    boolean multi, boolean isCrop, int[] aspect,
                                    FileUploaderListener listener) {
        if (artistID != 0)
            this.artistID = artistID;
        this.isCrop = isCrop;
        this.aspect = aspect;

        this.uploadImgType = uploadImgType;
        this.listener = listener;
        this.multi = multi;
        Intent intent = new Intent(activity, PictureSelectActivity.class);
        intent.putExtra("artistID", artistID);
        intent.putExtra("FandomInfoBaseDTO", activity.getFandomInfoBaseDTO());
        intent.putExtra("multiSelect", this.multi);
        activity.startActivityForResult(intent, 124);
    }

    /**
     * Like the crop overload, but it also passes the fandomAlbum flag to PictureSelectActivity.
     * isCrop and aspect are not parameters here, so the values from the previous call remain in
     * effect.
     */
    public synchronized void upload(FandomBaseActivity activity, int artistID, UploadImgType uploadImgType, boolean multi,
                                    boolean fandomAlbum, FileUploaderListener listener) {
        if (artistID != 0)
            this.artistID = artistID;
        this.isCrop = isCrop;
        this.aspect = aspect;

        this.uploadImgType = uploadImgType;
        this.listener = listener;
        this.multi = multi;
        Intent intent = new Intent(activity, PictureSelectActivity.class);
        intent.putExtra("artistID", artistID);
        intent.putExtra("FandomInfoBaseDTO", activity.getFandomInfoBaseDTO());
        intent.putExtra("multiSelect", this.multi);
        intent.putExtra("fandomAlbum", fandomAlbum);
        activity.startActivityForResult(intent, 124);
    }

    /**
     * file 한개 업로드.
     */
    public synchronized void upload(Activity activity, int artistID, Uri uri, UploadImgType uploadImgType,
                                    FileUploaderListener listener) {
        // A null URI returns quietly. No dialog appears and no callback fires.
        if (uri == null) {
            return;
        }

        if (artistID != 0)
            this.artistID = artistID;
        this.uploadImgType = uploadImgType;
        this.listener = listener;

        if (uri.toString().startsWith("content://")) {
            uri = convertContentUriToFileUri(activity, uri);
            if (uri == null) {
                return;
            }
        }

        startFileUploadThread(activity, uri, false);
    }

    /**
     * Builds the endpoint and base query for the given type. Callers append per-file parameters,
     * so every upload needs a fresh builder. Each case opens the query with '?', and the threads
     * then add '&'-prefixed parameters. VoiceFile omits artistID, UserProfile adds the user's
     * current image URL, and LockTheme is the Default endpoint plus type=1.
     */
    private StringBuilder getCommonPrefixUploadUrl(Context context, UploadImgType uploadImgType) {
        StringBuilder sb = new StringBuilder();
        switch (uploadImgType) {
            case Default:
                sb.append(InitUrlHelper.getServer() + "/v3/idol/uploadImage.do")
                        .append("?artistID=").append(this.artistID)
                        .append("&countryCode=").append(LocaleUtil.getLanguageCode().value);
                break;
            case UserProfile:
                sb.append(InitUrlHelper.getServer() + "/idol/upImgUpload.do")
                        .append("?artistID=").append(this.artistID)
                        .append("&countryCode=").append(LocaleUtil.getLanguageCode().value)
                        .append("&imgUrl=").append(MainUserCtrl.getInstance().userInfo.imgUrl);
                break;
            case UserPageBg:
                sb.append(InitUrlHelper.getServer() + "/idol/upMainBgUpload.do")
                        .append("?artistID=").append(this.artistID)
                        .append("&countryCode=").append(LocaleUtil.getLanguageCode().value);
                break;
            case VoiceFile:
                sb.append(InitUrlHelper.getServer() + "/v3/idol/voiceUpload.do")
                        .append("?")
                        .append("countryCode=").append(LocaleUtil.getLanguageCode().value);
                break;
            case LockTheme:
                sb.append(InitUrlHelper.getServer() + "/v3/idol/uploadImage.do")
                        .append("?artistID=").append(this.artistID)
                        .append("&countryCode=").append(LocaleUtil.getLanguageCode().value)
                        .append("&type=1");
                break;
        }
        return sb;
    }


    /**
     * Shows the dialog first and then defers the work by 30 ms on the Handler. The resize in
     * startFileUploadThreadInHandler runs synchronously on the Handler's thread, and the delay
     * lets the dialog appear before that work starts.
     */
    private void startFileUploadThread(final Context context, final Uri[] fileUris, final boolean selfTake) {
        final ProgressDialog progressDlg = DialogUtil.getInstance().getProgressBarDialog(context, R.string.uploading);
        progressDlg.show();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startFileUploadThreadInHandler(context, fileUris, selfTake, progressDlg);
            }
        }, 30);
    }

    /**
     * Single-URI twin of the array version above, with the same 30 ms deferral.
     */
    private void startFileUploadThread(final Context context, final Uri fileUri, final boolean selfTake) {
        final ProgressDialog progressDlg = DialogUtil.getInstance().getProgressBarDialog(context, R.string.uploading);
        progressDlg.show();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startFileUploadThreadInHandler(context, fileUri, selfTake, progressDlg);
            }
        }, 30);
    }

    /**
     * Prepares every file before any network work. Each URI is resized or resolved, size-checked
     * and connectivity-checked in order. The first problem dismisses the dialog and returns, so
     * nothing in the batch is sent. Cache copies made for earlier files are not deleted here, only
     * the current one.
     */
    private void startFileUploadThreadInHandler(final Context context, Uri[] fileUris,
                                                boolean selfTake, ProgressDialog progressDlg) {
        FileUploaderDTO dto[] = new FileUploaderDTO[fileUris.length];
        for (int i = 0; i < fileUris.length; i++) {
            Uri fileUri = fileUris[i];
            // A null entry shows the generic upload toast and stops the batch. No listener
            // callback fires.
            if (fileUri == null) {
                DialogUtil.getInstance().showToast(context, R.string.uploadFail);
                progressDlg.dismiss();
                return;
            }

            // When uploadFile comes back null, ResizeImage has already shown its toast, or stayed
            // silent if the path had no filename.
            dto[i] = ResizeImage(context, fileUri);
            if (dto[i].uploadFile == null) {
                progressDlg.dismiss();
                return;
            }

            // overThenLimitFileSize returns false when the file is too large, and by then it has
            // already notified the listener and shown the size toast itself.
            if (!overThenLimitFileSize(context, dto[i].uploadFile)) {
                progressDlg.dismiss();
                if (listener != null)
                    listener.OnOverSize();

                // Only resized cache copies are deleted. isBigger false means uploadFile is the
                // user's original file, which must not be removed.
                if (dto[i].isBigger) {
                    dto[i].uploadFile.delete();
                }
                return;
            }

            // The network check comes after resizing, so an offline device stops with a toast and
            // no listener callback.
            if (!NetworkUtil.isConnected(context)) {
                DialogUtil.getInstance().showToast(context,
                        R.string.NeedInternet);
                progressDlg.dismiss();
                if (dto[i].isBigger) {
                    dto[i].uploadFile.delete();
                }
                return;
            }
        }

        // Hands the whole batch to ThreadPoolManager as one task. The dto and fileUris arrays stay
        // index-aligned for PhotosUploadThread.
        ThreadPoolManager.submit_onlyOne(new PhotosUploadThread(context, dto, fileUris, selfTake, progressDlg));
    }

    /**
     * Single-file version of the checks above. It ends by submitting a FileUploadThread.
     */
    private void startFileUploadThreadInHandler(final Context context, Uri fileUri,
                                                boolean selfTake, ProgressDialog progressDlg) {

        // A null URI, for example from a crop that returned nothing, ends with the upload toast
        // and no listener call.
        if (fileUri == null) {
            DialogUtil.getInstance().showToast(context, R.string.uploadFail);
            progressDlg.dismiss();
            return;
        }

        FileUploaderDTO dto = ResizeImage(context, fileUri);
        if (dto.uploadFile == null) {
            progressDlg.dismiss();
            return;
        }

        if (!overThenLimitFileSize(context, dto.uploadFile)) {
            progressDlg.dismiss();
            if (listener != null)
                listener.OnOverSize();

            if (dto.isBigger) {
                dto.uploadFile.delete();
            }
            return;
        }

        if (!NetworkUtil.isConnected(context)) {
            DialogUtil.getInstance().showToast(context,
                    R.string.NeedInternet);
            progressDlg.dismiss();
            if (dto.isBigger) {
                dto.uploadFile.delete();
            }
            return;
        }
        ThreadPoolManager.submit_onlyOne(new FileUploadThread(context, dto, fileUri, selfTake, progressDlg));
    }

    /**
     * Returns true when the file is within the limit. Voice files may be up to 1048576 bytes and
     * all other types up to 5242880 bytes. The toast states the limit in whole MiB, for example
     * 5242880 / 1024 / 1024 = 5. A file exactly at the limit passes, because the test is strictly
     * greater-than.
     */
    private boolean overThenLimitFileSize(Context context, File uploadFile) {
        boolean isLimitSize = false;
        int maxFileSize;
        //voice upload 최대 1메가
        if (uploadImgType == UploadImgType.VoiceFile) {
            maxFileSize = 1048576;
        } else {
            maxFileSize = 5242880;
        }
        if (uploadFile.length() > maxFileSize) {
            if (listener != null)
                listener.OnOverSize();
            String str = context.getString(R.string.doNotUploadOverSize,
                    (maxFileSize / 1024 / 1024));
            DialogUtil.getInstance().showToast(context, str);
        } else {
            isLimitSize = true;
        }

        return isLimitSize;
    }

    /**
     * Produces the file to upload. If the image exceeds the bounds for the current type, or the
     * type is UserProfile, a downscaled copy is written to cache/upload and isBigger marks it for
     * deletion after use. Otherwise the original's filesystem path is used. Any problem leaves
     * uploadFile null, which every caller treats as stop.
     */
    private FileUploaderDTO ResizeImage(Context context, Uri fileUri) {
        FileUploaderDTO dto;
        String filename = StringUtil.getFilename(fileUri.getEncodedPath());
        // With no filename in the path, it returns an empty DTO without a toast. Callers still see
        // uploadFile as null and stop.
        if (filename == null) {
            dto = new FileUploaderDTO();
            return dto;
        }
        int maxW;
        int maxH;

        if (uploadImgType == UploadImgType.Default || uploadImgType == UploadImgType.UserPageBg) {
            // This is a substring test on the whole name, so 'jpg' anywhere counts. For example,
            // 'a.jpg.png' gets 900x1200 rather than 600x800.
            if (filename.contains("jpg") || filename.contains("jpeg")) {
                maxW = 900;
                maxH = 1200;
            } else {
                maxW = 600;
                maxH = 800;
            }
        } else {
            maxW = 300;
            maxH = 300;
        }

        dto = new FileUploaderDTO();

        // UserProfile always takes the resize branch, so a profile image is always sent as a cache
        // copy, even when it is already within 300x300.
        dto.isBigger = BitmapUtil.isBiggerThen(context, fileUri, maxW, maxH) || uploadImgType == UploadImgType.UserProfile;
        if (dto.isBigger) {
            // Catches Throwable, so an OutOfMemoryError during decoding is absorbed too. The
            // existence check below then reports it with the out-of-memory toast.
            try {
                Bitmap bm = BitmapUtil.resizeBitmap(context, fileUri, maxW, maxH);
                // A null bitmap leaves savePath null, which the check below turns into the toast
                // and a null uploadFile.
                if (bm != null) {
                    // The resized copy goes to the app cache under the source filename, so two
                    // uploads of files with the same name overwrite each other.
                    File saveDir = new File(context.getCacheDir(), "upload");
                    saveDir.mkdirs();
                    dto.savePath = saveDir.getAbsolutePath() + File.separator + filename;
                    dto.uploadFile = new File(dto.savePath);
                    BitmapUtil.SaveBitmapToFileCache(bm,
                            dto.uploadFile);
                    bm.recycle();
                }
            } catch (Throwable e) {
            }
        } else {
            // The image fits, so the original file is uploaded as it is. isBigger stays false, so
            // no later step deletes it.
            dto.savePath = UriUtil.getPath(context,
                    fileUri);
            if (dto.savePath != null)
                dto.uploadFile = new File(dto.savePath);
        }

        // One check covers both branches. A null path, a missing file or a cache copy that was
        // never written all end with uploadFile null.
        if (dto.savePath == null || dto.uploadFile == null || !dto.uploadFile.exists()) {
            DialogUtil.getInstance().showToast(context, R.string.outOfMemoryErrorDesc);
            if (dto.uploadFile != null && dto.isBigger) {
                dto.uploadFile.delete();
            }
            dto.uploadFile = null;
        }
        return dto;
    }

    /**
     * Carries one file through resize, checks and upload. isBigger marks uploadFile as a temporary
     * cache copy that the uploader must delete once done.
     */
    class FileUploaderDTO {
        public boolean isBigger;
        public File uploadFile;
        public String savePath;
    }

    /**
     * Returns null when the media store gives no path for the URI.
     */
    private Uri convertContentUriToFileUri(Context context, Uri contentUri) {
        Uri fileUri = null;
        String realPath = getRealPathFromURI(context, contentUri);
        if (realPath != null) {
            fileUri = Uri.fromFile(new File(realPath));
        }
        return fileUri;
    }

    /**
     * Queries the content resolver for the DATA column and reads it from the first row. Any
     * exception, including a null cursor or a missing column, yields null. The cursor is closed in
     * finally on every path.
     */
    private String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Uploads one file on a pool thread and reports to the listener through the Handler. For
     * images it first asks the server whether a file with the same size and hash is already
     * stored, and if so reuses that URL without sending anything. Otherwise it compresses the file
     * and sends it with its metadata. Voice files go through uploadVoice instead.
     */
    private class FileUploadThread extends Thread {
        private Context context;
        private StringBuilder url;
        private boolean selfTake;
        private Uri fileUri;
        private FileUploaderDTO dto;
        private ProgressDialog progressDlg;

        public FileUploadThread(Context context, FileUploaderDTO fileUploaderDTO,
                                Uri fileUri, boolean selfTake, ProgressDialog progressDlg) {
            this.dto = fileUploaderDTO;
            this.context = context;
            this.selfTake = selfTake;
            this.fileUri = fileUri;
            this.progressDlg = progressDlg;
            // Built once per thread, and run appends to it, so each thread needs its own builder.
            this.url = getCommonPrefixUploadUrl(context, uploadImgType);
        }

        @Override
        public void run() {
            // Voice uploads skip the image metadata and the duplicate check.
            if (uploadImgType == UploadImgType.VoiceFile) {
                uploadVoice();
                dismissProgress();
            } else {
                // Image info is taken from the original URI, not from uploadFile.
                final ImageInfoDTO imageInfo = ImageInfo.getImageInfo(context, fileUri);
                if (uploadImgType == UploadImgType.UserProfile) {
                    // Profile images are always marked frameless, so the GIF frame check is
                    // skipped for them.
                    imageInfo.hasFrame = false;
                } else {
                    imageInfo.hasFrame = BitmapUtil.hasFrameGif(context, fileUri);
                }
                // The duplicate check hashes the file before compression. A match skips
                // compression and sending and reports the stored URL with imageIndex 0.
                String dupUrl = getDupUrl(dto.uploadFile);
                if (dupUrl != null) {
                    final String resultUrl = dupUrl;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                imageInfo.imageIndex = 0;
                                imageInfo.url = resultUrl;
                                listener.OnCompleted(imageInfo);
                            }
                        }
                    });
                } else {
                    // 이미지 압축
                    dto.uploadFile = FileUtil.compressImage(dto.uploadFile);

                    // Size and hash are taken from the file compressImage returned, so they can
                    // differ from the values used in the duplicate check.
                    long fileSize = dto.uploadFile.length();
                    String hashCode = FileUtil.generateHash(dto.uploadFile);

                    // These parameters follow the type prefix. hasFrame and selfTake are appended
                    // only when true.
                    url.append("&dominantColor=").append(imageInfo.dominateColor_HexStr);
                    url.append("&width=").append(imageInfo.width);
                    url.append("&height=").append(imageInfo.height);
                    url.append("&fileSize=").append(fileSize);
                    url.append("&hashcode=").append(hashCode);
                    if (imageInfo.hasFrame) {
                        url.append("&hasFrame=").append(imageInfo.hasFrame);
                    }
                    if (selfTake)
                        url.append("&selfTake=").append(selfTake);

                    // Blocks this worker until the whole response body has been read. While it
                    // writes, ProgressOutputStream updates the dialog.
                    String json = sendFile(this.context, url.toString(), dto.uploadFile, progressDlg);
                    try {
                        // A null or unparsable reply prints the exception and is reported
                        // through OnFailed.
                        final JSONObject obj = new JSONObject(json);
                        // getString throws when result or savedPath is absent, which leads to the
                        // catch below. imageIndex uses optInt, so a missing value becomes 0.
                        final String result = obj.getString("result");
                        final String savedPath = obj.getString("savedPath");
                        final int imageIndex = obj.optInt("imageIndex");

                        // Only the prefix of result is checked, so any value that does not start
                        // with 'fail' counts as success.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 업로드 실패
                                if (result.startsWith("fail")) {
                                    if (listener != null) {
                                        listener.OnFailed();
                                    }
                                    DialogUtil.getInstance().showToast(context, R.string.uploadFail);
                                } else {
                                    if (listener != null) {
                                        imageInfo.imageIndex = imageIndex;
                                        imageInfo.url = savedPath;
                                        listener.OnCompleted(imageInfo);
                                    }
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.OnFailed();
                                }
                                DialogUtil.getInstance().showToast(context, R.string.uploadFail);
                            }
                        });
                    }
                }
                // Runs after both the duplicate and the upload branch. uploadFile now refers to
                // whatever compressImage returned, and that is the file deleted.
                if (dto.isBigger) {
                    dto.uploadFile.delete();
                }
                // Posted after the result callbacks, so the listener is called before the dialog
                // closes.
                dismissProgress();
            }

        }

        /**
         * Checks the picked file's audio codec, sends it, then maps the result prefix to a
         * listener call. confirm passes the getVoiceItem object, notconfirm passes the index,
         * content and path, fail reports OnFailed with a toast, and anything else completes with
         * an ImageInfoDTO holding the index and path. On a format error it dismisses the dialog
         * itself and sends nothing.
         */
        private void uploadVoice() {
            final ImageInfoDTO imageInfo = new ImageInfoDTO();
            if (!VoiceUtil.isUseAudioCodec(dto.uploadFile.toString())) {
                //launch error
                dismissProgress();
                handler.post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.OnFormatError(R.string.voiceUploadFormatError);
                        }
                    }
                });
                return;
            }

            String json = sendFile(context, url.toString(),
                    dto.uploadFile, progressDlg);

            try {
                final JSONObject obj = new JSONObject(json);
                // A missing or JSON-null getVoiceItem gives a null voiceDTO instead of throwing.
                final JSONObject tObj = obj.isNull("getVoiceItem") ? null : obj.getJSONObject("getVoiceItem");
                final JSONObject voiceDTO = tObj;
                final String result = obj.getString("result");
                final String savedPath = obj.getString("savedPath");
                // content is required here. If it is absent, getString throws and the reply is
                // reported through OnFailed.
                final String content = obj.getString("content");
                final int imageIndex = obj.optInt("imageIndex");

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Matching is by prefix. 'notconfirm' does not start with 'confirm', so
                        // the two branches never overlap, but a value such as 'confirmed' still
                        // counts as confirm.
                        if (result.startsWith("confirm")) {
                            if (listener != null) {
                                listener.OnConfirm(voiceDTO, imageIndex, content, savedPath);
                            }
                        } else if (result.startsWith("notconfirm")) {
                            if (listener != null) {
                                listener.OnNotConfirm(imageIndex, content, savedPath);
                            }
                        } else if (result.startsWith("fail")) {
                            if (listener != null) {
                                listener.OnFailed();
                            }
                            DialogUtil.getInstance().showToast(context, R.string.uploadFail);
                        } else {
                            if (listener != null) {
                                imageInfo.imageIndex = imageIndex;
                                imageInfo.url = savedPath;
                                listener.OnCompleted(imageInfo);
                            }
                        }
                    }

                });

            } catch (Exception e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.OnFailed();
                        }
                        DialogUtil.getInstance().showToast(context, R.string.uploadFail);
                    }
                });
            }
        }

        /**
         * Dismisses the dialog 200 ms later on the Handler, after callbacks posted earlier in run,
         * and ignores any exception the dismissal throws.
         */
        private void dismissProgress() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (progressDlg != null)
                            progressDlg.dismiss();
                    } catch (Exception e) {
                    }
                }
            }, 200);
        }

        /**
         * Asks the server whether a file with this size and hash exists, and takes any result
         * other than 'none' as the existing URL. Profile uploads skip the check and return null. A
         * request or parse error is logged and also gives null, so the caller falls back to a
         * normal upload.
         */
        private String getDupUrl(File uploadFile) {
            String url = null;
            // 계정프로필 이미지는 변경되지 않게 한다.
            if (uploadImgType != UploadImgType.UserProfile) {
                long fileSize = uploadFile.length();
                String hashCode = FileUtil.generateHash(uploadFile);
                String json = DownloadHtml.get(context, InitUrlHelper.getDuplicateUploadImgaeUrl(fileSize, hashCode));
                try {
                    JSONObject obj = new JSONObject(json);
                    String result = obj.getString("result");
                    if (!result.equals("none")) {
                        url = result;
                    }
                } catch (Exception e) {
                    L.p("getDuplicateUploadImgaeUrl Error : " + e);
                }
            }
            return url;
        }
    }

    /**
     * Uploads a batch one file at a time in a single worker and reports once, calling OnCompleted
     * with the full array after every file has been tried. An entry whose upload was refused or
     * whose reply could not be parsed keeps no url, so listeners must check each entry.
     */
    private class PhotosUploadThread extends Thread {
        private Context context;
        private StringBuilder url;
        private boolean selfTake;
        private Uri[] fileUri;
        private FileUploaderDTO[] dto;
        private ProgressDialog progressDlg;


        public PhotosUploadThread(Context context, FileUploaderDTO[] fileUploaderDTO,
                                  Uri[] fileUri, boolean selfTake,
                                  ProgressDialog progressDlg) {
            this.dto = fileUploaderDTO;
            this.context = context;
            this.selfTake = selfTake;
            this.fileUri = fileUri;
            this.progressDlg = progressDlg;
            this.url = getCommonPrefixUploadUrl(context, uploadImgType);
        }

        @Override
        public void run() {
            // Indexed the same way as fileUri and dto. Every slot is filled, whether or not its
            // upload succeeds.
            final ImageInfoDTO imageInfo[] = new ImageInfoDTO[fileUri.length];
            for (int i = 0; i < fileUri.length; i++) {
                // A fresh prefix for each file keeps the previous file's query parameters out of
                // this request.
                this.url = getCommonPrefixUploadUrl(context, uploadImgType);
                imageInfo[i] = ImageInfo.getImageInfo(context, fileUri[i]);
                if (uploadImgType == UploadImgType.UserProfile) {
                    imageInfo[i].hasFrame = false;
                } else {
                    imageInfo[i].hasFrame = BitmapUtil.hasFrameGif(context, fileUri[i]);
                }
                // 중복 체크 결과는 사용하지 않는다.
                getDupUrl(dto[i].uploadFile);
                // 이미지 압축
                dto[i].uploadFile = FileUtil.compressImage(dto[i].uploadFile);

                // Size and hash come from the compressed file that is actually sent.
                long fileSize = dto[i].uploadFile.length();
                String hashCode = FileUtil.generateHash(dto[i].uploadFile);

                url.append("&dominantColor=").append(imageInfo[i].dominateColor_HexStr);
                url.append("&width=").append(imageInfo[i].width);
                url.append("&height=").append(imageInfo[i].height);
                url.append("&fileSize=").append(fileSize);
                url.append("&hashcode=").append(hashCode);
                if (imageInfo[i].hasFrame) {
                    url.append("&hasFrame=").append(imageInfo[i].hasFrame);
                }
                if (selfTake)
                    url.append("&selfTake=").append(selfTake);

                // Sent one after another on this thread. The shared progress counters restart for
                // each file, so the dialog shows per-file progress, not batch progress.
                String json = sendFile(this.context, url.toString(), dto[i].uploadFile, progressDlg);
                try {
                    // If sendFile returns null or the reply is not valid JSON, the exception is only
                    // printed and this file's entry is kept with no url; the loop goes on to the next
                    // file.
                    final JSONObject obj = new JSONObject(json);
                    final String result = obj.getString("result");
                    final String savedPath = obj.getString("savedPath");
                    final int imageIndex = obj.optInt("imageIndex");


                    // 업로드 실패
                    if (result.startsWith("fail")) {
                        // A refused file only shows a toast. There is no per-file listener call,
                        // and the loop continues.
                        DialogUtil.getInstance().showToast(context, R.string.uploadFail);
                    } else {
                        imageInfo[i].imageIndex = imageIndex;
                        imageInfo[i].url = savedPath;
                        // tag holds the name of the file actually sent, after compressImage.
                        imageInfo[i].tag = dto[i].uploadFile.getName();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each cache copy is deleted as soon as its own upload ends, before the next file
                // starts.
                if (dto[i].isBigger) {
                    dto[i].uploadFile.delete();
                }
            }
            // One callback for the whole batch, posted before the dismissal, so the listener sees
            // the results first.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.OnCompleted(imageInfo);
                    }
                }
            });
            dismissProgress();
        }


        /**
         * Same delayed, error-tolerant dismissal as in FileUploadThread.
         */
        private void dismissProgress() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (progressDlg != null)
                            progressDlg.dismiss();
                    } catch (Exception e) {
                    }
                }
            }, 200);
        }

        /**
         * Same size-and-hash query as in FileUploadThread. It still costs a hash and a network
         * round trip for every file in the batch.
         */
        private String getDupUrl(File uploadFile) {
            String url = null;
            // 계정프로필 이미지는 변경되지 않게 한다.
            if (uploadImgType != UploadImgType.UserProfile) {
                long fileSize = uploadFile.length();
                String hashCode = FileUtil.generateHash(uploadFile);
                String json = DownloadHtml.get(context, InitUrlHelper.getDuplicateUploadImgaeUrl(fileSize, hashCode));
                try {
                    JSONObject obj = new JSONObject(json);
                    String result = obj.getString("result");
                    if (!result.equals("none")) {
                        url = result;
                    }
                } catch (Exception e) {
                    L.p("getDuplicateUploadImgaeUrl Error : " + e);
                }
            }
            return url;
        }
    }

    /**
     * POSTs the file as a single multipart part named 'file', with the sessionID header. It
     * returns the response body as a string, or null on any exception or a response with no
     * entity. The caller must handle null.
     */
    private String sendFile(Context context, String urlServer, File file, final ProgressDialog progressDlg) {
        String result = null;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(urlServer);
            ContentBody contentBody = new FileBody(file);
            post.addHeader("sessionID", MainUserCtrl.getInstance().getSessionID());

            progressSize = 0;
            // totalSize counts only the file bytes, but the stream also carries multipart
            // boundaries and headers. That is why each write clamps progress to totalSize.
            totalSize = (int) file.length();

            // BROWSER_COMPATIBLE mode with a UTF-8 charset. The anonymous subclass only wraps the
            // output stream, so every byte of the body passes through ProgressOutputStream.
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8")) {
                @Override
                public void writeTo(OutputStream outstream) throws IOException {
                    super.writeTo(new ProgressOutputStream(outstream, progressDlg));
                }
            };
            reqEntity.addPart("file", contentBody);
            post.setEntity(reqEntity);
            // Blocks until the server answers. No timeout is set here, so the client defaults
            // apply.
            HttpResponse response = client.execute(post);
            if (response != null) {
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    result = EntityUtils.toString(resEntity);
                }
            } else {
                L.p("::::: sendFile Response Null :: ");
            }
        } catch (Exception e) {
            L.p("::::: sendFile Response Error :: " + e);
        }
        return result;
    }


    /**
     * Forwards bytes to the real output and mirrors the running count onto the dialog, clamped at
     * totalSize. It updates the shared progressSize field, not a per-stream count.
     */
    private class ProgressOutputStream extends FilterOutputStream {
        ProgressDialog progressDlg;

        ProgressOutputStream(OutputStream out, ProgressDialog progressDlg) {
            super(out);
            this.progressDlg = progressDlg;
        }

        @Override
        public void write(int b) throws IOException {
            // Adds 4 for each single byte written. With totalSize 100, thirty single-byte writes
            // reach 120, which the clamp turns into 100.
            out.write(b);
            progressSize = progressSize + 4;
            if (progressSize > totalSize)
                progressSize = totalSize;
            if (progressDlg != null) {
                progressDlg.setMax(totalSize);
                progressDlg.setProgress(progressSize);
            }
        }

        @Override
        public void write(byte[] b) throws IOException {
            // Writes straight to out instead of FilterOutputStream's default, which would split
            // the array into write(int) calls and count 4 per byte. Here b.length is counted once.
            out.write(b);
            progressSize = progressSize + b.length;
            if (progressSize > totalSize)
                progressSize = totalSize;
            if (progressDlg != null) {
                progressDlg.setMax(totalSize);
                progressDlg.setProgress(progressSize);
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Same reason as the overload above. Only len bytes from off are written and counted,
            // for example len 4096 adds exactly 4096.
            out.write(b, off, len);
            progressSize = progressSize + len;
            if (progressSize > totalSize)
                progressSize = totalSize;
            if (progressDlg != null) {
                progressDlg.setMax(totalSize);
                progressDlg.setProgress(progressSize);
            }
        }
    }

    /**
     * The host activity must forward its own onActivityResult here. The multi flag saved by the
     * last picker call chooses the branch. Request codes are 34 for the audio chooser, 124 for
     * PictureSelectActivity and 32 for a crop launched through FileCroper.doCrop.
     */
    public void onActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        if (multi) {
            onActivityResultForMulti(activity, requestCode, resultCode, data);
        } else {
            onActivityResultForSingle(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Multi mode. Code 124 gathers every picked URI plus any camera capture and uploads them as
     * one batch through multiImgUpload. Fandom album results are passed straight to OnCompleted
     * without uploading.
     */
    private void onActivityResultForMulti(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        // A cancelled or failed picker is only logged, and the listener hears nothing.
        if (resultCode != Activity.RESULT_OK) {
            L.p("Upload resultCode is not OK : " + resultCode);
            return;
        }

        switch (requestCode) {
            case 34:
                Uri originalUri = data.getData();
                if (originalUri != null) {
                    startFileUploadThread(activity, originalUri, false);
                }
                break;

            case 32: {
                // The crop result URI comes from FileCroper. A null result ends at the null-URI
                // toast in startFileUploadThreadInHandler.
                Uri imageCaptureUri = FileCroper.onActivityResult(resultCode);
                startFileUploadThread(activity, imageCaptureUri, false);
            }
            break;

            case 124: {
                ArrayList<Uri> selectedUris = new ArrayList<>();
                // A gallery selection and a camera capture can both be present, and both go into
                // the same batch.
                if (data.hasExtra("selectedUries")) {
                    ArrayList<Uri> uris = data.getParcelableArrayListExtra("selectedUries");
                    selectedUris.addAll(uris);
                }
                if (data.hasExtra("cameraCaptureUri")) {
                    Uri cameraCaptureUri = data.getParcelableExtra("cameraCaptureUri");
                    selectedUris.add(cameraCaptureUri);
                }
                if (listener != null && selectedUris.size() > 0) {
                    // Runs only when a listener is set. multiImgUpload stores the same listener
                    // again and starts the batch asynchronously.
                    FileUploader.get().multiImgUpload(activity, selectedUris, listener);
                }

                // fandom album
                if (data.hasExtra("fandomAlbumResult")) {
                    // Album entries and device files can return in one result. The listener then
                    // gets two OnCompleted calls: one here at once and one when the batch upload
                    // finishes.
                    ArrayList<ImageInfoDTO> fandomAlbumResult = data.getParcelableArrayListExtra("fandomAlbumResult");
                    if (listener != null && fandomAlbumResult != null && fandomAlbumResult.size() > 0) {
                        listener.OnCompleted(fandomAlbumResult.toArray(new ImageInfoDTO[0]));
                    }
                }
            }
            break;
        }
    }

    /**
     * Single mode uses only the first picked URI. With isCrop set, the URI goes to FileCroper with
     * request code 32, and the upload starts when that crop returns. If the crop cannot be
     * launched, the original is uploaded at once. A fandom album pick is used only when no device
     * URI was chosen.
     */
    private void onActivityResultForSingle(final FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            L.p("Upload resultCode is not OK : " + resultCode);
            return;
        }

        switch (requestCode) {
            case 34:
                Uri originalUri = data.getData();
                if (originalUri != null) {
                    startFileUploadThread(activity, originalUri, false);
                }
                break;

            case 32: {
                Uri imageCaptureUri = FileCroper.onActivityResult(resultCode);
                startFileUploadThread(activity, imageCaptureUri, false);
            }
            break;

            case 124: {
                ArrayList<Uri> selectedUris = new ArrayList<>();
                if (data.hasExtra("selectedUries")) {
                    ArrayList<Uri> uris = data.getParcelableArrayListExtra("selectedUries");
                    selectedUris.addAll(uris);
                }
                if (data.hasExtra("cameraCaptureUri")) {
                    Uri cameraCaptureUri = data.getParcelableExtra("cameraCaptureUri");
                    selectedUris.add(cameraCaptureUri);
                }
                if (selectedUris.size() > 0) {
                    // Any extra selected URIs beyond the first are ignored in single mode.
                    if (isCrop) {
                        boolean isLaunched = FileCroper.doCrop(activity, selectedUris.get(0), 32, aspect);
                        if (!isLaunched) {
                            startFileUploadThread(activity, selectedUris.get(0), false);
                        }
                    } else {
                        startFileUploadThread(activity, selectedUris.get(0), false);
                    }
                } else {
                    // fandom album
                    if (data.hasExtra("fandomAlbumResult")) {
                        final ArrayList<ImageInfoDTO> fandomAlbumResult = data.getParcelableArrayListExtra("fandomAlbumResult");
                        if (fandomAlbumResult.size() > 0) {
                            if (isCrop) {
                                // For cropping, Glide first loads the album image as a bitmap and
                                // GlideHelper turns it into a local URI, because doCrop takes a
                                // URI. The callback runs later, after this method has returned.
                                Glide.with(activity).load(fandomAlbumResult.get(0).url).asBitmap().into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                        Uri cacheFileUri = GlideHelper.getUriFromBitmap(activity, resource);

                                        boolean isLaunched = FileCroper.doCrop(activity, cacheFileUri, 32, aspect);
                                        if (!isLaunched) {
                                            startFileUploadThread(activity, cacheFileUri, false);
                                        }
                                    }
                                });
                            } else {
                                // Without cropping, the first album entry is reported as it is,
                                // and nothing is uploaded.
                                if (listener != null)
                                    listener.OnCompleted(fandomAlbumResult.get(0));
                            }
                        }
                    }
                }

            }
            break;
        }
    }
}
