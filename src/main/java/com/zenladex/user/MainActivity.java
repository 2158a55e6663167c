/*
 * Runs the app's single WebView screen and connects it to native features. onCreate only asks for
 * a fixed set of permissions. When every one is granted, onRequestPermissionsResult calls onNext,
 * which configures the WebView, installs download, file-chooser and dialog handlers, registers
 * ContentManager as "androidBridge" and loads the start page. Page script calls ContentManager to
 * store preferences, open pickers, dial or share, and gets answers through JSFunctions, which
 * posts script back onto the WebView's thread. onActivityResult routes picker, camera and purchase
 * results, sending uploads through addImage; m_viewType picks which page callback receives each
 * upload.
 */
package com.zenladex.user;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zenladex.user.model.UserInfo;
import com.zenladex.user.pref.PrefMgr;
import com.zenladex.user.util.GpsInfo;
import com.zenladex.user.util.ImageFilePathUtil;
import com.zenladex.user.util.Util;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.CommerceDetailObject;
import com.kakao.message.template.CommerceTemplate;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * onNewIntent checks incoming data strings against this prefix and drops it plus the three
     * characters of "://" to get the URL to load.
     */
    private final String APP_SCHEME = "iamporthotspoon";
    /**
     * Extra keys that onActivityResult reads from the gallery activity's result for paths and
     * names.
     */
    public static String ARG_FILEPATH = "ARG_FILEPATH";
    public static String ARG_FILENAME = "ARG_FILENAME";
    public static final int INPUT_FILECHOSER_NORMAL_REQUEST_CODE = 100;
    /**
     * Its value 1 is the same as FILECHOOSER_RESULTCODE and the literal 1 in onActivityResult's
     * media dispatch, so results with code 1 are taken by the file-chooser branch, which returns
     * first.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 1;
    private static final int PURCHASE_REQUEST = 2001;
    private static final int REQUEST_CODE = 17;
    private static final int GALLERY_REQUEST = 1889;
    private static final int PHONECALL_RESULTCODE = 2;
    private WebView mWebView;
    /**
     * Set by bridge_add_image before a pick starts; uploadedImages reads it afterwards to choose
     * the page callback, so it always reflects the latest pick request.
     */
    private int m_viewType;
    private int m_nPushType;
    /**
     * onShowFileChooser stores this callback, and onActivityResult must call it exactly once and
     * then clear it.
     */
    private ValueCallback<Uri[]> uploadMessage;
    private JSFunctions mJSFunctions = new JSFunctions();
    /**
     * getPermissionCheckAllStatus requires every entry to be granted before onNext builds the
     * WebView; a single denial means no page is loaded.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.INTERNET,
            Manifest.permission.READ_PHONE_STATE,
    };
    private static final String FILE_NAME = "ANDONG";
    private String mCameraPhotoPath;
    /**
     * onKeyDown matches this against three social login hosts; while it holds none of them, the
     * back key takes the regular path.
     */
    String m_strCurrentPage = "";
    String m_strStartJs;

    public static double lat;
    public static double lon;
    public static String place = "";

    /**
     * When true, the back key reloads the start page and resets it to false.
     */
    public boolean isLoadImportUrl = false;

    private SelectPhotoManager m_photoManager = null;
    /**
     * Paths that addImage uploads; each picker result replaces the whole list rather than adding
     * to it.
     */
    public ArrayList<String> selectedImages = new ArrayList<>();
    public ArrayList<String> selectedImageNames = new ArrayList<>();

    private ImageView m_imvIntro;
    private MediaManager mMediaManager;
    /**
     * Marks the two-second window in finish_app in which a second call closes the activity.
     */
    private boolean mFinish = false;
    private boolean isLogin = true;

    private int m_nIdx;
    public String otherPhone = "";

    private static final int FILECHOOSER_RESULTCODE = 1;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Used only when mFilePathCallback is null; onActivityResult passes it one Uri and clears it.
     */
    private ValueCallback<Uri> filePathCallbackNormal;
    private ValueCallback<Uri[]> mFilePathCallback;

    /**
     * Only binds the views and asks for permissions; all WebView setup waits for the permission
     * answer, so nothing loads until the user responds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mWebView = findViewById(R.id.webview);
        m_imvIntro = findViewById(R.id.imv_intro);
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String action = intent.getDataString();
        if (action != null && action.startsWith(APP_SCHEME))
        {
            // strip the "scheme://" prefix
            action = action.substring(APP_SCHEME.length() + 3);
            mWebView.loadUrl(action);
        }
    }

    /**
     * Runs only after the startup permissions are all granted.
     */
    private void onNext() {
        initWebView();
    }

    /**
     * Must run once, before the first load. It sets the page settings, hands downloads to the
     * system, routes file choosers and JS dialogs to native UI, exposes the bridge, then loads the
     * start page and prepares the start script from the launch intent.
     */
    private void initWebView() {
        // Together with setSupportMultipleWindows below, this lets page script ask to open new
        // windows.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(false);
        // A fixed text zoom of 100 keeps page fonts from following the system font scale, in line
        // with the zoom controls turned off above.
        mWebView.getSettings().setTextZoom(100);



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http subresources instead of
            // blocking all of them.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Third-party cookies must be enabled per WebView on Lollipop and later; otherwise
            // cookies set by embedded sites are refused.
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }
        // Hands every download to the system DownloadManager. It copies the WebView's cookies and
        // user agent into the request so the server sees the same session, guesses the file name
        // from the URL, Content-Disposition and MIME type, saves into the public Downloads folder
        // and shows a notification when done.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long l) {

                Uri uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                String cookies = CookieManager.getInstance().getCookie(url);

                request.setMimeType(mimeType);

                request.addRequestHeader("User-Agent", userAgent);
                request.addRequestHeader("Cookie", cookies);

                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,URLUtil.guessFileName(url, contentDisposition, mimeType));

                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);
            }
        });


        mWebView.setWebViewClient(new MyWebViewClient(this, mWebView));

        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mFilePathCallback = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "이미지선택"), INPUT_FILE_REQUEST_CODE);
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                if(!message.trim().isEmpty())
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(message).setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface p1, final int p2) {
                            result.confirm();
                        }
                    })
                            .setCancelable(false)
                            .create()
                            .show();
                }
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                if(!message.trim().isEmpty())
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(message).setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface p1, final int p2) {
                            result.confirm();
                        }
                    })
                            .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface p1, int p2) {
                                    result.cancel();
                                }


                            })
                            .setCancelable(false)
                            .create()
                            .show();
                }
                return true;
            }
        });
        // The page reaches ContentManager as window.androidBridge. Its methods run on a WebView
        // background thread, which is why the ones that touch views post to the UI thread.
        mWebView.addJavascriptInterface(new ContentManager(getApplicationContext()), "androidBridge");
        mWebView.loadUrl("https://www.service.example/User/index.php");


        Intent intent = getIntent();
        if(intent != null)
        {
            intent.getIntExtra("type", 1);
            // A non-empty "url" extra is turned into a go_page call; JSONObject.quote escapes it
            // as a JS string, so a URL containing quotes or backslashes still yields a valid call.
            String url = intent.getStringExtra("url");
            if(url != null && !url.isEmpty())
            {
                // sent by MyWebViewClient once the page has loaded and defines go_page
                m_strStartJs = "go_page(" + JSONObject.quote(url) + ")";
            }
        }

        //virtual keyboard
        final View activityRootView = mWebView;


        // Measures how much of the root view the visible frame covers after each layout. For
        // example, with root height 2000 and visible bottom 1200 the difference is 800, above 15%
        // (300), so nothing happens; once the difference falls to 300 or less, a redraw is
        // scheduled 50 ms later.
        mWebView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        activityRootView.getWindowVisibleDisplayFrame(r);

                        int heightDiff = activityRootView.getRootView().getHeight() - r.bottom;
                        int hh = activityRootView.getRootView().getHeight();
                        // if more than 15% of the screen, its probably a keyboard
                        if (heightDiff <= hh * 0.15) {
                            mWebView.postInvalidateDelayed(50);
                        }

                    }
                });

    }

    /**
     * Never finishes the activity directly; the page's mobileBackPressed decides what back means,
     * for example by calling finish_app.
     */
    @Override
    public void onBackPressed() {

        mJSFunctions.mobileBackPressed();
    }

    /**
     * Reads the version name and code through Util and passes them to the page's set_app_version.
     */
    private void getAppVersion() {
        String version = Util.getVersion(this);
        String versionCode = Util.getVersionCode(this);
        mJSFunctions.setAppVersion(version, versionCode);
    }


    /**
     * ACTION_DIAL opens the dialer with otherPhone filled in. Without CALL_PHONE permission both
     * branches make the same request and return; onRequestPermissionsResult calls call() again
     * once it is granted, reusing the stored otherPhone.
     */
    public void call() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + otherPhone));
        int hasCallPhonePermission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE);

        if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CALL_PHONE)) {
                ActivityCompat.requestPermissions(this, new String[] {
                                Manifest.permission.CALL_PHONE},
                        PHONECALL_RESULTCODE);
                return;
            }
            ActivityCompat.requestPermissions(this, new String[] {
                            Manifest.permission.CALL_PHONE},
                    PHONECALL_RESULTCODE);
            return;
        } else
            this.startActivity(intent);
    }

    /**
     * A null context or null array, like an empty array, gives true because there is nothing to
     * check.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * An empty result array, which happens when a permission request is interrupted, counts as not
     * granted. For example, [GRANTED, DENIED] gives false and [GRANTED] gives true.
     */
    private boolean getPermissionCheckAllStatus(int[] grantResults) {
        if (grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(Activity act, String[] permission, int requestCode) {
        ActivityCompat.requestPermissions(act,
                permission,
                requestCode);
    }

    /**
     * Creates the MediaManager and its callback only once, so later shots reuse them. A selection
     * that comes with a bitmap replaces selectedImages with that single path and uploads it;
     * failures and deletes do nothing.
     */
    private void onImageTake() {
        if (mMediaManager == null) {
            mMediaManager = new MediaManager(this);
            mMediaManager.setMediaCallback(new MediaManager.MediaCallback() {
                @Override
                public void onSelected(Boolean isCamera, Uri uri, Bitmap bitmap, String path_, String path) {
                    if (bitmap != null) {
                        selectedImages = new ArrayList<>();
                        selectedImages.add(uri.getPath());
                        addImage();
                    }
                }

                @Override
                public void onFailed(int code, String msg) {

                }

                @Override
                public void onDelete() {

                }
            });
        }
        mMediaManager.getImageFromCamera();
    }

    /**
     * Builds a multipart request keyed by each path's index in the list, so files that do not
     * exist leave gaps. For example, [a, missing, c] sends image[0] and image[2]. An empty list
     * still posts a request with no images.
     */
    public void addImage() {
        if (selectedImages != null) {
            RequestParams params = new RequestParams();
            for (int i = 0; i < selectedImages.size(); i++) {
                File imgFile = new File(selectedImages.get(i));
                if (imgFile.exists()) {
                    try {
                        params.put("image[" + i + "]", imgFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            Util.doRequest(true, this, "/common/file_upload", params, new Util.OnResponseListener() {
                @Override
                public void onSuccess(JSONObject obj) throws JSONException {
                    try {
                        String file_url = obj.getString("file_url");
                        String file_path = obj.getString("file_path");

                        mJSFunctions.uploadedImages(file_url, file_path);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onProgress(long current, long total) {
                }
            });
        }
    }

    /**
     * Routes results by request code. File-chooser codes return early; gallery, media, file and
     * purchase codes are each handled in turn before the superclass is called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {


        // A cancelled pick gives null to the callback, which tells the WebView that nothing was
        // chosen so the input can be used again.
        if (requestCode == INPUT_FILE_REQUEST_CODE || requestCode == INPUT_FILECHOSER_NORMAL_REQUEST_CODE) {

            if(mFilePathCallback == null) {
                Uri result = null;

                if (resultCode == RESULT_OK) {
                    // A missing result intent is treated as a camera capture taken from
                    // mCameraPhotoPath; otherwise the returned content string is resolved and
                    // rotated.
                    if(intent == null)
                    {
                        if (mCameraPhotoPath != null)
                            result = getRotateImage(mCameraPhotoPath,true);
                    }
                    else
                    {
                        String dataString = intent.getDataString();
                        if(dataString != null)
                            result = getRotateImage(dataString,false);
                    }
                }
                filePathCallbackNormal.onReceiveValue(result);

                // Cleared after use so the next chooser stores a new callback.
                filePathCallbackNormal = null;
            }
            else
            {
                Uri[] results = null;
                if (resultCode == RESULT_OK) {
                    if(intent == null)
                    {
                        if (mCameraPhotoPath != null)
                            results = new Uri[]{getRotateImage(mCameraPhotoPath,true)};

                    }
                    else {
                        String dataString = intent.getDataString();
                        if(dataString != null)
                            results = new Uri[]{getRotateImage(dataString,false)};
                    }
                }
                mFilePathCallback.onReceiveValue(results);
                // The WebView accepts only one onReceiveValue per chooser, so the reference is
                // dropped once it has been called.
                mFilePathCallback = null;
            }
            return;
        }

        if(requestCode == GALLERY_REQUEST) {
            if(resultCode == RESULT_OK) {
                if (intent != null) {
                    // PhotoFolderActivity returns parallel lists of paths and names under these
                    // keys; both replace the earlier selection before uploading.
                    selectedImages = intent.getStringArrayListExtra(ARG_FILEPATH);
                    selectedImageNames = intent.getStringArrayListExtra(ARG_FILENAME);
                    addImage();
                }
            }
        }

        // Requires mMediaManager to have been created by onImageTake, since these codes come from
        // its camera and gallery requests.
        if(requestCode == 4 || requestCode == MediaManager.REQUEST_CAMERA || requestCode == 1)
            mMediaManager.onActivityResult(requestCode, resultCode, intent);
        else if(requestCode == 1009)
        {
            if (intent != null) {
                Uri uri = intent.getData();
                selectedImages = new ArrayList<>();
                if (ImageFilePathUtil.getPath(this, uri) != null) {
                    selectedImages.add(ImageFilePathUtil.getPath(this, uri));
                }
                addImage();
            }
        }

        // Any result other than RESULT_OK, including a user cancel, is reported to the page as
        // purchase_fail.
        if(requestCode == PURCHASE_REQUEST) {
            if(resultCode == RESULT_OK) {
                mJSFunctions.purchase_success();
            }
            else {
                mJSFunctions.purchase_fail();
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Creates a new SelectPhotoManager on every call. Capture paths go straight to
     * rotateCameraImg. Content strings containing "android.providers" are resolved with
     * getRealPathFromURINew and all others with getRealPathFromURI, and the resolved path gets a
     * "file:" prefix before rotation.
     */
    public Uri getRotateImage(String dataString, Boolean isCapture) {
        Uri uri;

        m_photoManager = new SelectPhotoManager(this);
        if(isCapture)
            uri = m_photoManager.rotateCameraImg(dataString);
        else
        {
            if(dataString.contains("android.providers")) {
                String path = m_photoManager.getRealPathFromURINew(Uri.parse(dataString));
                uri = m_photoManager.rotateCameraImg("file:" + path);
            }
            else
            {
                String path = m_photoManager.getRealPathFromURI(Uri.parse(dataString));
                uri = m_photoManager.rotateCameraImg("file:" + path);
            }
        }
        return uri;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE) {
            if (getPermissionCheckAllStatus(grantResults)) {
                onNext();
            } else {
                Toast.makeText(getApplicationContext(), "권한설정에 동의하셔야 이용하실수 있습니다.", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PHONECALL_RESULTCODE && getPermissionCheckAllStatus(grantResults)) {
            call();
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            if(m_strCurrentPage.contains("kauth.kakao.com") || m_strCurrentPage.contains("nid.naver.com") || m_strCurrentPage.contains("m.facebook.com")) {
                mJSFunctions.mobileBackFromSNSPage();
            }
            else{
                if (isLoadImportUrl) {
                    mWebView.loadUrl("https://www.service.example/User/index.php");
                    isLoadImportUrl = false;
                }
                mJSFunctions.mobileBackPressed();
            }

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Formats a Korean-locale description with %d for reviewCount and sends only the FeedTemplate
     * through KakaoLinkService. Its web link goes to the store listing and its mobile web link to
     * the shop URL. A failure is logged and shown as a toast.
     */
    public void kakaoShare(String shopName, String url, String address, String ratingStr, int reviewCount, String phone){

        String shareDescription = String.format(Locale.KOREA, "상점명 : %s\nURL : %s\n주소 : %s\n평점 : %s\n리뷰수 : %d\n전화번호 : %s", shopName, url, address, ratingStr, reviewCount, phone );

        FeedTemplate params = FeedTemplate
                .newBuilder(ContentObject.newBuilder("핫스푼",
                        url,
                        LinkObject.newBuilder().setWebUrl("https://play.google.com/store/apps/details?id=com.zenladex.user")
                                .setMobileWebUrl(url)
                                .build())

                        .setDescrption(shareDescription)
                        .build())
                .build();
        CommerceTemplate dd = CommerceTemplate
                .newBuilder(ContentObject.newBuilder("핫스푼",
                        url,
                        LinkObject.newBuilder().setWebUrl("https://play.google.com/store/apps/details?id=com.zenladex.user")
                                .setMobileWebUrl("https://play.google.com/store/apps/details?id=com.zenladex.user")
                                .build())
                        .setDescrption(shareDescription)
                        .build(), CommerceDetailObject.newBuilder(12345)
                        .setDiscountPrice(10000)
                        .setDiscountRate(20)
                        .build())
                .build();

        KakaoLinkService.getInstance().sendDefault(this, params, new ResponseCallback<KakaoLinkResponse>() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                Log.e("Share", errorResult.getException().toString());

                Toast.makeText(MainActivity.this, "공유가 실패되었습니다.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(KakaoLinkResponse result) {
                Log.e("Share", "Success");
            }
        });

    }

    /**
     * Puts msg on the system clipboard as plain text with an empty label.
     */
    public void copyToClipboard(String msg){

        ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText("", msg);
        clipboard.setPrimaryClip(data);

    }

    /**
     * Each method builds a JS expression and passes it to callJavascript, which posts it to the
     * WebView's thread, so these can be called from bridge threads. Values passed through
     * JSONObject.quote are escaped; values placed inside single quotes as they are must not
     * contain a single quote, or the call fails to parse.
     */
    public class JSFunctions {

        /**
         * With a stored user, sends login type, phone, password and SNS ID to
         * mobileAutoLoginCheck, with '1' as the last argument; without one, goes to
         * go_main_page().
         */
        public void mobileLoginCheck() {
            PrefMgr prefMgr = PhillifeApp.getInstance().getPreference();
            UserInfo userInfo = prefMgr.getLoginUser();
            String token = prefMgr.getDevToken();

            if(userInfo != null) {
                callJavascript("mobileAutoLoginCheck('" + userInfo.getLoginType() + "'," + JSONObject.quote(userInfo.getUsrPhone()) + "," + JSONObject.quote(userInfo.getPwd()) + "," + JSONObject.quote(userInfo.getSnsID()) +  ",'1')");
            }
            else
                callJavascript("go_main_page()");
        }

        /**
         * A stored device token wins; only when it is empty is the Firebase instance token
         * fetched. getDevToken must not return null, since isEmpty is called on it.
         */
        public void mobileUpdateToken() {
            PrefMgr prefMgr = PhillifeApp.getInstance().getPreference();
            String token = prefMgr.getDevToken();
            if(token.isEmpty()) {
                token = FirebaseInstanceId.getInstance().getToken();
            }
            callJavascript("mobileSetToken('" + token + "')");

        }

        public void mobileRequestInfo(){
            PrefMgr prefMgr = PhillifeApp.getInstance().getPreference();
            callJavascript("mobileGetRequestContent(" + JSONObject.quote(prefMgr.getRequestContent()) + ")");
        }

        public void mobileGetDeliver(){
            PrefMgr prefMgr = PhillifeApp.getInstance().getPreference();
            callJavascript("mobileGetDeliver(" + JSONObject.quote(prefMgr.getRequestDeliver()) + ")");
        }

        public void mobileShowToast(String msg){
            callJavascript("showToast(" + JSONObject.quote(msg) + ")");
        }

        /**
         * code and page are inserted as bare numbers and url as a quoted string.
         */
        public void mobileSetImage(int code, int page, String url){
            callJavascript("mobileSetImage(" + code + "," + page + ", " + JSONObject.quote(url) + ")");
        }

        public void gotoHomePage() {
            callJavascript("GotoHomePage()");
        }

        /**
         * Sends the flag as 1 or 0, since the page function takes a number.
         */
        public void mobileShowProgress(boolean bShow){
            if(bShow)
                callJavascript("mobileShowProgress(1)");
            else
                callJavascript("mobileShowProgress(0)");
        }

        public void mobileBackPressed() {
            callJavascript("mobileBackPressed()");
        }

        /**
         * Called from onKeyDown on the main thread, which canGoBack and goBack require. With no
         * history it replaces the location with the start page.
         */
        public void mobileBackFromSNSPage() {
            if (mWebView.canGoBack())
                mWebView.goBack();
            else
                callJavascript("location.replace('https://www.service.example/User/index.php')");
        }

        /**
         * Posts the load to the WebView's thread so it can be called from bridge threads.
         */
        private void loadUrl(final String loginUrl) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(loginUrl);
                }
            });
        }

        /**
         * On KitKat and later, evaluateJavascript runs the expression and ignores its value
         * because the callback is null; earlier versions load it as a javascript: URL. For
         * example, "purchase_fail()" becomes "purchase_fail();".
         */
        private void callJavascript(final String function) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    String evaluate;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        evaluate = function + ";";
                        mWebView.evaluateJavascript(evaluate, null);
                    } else {
                        evaluate = "javascript:" + function + ";";
                        mWebView.loadUrl(evaluate);
                    }
                }
            });
        }

        /**
         * m_viewType 1, 2 and 3 choose ReviewUploadedImages, CommunityUploadedImages and
         * uploadedUsrProfileImages; any other value, including the default 0, uses uploadedImages.
         */
        public void uploadedImages(String url, String path_) {
            if(m_viewType == 1)
                callJavascript("ReviewUploadedImages('" + url + "','" + path_ + "')");
            else if(m_viewType == 2)
                callJavascript("CommunityUploadedImages('" + url + "','" + path_ + "')");
            else if(m_viewType == 3)
                callJavascript("uploadedUsrProfileImages('" + url + "','" + path_ + "')");
            else
                callJavascript("uploadedImages('" + url + "','" + path_ + "')");
        }

        /**
         * The Double values are turned into text by string concatenation, so 37.5 becomes '37.5'
         * and a null becomes 'null'.
         */
        public void setCurPosition(Double latitude, Double longitude, String address) {
            callJavascript("setCurPosition('" + latitude + "','" + longitude + "','" + address + "')");
        }

        public void purchase_success() {
            callJavascript("purchase_success()");
        }

        public void purchase_fail() {
            callJavascript("purchase_fail()");
        }

        /**
         * The last argument is always 1.
         */
        public void setAppVersion(String appName, String versionCode) {
            callJavascript("set_app_version('" + appName + "', '" + versionCode + "',1)");

        }
    }

    public class ContentManager {
        private Context context = null;

        public ContentManager(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void bridge_start(){
            mJSFunctions.mobileLoginCheck();
        }

        @JavascriptInterface
        public void bridge_login_success(String type, String usrPhone, String pwd, String snsID, String success) {
            if(success.equals("true")) {
                PrefMgr prefMgr = PhillifeApp.getInstance().getPreference();

                UserInfo userInfo = new UserInfo();
                userInfo.setLoginType(Integer.valueOf(type));
                userInfo.setUsrPhone(usrPhone);
                userInfo.setPwd(pwd);
                userInfo.setSnsID(snsID);

                prefMgr.setLoginInfo(userInfo);
            }

            mJSFunctions.mobileUpdateToken();
        }
        
        @JavascriptInterface
        public void bridge_req_item(String item){
            PhillifeApp.getInstance().getPreference().setRequestContent(item);
        }

        @JavascriptInterface
        public void bridge_save_deliver(String deliver){
            PhillifeApp.getInstance().getPreference().setRequestDeliver(deliver);
        }

        @JavascriptInterface
        public void show_web_view() {
            m_imvIntro.post(new Runnable() {
                @Override
                public void run() {
                    m_imvIntro.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void bridge_go_url(String url) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        }

        @JavascriptInterface
        public void bridge_login_info() {
            mJSFunctions.mobileLoginCheck();
        }

        @JavascriptInterface
        public void bridge_req_info() {
            mJSFunctions.mobileRequestInfo();
        }


        @JavascriptInterface
        public void bridge_get_deliver(){
            mJSFunctions.mobileGetDeliver();
        }

        @JavascriptInterface
        public void bridge_logout() {
            PrefMgr prefMgr = PhillifeApp.getInstance().getPreference();
            prefMgr.setLoginInfo(new UserInfo());
        }

        @JavascriptInterface
        public void bridge_finish() {
            finish();
        }

        @JavascriptInterface
        public void bridge_add_image(int page, int multiLimit, int viewType) {
            m_viewType = viewType;


            if(page == 1)
            {
                Intent intent = new Intent(MainActivity.this, PhotoFolderActivity.class);
                intent.putExtra("multi", multiLimit);
                startActivityForResult(intent, GALLERY_REQUEST);
            }
            else {
                onImageTake();
            }
        }

        @JavascriptInterface
        public void get_app_version() {
            getAppVersion();
        }

        @JavascriptInterface
        public void bridge_add_file() {

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            Intent chooser = Intent.createChooser(intent, "파일선택");
            startActivityForResult(chooser, 1009);
        }

        @JavascriptInterface
        public void finish_app() {

            if(mFinish == false) {
                mFinish = true;
                Toast.makeText(MainActivity.this, R.string.app_finish_message, Toast.LENGTH_SHORT).show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFinish = false;
                    }
                }, 2000);
            } else {
                finish();
            }

        }

        @JavascriptInterface
        public void go2Call(String number) {
            otherPhone = number;
            call();
        }
        @JavascriptInterface
        public void bridge_share(String shopName, String shopUrl, String addr, String rating, int reviewCount, String phone ) {
            kakaoShare(shopName, shopUrl, addr, rating, reviewCount, phone );
        }

        @JavascriptInterface
        public void bridge_get_pos() {
            GpsInfo gps = new GpsInfo(MainActivity.this);
            String address = "";

            if (gps.isGetLocation()) {
                address = gps.getAddress(MainActivity.this, gps.getLatitude(), gps.getLongitude());
            }
            mJSFunctions.setCurPosition(gps.getLatitude(), gps.getLongitude(), address);
        }


        @JavascriptInterface
        public void purchase_fail() {
            mJSFunctions.purchase_fail();
        }

        @JavascriptInterface
        public void bridge_app_update() {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zenladex.user"));
            startActivity(browserIntent);
        }

    }

}
