/*
 * Implements the CLWebView JavaScript-bridge listener for an in-app browser fragment. Page
 * requests such as share, image pick, calendar, status-bar and title-bar changes arrive here with
 * a JsCallback, and every answer goes back through webViewCallback, which always invokes the
 * browser on the main thread. Requests that leave the page (file chooser, camera, scanners,
 * verification screens) are started through the fragment with request codes. The fragment must
 * therefore route onActivityResult, doReceive and the onPhoto* methods back here so the held
 * callbacks get answered. WebView client events are passed on to an optional EventListener, and
 * onDestroy closes the loading dialog and cancels pending network calls.
 */
package org.cocos2dx.javascript.web;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.branonex.user.prefs.UserInfoPrefs;

import com.auto98.bdxxx.R;
import com.dratetia.libraries.clui.actionsheet.ActionSheetDialog;
import com.dratetia.libraries.clui.actionsheet.model.ActionItem;
import com.dratetia.libraries.clui.tips.TipsToast;
import com.dratetia.libraries.clui.tips.dialog.TipsDialog;
import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.support.climageloader.ImageConfig;
import com.dratetia.support.climageloader.ImageLoader;
import com.dratetia.support.cldata.CLData;
import com.dratetia.support.clutils.utils.DensityUtils;
import com.dratetia.support.clutils.utils.LifecycleUtils;
import com.dratetia.support.clutils.utils.LogUtils;
import com.dratetia.support.clutils.utils.StatusBarUtils;
import com.dratetia.support.clutils.utils.StorageUtils;
import com.dratetia.support.clutils.utils.StringUtils;
import com.dratetia.support.clwebview.CLWebView;
import com.dratetia.support.clwebview.JsCallback;
import com.dratetia.support.clwebview.JsShareModel;
import com.dratetia.support.compat.file.FileUriCompat;
import com.dratetia.support.location.LocationPrefs;
import com.dratetia.support.permission.PermissionHelper;
import com.dratetia.support.permission.callback.PermissionCallback;
import com.dratetia.support.permission.model.PermissionResult;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.cocos2dx.javascript.api.ApiDynamic;
import org.cocos2dx.javascript.api.ApiUpLoadImg;
import org.cocos2dx.javascript.common.share.EnumShareChannel;
import org.cocos2dx.javascript.common.share.ShareHelper;
import org.cocos2dx.javascript.common.share.provider.ShareWebProvider;
import org.cocos2dx.javascript.extra.UmengEvent;
import org.cocos2dx.javascript.extra.ad.CommonBrowserAdHelper;
import org.cocos2dx.javascript.model.ImageUploadResultModel;
import org.cocos2dx.javascript.model.JsonGlobalResult;
import org.cocos2dx.javascript.model.common.LocalCacheDataManager;
import org.cocos2dx.javascript.model.openapi.OpenApiAuthModel;
import org.cocos2dx.javascript.utils.BitmapUtils;
import org.cocos2dx.javascript.utils.DisplayImageOptionsUtil;
import org.cocos2dx.javascript.utils.H5CalendarUtils;
import org.cocos2dx.javascript.utils.PermissionUtils;
import org.cocos2dx.javascript.utils.WBH5FaceVerifySDK;
import org.cocos2dx.javascript.widget.refresh.ChelunPtrRefresh;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The setters for the share helper, share provider and refresh frame must be called before the
 * bridge delivers init, doShare or pullToRefresh, because those methods use the fields without
 * null checks.
 */
public class CommonBrowserEvent implements CLWebView.JsBridgeListener {
    /**
     * Request codes for activities started from the fragment. onActivityResult matches requestCode
     * against these to choose which stored callback gets the result, so every value here and below
     * must stay distinct (1 to 6 and 8 to 11 are all different).
     */
    public static final int REQ_CODE_SELECTCONTACTMSG = 11;
    public static final int VERIFY_BANK_CARD = 8; //银行卡认证
    public static final int VERIFY_IDENTITY_CARD = 9; //验证身份信息认证
    public static final int VERIFY_LIVE = 10; //活体认证
    /**
     * FILECHOOSER codes mark gallery picks and CAMERA codes mark camera shots. The _ANDROID5
     * variants answer the Uri[] callback of the newer chooser; the others answer the single-Uri
     * callback.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    private static final int FILECHOOSER_RESULTCODE_ANDROID5 = 2;
    private static final int CAMERA_RESULTCODE = 3;
    private static final int CAMERA_RESULTCODE_ANDROID5 = 4;
    private static final int SCAN_CAR_NO = 5;
    private static final int SCAN_CAR_QR = 6;
    /**
     * Values for getPhotoType. onPhotoCompleted uploads the picked image only when one of these is
     * set, and chooseImage sets the first one.
     */
    private static final int GET_PHOTO_TYPE_CHOOSE_IMAGE = 1001;
    private static final int GET_PHOTO_TYPE_CAMERA = 1004;
    /**
     * Main-thread handler. It delivers callbacks raised on background threads and schedules the
     * pull-to-refresh timeout.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Both flags are stored by init for the owning screen to read; nothing in this class reads
     * them.
     */
    boolean backToClose = false;
    boolean shouldInterceptGoBack = false;
    private CommonBrowserFragment mFragment;
    private Context mContext;
    private CLWebView browser;
    private ClToolbar clToolbar;
    /**
     * Pending file-chooser callbacks. Each one must be answered once, with URIs in
     * onActivityResult or with null in releaseUploadImg, and then set back to null.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessage_android5;
    private EventListener eventListener;
    private ShareHelper shareHelper;
    private ShareWebProvider modelProvider;
    /**
     * Read in the SCAN_CAR_NO result to decide whether the transId extra is forwarded to the page.
     */
    private boolean isCarImgUpload;
    private JsCallback mScanCarNoMsg; // 车牌识别回调
    private ChelunPtrRefresh ptrFrame;
    private Runnable pullRefreshTimeout; // the pending answer of a pull refresh that was turned on
    private String injectJsUrl; //注入到webView的js地址
    private JsCallback scanQrMsg;
    private JsCallback bindPhoneMsg;
    private JsCallback bankCardMsg;
    private JsCallback identityCardMsg;
    private JsCallback liveMsg;
    private JsCallback openWechatCallbackMsg;
    private JsCallback chooseImageMsg;
    private JsCallback takeCertificateMsg;
    private JsCallback selectContactMsg;
    private JsCallback selectCarTypeMsg; //跳转选择车辆品牌页面 回调
    private JsCallback selectCarStyleMsg; // 跳转选择车系页面 回调
    private JsCallback forceLoginMsg;

    /**
     * Retrofit calls kept so that onDestroy can cancel them.
     */
    private Call<JsonGlobalResult<OpenApiAuthModel>> openApiAuthCall;
    private Call<JsonGlobalResult<Map<String, String>>> openApiTokenCall;
    private Call<JsonGlobalResult<Map<String, String>>> openApiOpenUidCall;

    /**
     * Becomes true once the user picks the album or camera option, so the chooser sheet's dismiss
     * listener knows not to release the pending callback.
     */
    private boolean isGettingImage;
    private TipsDialog tipDialog;
    /**
     * Target file handed to the camera app. It is read back in onActivityResult and reset there,
     * or when a new sheet option is picked.
     */
    private File photoFile;
    private CommonBrowserAdHelper adHelper;
    private String title;
    /**
     * Compared with CommonBrowserFragment.TYPE_HIDE_SHARE in init to decide whether the more
     * menu's visibility is touched.
     */
    private int handType;
    private boolean isCertificate; //是否是证件照
    private int getPhotoType;

    public CommonBrowserEvent(@NonNull CommonBrowserFragment fragment,
            @NonNull CLWebView browser,
            @NonNull ClToolbar toolbar,
            @Nullable CommonBrowserAdHelper adHelper,
            int handType) {
        // The context is captured once here, so the fragment must already be attached when this
        // object is built; an unattached fragment's getContext() returns null.
        mFragment = fragment;
        mContext = fragment.getContext();
        this.browser = browser;
        this.clToolbar = toolbar;
        this.adHelper = adHelper;
        this.handType = handType;

        // A single TipsDialog is reused for the upload spinner and is dismissed in onDestroy.
        tipDialog = new TipsDialog(mFragment.getContext());
    }

    public void setEventListener(EventListener l) {
        eventListener = l;
    }

    public void setShareHelper(ShareHelper shareHelper) {
        this.shareHelper = shareHelper;
    }

    public void setModelProvider(ShareWebProvider modelProvider) {
        this.modelProvider = modelProvider;
    }

    public void setPtrFrame(ChelunPtrRefresh ptrFrame) {
        this.ptrFrame = ptrFrame;
    }

    public void setInjectJsUrl(String injectJsUrl) {
        this.injectJsUrl = injectJsUrl;
    }

    @Override
    public void init(boolean hasNavigationBar, List<String> menuItems, boolean hasNavigationMenu, boolean backToClose,
            boolean shouldInterceptGoBack) {
        // For the hide-share type, the more menu keeps whatever visibility it already had, and
        // hasNavigationBar is ignored.
        if (handType != CommonBrowserFragment.TYPE_HIDE_SHARE) {
            clToolbar.setMenuItemVisible(R.id.menu_browser_more, hasNavigationBar);
        }
        this.backToClose = backToClose;

        // The two built-in entries are taken out of the caller's list and shown as their own
        // submenu items. Whatever remains becomes the share menu, which is shown only if it is
        // non-empty. Example: ["menu:refresh", "menu:x"] shows refresh, hides open-with-browser,
        // leaves ["menu:x"] and shows share.
        if (menuItems != null && menuItems.size() > 0) {
            boolean isHasOpenBrowser = menuItems.contains("menu:openWithBrowser");
            clToolbar.setMenuItemVisible(R.id.sub_menu_open_with_browser, isHasOpenBrowser);

            boolean isHasRefresh = menuItems.contains("menu:refresh");
            clToolbar.setMenuItemVisible(R.id.sub_menu_refresh, isHasRefresh);

            // remove changes the list that was passed in, so the caller sees the shortened list
            // afterwards.
            if (isHasOpenBrowser) {
                menuItems.remove("menu:openWithBrowser");
            }
            if (isHasRefresh) {
                menuItems.remove("menu:refresh");
            }

            clToolbar.setMenuItemVisible(R.id.sub_menu_share, menuItems.size() > 0);
            modelProvider.setMenuItems(menuItems);
        } else {
            // A null or empty list means no restriction. All three submenu entries are shown, and
            // the provider gets null rather than an empty list.
            clToolbar.setMenuItemVisible(R.id.sub_menu_open_with_browser, true);
            clToolbar.setMenuItemVisible(R.id.sub_menu_refresh, true);
            clToolbar.setMenuItemVisible(R.id.sub_menu_share, true);
            modelProvider.setMenuItems(null);
        }
        this.shouldInterceptGoBack = shouldInterceptGoBack;
    }

    @Override
    public void doShare(JsCallback webViewCallback, JsShareModel shareData) {
        // The callback and share data go to the provider first, so whichever path below runs
        // shares the page's own content and reports back through that callback.
        modelProvider.setWebViewCallbackMsg(webViewCallback);
        modelProvider.updateData(shareData);

        // An empty type opens the channel picker, and a known type shares straight to one channel.
        // Any other type does nothing and sends no answer from here.
        if (TextUtils.isEmpty(shareData.type)) {
            shareHelper.setShareDataProvider(modelProvider);
            shareHelper.shareWithDialog();
        } else {
            String type = shareData.type;
            if ("clMessage".equals(type)) {
                shareHelper.share(EnumShareChannel.TYPE_CHEYOU);
            } else if ("wxMessage".equals(type)) {
                shareHelper.share(EnumShareChannel.TYPE_WEIXIN);
            } else if ("wxTimeline".equals(type)) {
                shareHelper.share(EnumShareChannel.TYPE_WEIXIN_CIRCLE);
            } else if ("qq".equals(type)) {
                shareHelper.share(EnumShareChannel.TYPE_QQ);
            } else if ("sina".equals(type)) {
                shareHelper.share(EnumShareChannel.TYPE_SINA);
            } else if ("sms".equals(type)) {
                shareHelper.share(EnumShareChannel.TYPE_SMS);
            }
        }
    }

    @Override
    public void openInnerBrowser(String url, JsCallback webViewCallbackMsg) {
        // The inject-JS URL is forwarded so the new page gets the same script. The page is told
        // result 1 as soon as the activity is launched, not when it closes.
        Intent intent = new Intent(mContext, CommonBrowserActivity.class);
        intent.putExtra(CommonBrowserFragment.EXTRA_URL, url);
        if (!TextUtils.isEmpty(injectJsUrl)) {
            intent.putExtra(CommonBrowserFragment.EXTRA_INJECT_JS, injectJsUrl);
        }
        CommonBrowserActivity.enter(mContext, intent);
        webViewCallbackMsg.setResult(1);
        webViewCallback(webViewCallbackMsg);
    }

    @Override
    public void openWithWechatBrowser(String url, JsCallback webViewCallbackMsg) {
        // The callback is stored before the request is sent. When WeChat is installed, this method
        // sends no answer itself.
        this.openWechatCallbackMsg = webViewCallbackMsg;
        // The app id comes from string resources. isWXAppInstalled decides between opening the URL
        // in WeChat and replying result 2 with a not-installed message.
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, mContext.getString(R.string.wechat_app_id));
        boolean wxAppInstalled = api.isWXAppInstalled();
        if (wxAppInstalled) {
            OpenWebview.Req openWebviewReq = new OpenWebview.Req();
            openWebviewReq.url = url;
            api.sendReq(openWebviewReq);
        } else {
            webViewCallbackMsg.setResult(2);
            webViewCallbackMsg.setMessage("微信未安装");
            webViewCallback(webViewCallbackMsg);
        }
    }

    @Override
    public void chooseImage(int sourceType, final JsCallback webViewCallbackMsg) {
        // Resetting the certificate flag and recording the photo type makes onPhotoCompleted
        // upload the result, and makes uploadImage answer chooseImageMsg rather than
        // takeCertificateMsg.
        isCertificate = false;
        chooseImageMsg = webViewCallbackMsg;
        getPhotoType = GET_PHOTO_TYPE_CHOOSE_IMAGE;

        // sourceType 0 shows an album/camera sheet, 1 opens the camera, and 2 opens the gallery
        // with crop, compress and maxSize(200); any other value starts nothing. Every path needs
        // the fragment to be a PhotoFragment, whose result comes back through onPhotoCompleted,
        // onPhotoFailed or onPhotoCanceled.
        if (sourceType == 0) { //点击事件弹出接口
            ArrayList<ActionItem> actionItem = new ArrayList<>();
            ActionItem albumActionItem = new ActionItem();
            albumActionItem.setTitle("相册");
            ActionItem photographActionItem = new ActionItem();
            photographActionItem.setTitle("拍照");
            actionItem.add(albumActionItem);
            actionItem.add(photographActionItem);
            final ActionSheetDialog dialog = new ActionSheetDialog(mContext, "选择图片", R.color.common_desc, actionItem);
            dialog.setOnItemClickListener(new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Position 0 is the album entry and 1 is the camera entry, matching the order
                    // the items were added. The album pick here is neither cropped nor compressed,
                    // unlike the camera pick.
                    switch (position) {
                        case 0:
                            if (mFragment instanceof PhotoFragment) {
                                mFragment.getTakePhoto()
                                        .openGallery()
                                        .limit(1)
                                        .start();
                            }
                            break;
                        case 1:
                            if (mFragment instanceof PhotoFragment) {
                                mFragment.getTakePhoto()
                                        .openCamera()
                                        .limit(1)
                                        .crop()
                                        .compress()
                                        .start();
                            }
                            break;
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (sourceType == 1) {
            if (mFragment instanceof PhotoFragment) {
                mFragment.getTakePhoto().openCamera().limit(1).crop()
                        .compress().start();
            }
        } else if (sourceType == 2) {
            if (mFragment instanceof PhotoFragment) {
                mFragment.getTakePhoto().openGallery().limit(1).crop()
                        .compress().maxSize(200).start();
            }
        }
    }

    @Override
    public void hadBoundPhone(JsCallback webViewCallbackMsg) {

    }

    @Override
    public void bindPhone(JsCallback webViewCallbackMsg) {

    }

    @Override
    public void bindWeixin(JsCallback webViewCallbackMsg) {

    }

    @Override
    public void login(String params, JsCallback webViewCallbackMsg) {

    }

    @Override
    public void getLocation(JsCallback webViewCallback) {
        // Reads the location cached in LocationPrefs rather than asking for a new fix. A missing
        // latitude is taken to mean no cached location, and the page gets result -1 with no
        // fields.
        SharedPreferences sp = LocationPrefs.getPreferences(mContext);
        String lat = sp.getString("pre_location_lat", null);
        if (TextUtils.isEmpty(lat)) {
            webViewCallback.setResult(-1);
            webViewCallback(webViewCallback);
            return;
        }

        // Each of the remaining fields may still be null; they are passed to the page as they are.
        String lng = sp.getString("pre_location_lng", null);
        String country = sp.getString("pre_location_country", null);
        String province = sp.getString("pre_location_province", null);
        String city = sp.getString("pre_location_city", null);
        String district = sp.getString("pre_location_district", null);
        String address = sp.getString("pre_location_address", null);

        String gdAdCode = sp.getString("pre_location_adcode", null);
        String gaodCityCode = sp.getString("pre_location_city_code", null);

        webViewCallback.putString("gcjLat", lat);
        webViewCallback.putString("gcjLng", lng);
        webViewCallback.putString("gaodCityCode", gaodCityCode);
        webViewCallback.putString("gdAdCode", gdAdCode);

        webViewCallback.putString("country", country);
        webViewCallback.putString("province", province);
        webViewCallback.putString("city", city);
        webViewCallback.putString("district", district);
        webViewCallback.putString("address", address);

        webViewCallback.setResult(1);
        webViewCallback(webViewCallback);
    }

    @Override
    public void onScanCarNo(String isUpload, JsCallback webViewCallbackMsg) {

    }

    @Override
    public void facePlusPlusBank(String extraData, String params, JsCallback webViewCallbackMsg) {

    }

    @Override
    public void facePlusPlusIdCard(String extraData, String params, JsCallback webViewCallbackMsg) {

    }

    @Override
    public void facePlusPlusLive(String extraData, String name, String idCardNo, String image, JsCallback webViewCallbackMsg) {

    }

    @Override
    public void closeWebView(JsCallback webViewCallbackMsg) {
        // The activity is finished first, and the page is still answered, because webViewCallback
        // only needs the browser reference, which is still held.
        if (mFragment.getActivity() != null) {
            mFragment.getActivity().finish();
        }
        webViewCallback(webViewCallbackMsg);
    }

    @Override
    public void handleTitleBar(boolean isShow, JsCallback webViewCallbackMsg) {
        // Hiding the title bar turns on an immersive status bar, and showing it turns immersion
        // off.
        clToolbar.setVisibility(isShow ? View.VISIBLE : View.GONE);

        StatusBarUtils.setStatusBarImmersive(mFragment.getActivity(), !isShow);

        webViewCallback(webViewCallbackMsg);
    }

    @Override
    public void pullToRefresh(boolean isOpen, final JsCallback webViewCallbackMsg) {

        // Turning refresh on starts the animation and schedules a 20-second timeout (20,000 ms)
        // that stops it and answers the page with -1. Turning it off cancels that pending timeout
        // and stops the animation; the off call sends no answer.
        if (isOpen) {
            ptrFrame.autoRefresh();
            mHandler.postDelayed(pullRefreshTimeout = new Runnable() {
                @Override
                public void run() {
                    ptrFrame.refreshComplete();

                    webViewCallbackMsg.setResult(-1);
                    webViewCallback(webViewCallbackMsg);
                }
            }, TimeUnit.SECONDS.toMillis(20));
        } else {
            mHandler.removeCallbacks(pullRefreshTimeout);
            ptrFrame.refreshComplete();
        }
    }

    @Override
    public void analytics(String domain, String item) {
        // Forwards the page's domain and item to UmengEvent unchanged.
        UmengEvent.onEvent(mContext, domain, item);
    }

    @Override
    public void takeCertificatePicture(int width, int height, JsCallback webViewCallbackMsg) {

    }

    @Override
    public void uiSetTitle(String title) {
        // The title is kept in a field as well as shown, so the latest page title stays available
        // to this object.
        this.title = title;
        clToolbar.setMiddleTitle(title);
    }

    @Override
    public void uiSetTitleBarMenu(String name, String icon, final String clickFunc, final JsCallback webViewCallbackMsg) {
        // Clearing the menu and removing the previous custom image view first makes each call
        // replace the earlier button rather than add to it.
        clToolbar.getMenu().clear();

        View view = clToolbar.findViewById(R.id.navigation_custom_img_menu);
        if (view != null) {
            clToolbar.removeView(view);
        }

        // A text name takes precedence. The image button is built only when name is empty and icon
        // is set, so at most one custom button exists after each call.
        if (!TextUtils.isEmpty(name)) {
            MenuItem item = clToolbar.getMenu().add(0, 0, 0, name);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (!TextUtils.isEmpty(clickFunc)) {
                        // clickFunc names a page function that is called with no arguments; for
                        // "onShare" the page runs "onShare();".
                        CLWebView.evaluateJs(browser, clickFunc + "();");
                    }
                    // The callback is optional here. When present, it is answered with result 1 on
                    // every click, so the page may receive it more than once.
                    if (webViewCallbackMsg != null) {
                        webViewCallbackMsg.setResult(1);
                        webViewCallback(webViewCallbackMsg);
                    }
                    return true;
                }
            });
        }

        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(icon)) {
            ImageView buttonImage = new ImageView(mContext);
            // The fixed id lets the next call find and remove this view.
            buttonImage.setId(R.id.navigation_custom_img_menu);
            // The button is a 32dp square, pinned right and vertically centred, with an 8dp right
            // margin; DensityUtils converts dp to pixels.
            int size = DensityUtils.dp2px(32);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
            layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            layoutParams.rightMargin = DensityUtils.dp2px(8);
            buttonImage.setLayoutParams(layoutParams);
            clToolbar.addView(buttonImage);

            ImageLoader.displayImage(mContext, new ImageConfig.Builder().url(icon).into(buttonImage)
                    .placeholder(DisplayImageOptionsUtil.PLACE_HOLDER).build());
            buttonImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(clickFunc)) {
                        CLWebView.evaluateJs(browser, clickFunc + "();");
                    }
                    if (webViewCallbackMsg != null) {
                        webViewCallbackMsg.setResult(1);
                        webViewCallback(webViewCallbackMsg);
                    }
                }
            });
        }
    }

    @Override
    public void addCalendar(String identifier, String title, String subtitle, String url, String startDate, String endDate,
            final Boolean repeat, final JsCallback webViewCallbackMsg) {
        // The message is set to ok up front, so every answer carries it; the outcome is in the
        // code key.
        webViewCallbackMsg.setMessage("ok");
        // Both calendar permissions are requested together. The result arrives asynchronously in
        // one of the callback methods below.
        final String[] perms = new String[] {
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR,
        };
        PermissionHelper.requestPermissions(mContext, perms, new PermissionCallback() {
            @Override
            public void onGranted(List<PermissionResult> granted) {
                boolean result = false;
                // Any exception from the calendar helper leaves result false, so the page gets
                // code -1 and a failure toast instead of a crash.
                try {
                    result = H5CalendarUtils.INSTANCE.checkAddCalendar(mContext, identifier, title
                            , subtitle, url, startDate, endDate, repeat);
                } catch (Exception ignored) {
                }
                webViewCallbackMsg.putInt("code", result ? 1 : -1);
                String toast = result ? "添加提醒成功" : "添加提醒失败";
                Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
                webViewCallback(webViewCallbackMsg);
            }

            @Override
            public void onDenied(List<PermissionResult> denied) {
                webViewCallbackMsg.putInt("code", -1);
                // Plain denial and permanent denial both answer -1. Only the toasts differ: the
                // second one points the user to the permission settings.
                Toast.makeText(mContext, "添加日历提醒失败，请重试", Toast.LENGTH_SHORT).show();
                webViewCallback(webViewCallbackMsg);
            }

            @Override
            public void onDeniedForever(List<PermissionResult> denied) {
                webViewCallbackMsg.putInt("code", -1);
                Toast.makeText(mContext, "添加日历提醒失败，请至权限管理中，打开日历权限后重试", Toast.LENGTH_SHORT).show();
                webViewCallback(webViewCallbackMsg);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void containCalendar(String identifier, final JsCallback webViewCallbackMsg) {
        String[] perms = new String[] {
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR,
        };
        PermissionHelper.requestPermissions(mContext, perms, new PermissionCallback() {
            @Override
            public void onGranted(List<PermissionResult> granted) {
                // On grant the answer uses the contain key, with 1 or 0. On denial it uses code -1
                // instead, so the page has to check both keys.
                final boolean result = H5CalendarUtils.INSTANCE.containCalendar(mContext, identifier);
                webViewCallbackMsg.setMessage("ok");
                webViewCallbackMsg.putInt("contain", result ? 1 : 0);
                webViewCallback(webViewCallbackMsg);
            }

            @Override
            public void onDenied(List<PermissionResult> denied) {
                webViewCallbackMsg.putInt("code", -1);
                webViewCallback(webViewCallbackMsg);
            }

            @Override
            public void onDeniedForever(List<PermissionResult> denied) {
                webViewCallbackMsg.putInt("code", -1);
                webViewCallback(webViewCallbackMsg);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void removeCalendar(String identifier, final JsCallback webViewCallbackMsg) {
        String[] perms = new String[] {
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR,
        };
        PermissionHelper.requestPermissions(mContext, perms, new PermissionCallback() {
            @Override
            public void onGranted(List<PermissionResult> granted) {
                // Answers code 1 or -1 and shows a toast with the outcome. Denial answers -1
                // without a toast.
                boolean result = H5CalendarUtils.INSTANCE.removeCalendarEvent(mContext, identifier);
                webViewCallbackMsg.setMessage("ok");
                webViewCallbackMsg.putInt("code", result ? 1 : -1);
                String toast = result ? "删除成功" : "删除失败";
                Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
                webViewCallback(webViewCallbackMsg);
            }

            @Override
            public void onDenied(List<PermissionResult> denied) {
                webViewCallbackMsg.putInt("code", -1);
                webViewCallback(webViewCallbackMsg);
            }

            @Override
            public void onDeniedForever(List<PermissionResult> denied) {
                webViewCallbackMsg.putInt("code", -1);
                webViewCallback(webViewCallbackMsg);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void changeStatusBar(String type, final JsCallback webViewCallbackMsg) {
        Activity activity = mFragment.getActivity();
        if (activity != null) {
            // type is a string code: "1" hides the status bar, "2" shows it, and "3" and "4" turn
            // status-bar light mode off and on. Each known type answers code 1; an unknown type or
            // a detached fragment answers -1 with a message.
            if (TextUtils.equals(type, "1")) {
                // setSystemUiVisibility replaces all UI flags with the one given, so a later type
                // "2" clears the fullscreen flag set by type "1".
                activity.getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                webViewCallbackMsg.setMessage("ok");
                webViewCallbackMsg.putInt("code", 1);
            } else if (TextUtils.equals(type, "2")) {
                activity.getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                webViewCallbackMsg.setMessage("ok");
                webViewCallbackMsg.putInt("code", 1);
            } else if (TextUtils.equals(type, "3")) {
                StatusBarUtils.setStatusBarLightMode(activity, false);
                webViewCallbackMsg.setMessage("ok");
                webViewCallbackMsg.putInt("code", 1);
            } else if (TextUtils.equals(type, "4")) {
                StatusBarUtils.setStatusBarLightMode(activity, true);
                webViewCallbackMsg.setMessage("ok");
                webViewCallbackMsg.putInt("code", 1);
            } else {
                webViewCallbackMsg.setMessage("无法识别的类型");
                webViewCallbackMsg.putInt("code", -1);
            }
        } else {
            webViewCallbackMsg.setMessage("页面已关闭");
            webViewCallbackMsg.putInt("code", -1);
        }
        webViewCallback(webViewCallbackMsg);
    }

    @Override
    public void getStatusBarHeight(final JsCallback webViewCallbackMsg) {
        // On Android P and later with a display cutout, the answer is the larger of the status bar
        // height and the cutout's safe top inset; for example, 72 and 96 give 96. Without a
        // cutout, the status bar height is returned as is.
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(mContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && mFragment.getActivity() != null
                && mFragment.getActivity().getWindow() != null
                && mFragment.getActivity().getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null) {
            //处理刘海屏
            DisplayCutout displayCutout = mFragment.getActivity().getWindow().getDecorView()
                    .getRootWindowInsets().getDisplayCutout();
            statusBarHeight = Math.max(statusBarHeight, displayCutout.getSafeInsetTop());
        }

        webViewCallbackMsg.putInt("height", statusBarHeight);
        webViewCallback(webViewCallbackMsg);
    }

    @Override
    public void choseAddressBookPeople(JsCallback webViewCallback) {

    }

    @Override
    public void uiSelectCarType(JsCallback webViewCallback) {

    }

    @Override
    public void openApiGetOpenID(String appID, JsCallback webViewCallback) {

    }

    @Override
    public void passiveLogin(String userId, String token, JsCallback webViewCallback) {

    }

    @Override
    public void uiSelectCarStyle(String brandId, JsCallback webViewCallback) {

    }

    @Override
    public void scanQRCode(JsCallback webViewCallback) {

    }

    @Override
    public void verifyToken(JsCallback webViewCallback) {

    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // A load error replaces the page with the fragment's error layout, which receives the
        // failing URL.
        mFragment.showErrorLayout(failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView webView, android.webkit.SslErrorHandler handler, SslError error) {
        // Every EventListener call below checks for a listener first; without one, the event is
        // dropped.
        if (eventListener != null) {
            eventListener.onReceivedSslError(webView, handler, error);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        if (eventListener != null) {
            eventListener.onPageStarted(webView, url, favicon);
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        if (eventListener != null) {
            eventListener.onReceivedTitle(title);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Returning null tells the WebView to load the resource itself, which is what happens when
        // no listener is set.
        return eventListener != null ? eventListener.shouldInterceptRequest(view, url) : null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return eventListener != null ? eventListener.shouldInterceptRequest(view, request) : null;
    }

    @Override
    public String shouldOverrideUrlLoading(WebView view, String url, boolean directLoad) {
        // Without a listener this returns null and leaves the decision to the bridge.
        return eventListener != null ? eventListener.shouldOverrideUrlLoading(view, url, directLoad) : null;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if (eventListener != null) {
            eventListener.onPageFinished(webView, url);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (eventListener != null) {
            eventListener.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Older single-file chooser. The face-verify SDK gets the first chance at the request; if it
     * takes it, nothing is stored here.
     */
    public void onShowFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        if (WBH5FaceVerifySDK.getInstance().recordVideoForApiBelow21(valueCallback,
                acceptType, mFragment)) {
            return;
        }
        // Stored for onActivityResult or releaseUploadImg to answer.
        mUploadMessage = valueCallback;
        showFileChooseDialog(false, false);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView,
            ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true tells the WebView the app owns filePathCallback. It is answered later, in
        // onActivityResult with URIs or in releaseUploadImg with null.
        if (WBH5FaceVerifySDK.getInstance().recordVideoForApi21(webView, filePathCallback, mFragment,
                fileChooserParams)) {
            return true;
        }
        mUploadMessage_android5 = filePathCallback;
        // Multiple selection is offered only when the page's input asks for it.
        if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
            showFileChooseDialog(true, true);
        } else {
            showFileChooseDialog(true, false);
        }
        return true;
    }

    protected void doReceive(Intent intent) {
        // Only the bind-phone broadcast is handled, and only while a bind request is waiting. The
        // page receives result 1 and the phone number now stored in UserInfoPrefs.
        if ("receiver_bind_phone_success".equals(intent.getAction()) && bindPhoneMsg != null) {
            String phone = UserInfoPrefs.getPhone(mContext);
            bindPhoneMsg.setResult(1);
            bindPhoneMsg.putString("phone", phone);
            webViewCallback(bindPhoneMsg);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than RESULT_OK answers the pending file-chooser callbacks with null.
        // Other pending callbacks are left as they are.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                // No callback or no data means nothing usable was picked, so the waiting callback
                // is released with null.
                if (null == mUploadMessage || intent == null || intent.getData() == null) {
                    releaseUploadImg();
                    return;
                }
                mUploadMessage.onReceiveValue(intent.getData());
                mUploadMessage = null;
            } else if (requestCode == FILECHOOSER_RESULTCODE_ANDROID5) {


                if (null == mUploadMessage_android5 || intent == null) {
                    releaseUploadImg();
                    return;
                }
                // Multiple picks arrive in ClipData and a single pick in getData; both become a
                // Uri array, and an empty selection answers null. Example: three picked images
                // give a ClipData of three items and a three-element array.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Uri[] results = null;
                    ClipData clipData;
                    if ((clipData = intent.getClipData()) != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }

                        if (results.length > 0) {
                            mUploadMessage_android5.onReceiveValue(results);
                        } else {
                            mUploadMessage_android5.onReceiveValue(null);
                        }
                    } else {
                        Uri singleFile = intent.getData();
                        if (singleFile != null) {
                            results = new Uri[] { singleFile };
                            mUploadMessage_android5.onReceiveValue(results);
                        } else {
                            mUploadMessage_android5.onReceiveValue(null);
                        }
                    }

                }
                mUploadMessage_android5 = null;
            } else if (requestCode == CAMERA_RESULTCODE) {
                // The CAMERA branches rely on photoFile set in launchCamera, where the camera app
                // wrote the shot. The page receives a compressed temp copy of it.
                if (null == mUploadMessage) {
                    return;
                }
                Uri result = null;
                // The file must exist as a regular file. A cancelled or failed shot leaves none,
                // and the page then gets null.
                if (photoFile != null && photoFile.exists() && photoFile.isFile()) {
                    //压缩图片后回传
                    File zoomImgFile = BitmapUtils.zoomImgToTmpFile(mContext, photoFile);
                    result = Uri.fromFile(zoomImgFile);
                    mUploadMessage.onReceiveValue(result);
                } else {
                    mUploadMessage.onReceiveValue(null);
                }

                // Both fields are cleared so a stale file cannot answer a later request.
                photoFile = null;
                mUploadMessage = null;
            } else if (requestCode == CAMERA_RESULTCODE_ANDROID5) {
                if (mUploadMessage_android5 == null) {
                    return;
                }
                if (photoFile != null && photoFile.exists() && photoFile.isFile()) {
                    //压缩图片后回传
                    File zoomImgFile = BitmapUtils.zoomImgToTmpFile(mContext, photoFile);
                    Uri result = Uri.fromFile(zoomImgFile);
                    if (result != null) {
                        mUploadMessage_android5.onReceiveValue(new Uri[] { result });
                    } else {
                        mUploadMessage_android5.onReceiveValue(null);
                    }
                } else {
                    mUploadMessage_android5.onReceiveValue(null);
                }
                photoFile = null;
                mUploadMessage_android5 = null;
            } else if (requestCode == SCAN_CAR_NO) {
                // The scanner returns the number under scan_no. transId is added only when
                // isCarImgUpload is set and the id is non-empty.
                String carNo = intent.getStringExtra("scan_no");
                String transId = intent.getStringExtra("trans_id");
                if (isCarImgUpload && StringUtils.isNotEmpty(transId)) {
                    mScanCarNoMsg.putString("transId", transId);
                }
                mScanCarNoMsg.putString("carNo", carNo);
                mScanCarNoMsg.setResult(1);
                webViewCallback(mScanCarNoMsg);
            } else if (requestCode == SCAN_CAR_QR) {

                // A null code sends no answer.
                String qrCode = intent.getStringExtra("scan_no");
                if (qrCode != null) {
                    scanQrMsg.setResult(1);
                    scanQrMsg.putString("value", qrCode);
                    webViewCallback(scanQrMsg);
                }
            } else if (requestCode == VERIFY_BANK_CARD) {
                // The verification screens return a code extra; -1 is used when it is absent.
                int code = intent.getIntExtra("code", -1);
                bankCardMsg.putInt("code", code);
                webViewCallback(bankCardMsg);
            } else if (requestCode == VERIFY_IDENTITY_CARD) {
                int code = intent.getIntExtra("code", -1);
                identityCardMsg.putInt("code", code);
                webViewCallback(identityCardMsg);
            } else if (requestCode == VERIFY_LIVE) {
                int code = intent.getIntExtra("code", -1);
                liveMsg.putInt("code", code);
                webViewCallback(liveMsg);
            } else if (requestCode == REQ_CODE_SELECTCONTACTMSG) {
                // Name and phone are passed on as returned and may be null.
                selectContactMsg.putString("name", intent.getStringExtra("name"));
                selectContactMsg.putString("phone", intent.getStringExtra("phone"));
                webViewCallback(selectContactMsg);
            }

        } else {
            releaseUploadImg();
        }
    }

    /**
     * Closes the loading dialog and cancels any open-API calls still in flight.
     */
    protected void onDestroy() {
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        if (openApiAuthCall != null) {
            openApiAuthCall.cancel();
        }
        if (openApiTokenCall != null) {
            openApiTokenCall.cancel();
        }
        if (openApiOpenUidCall != null) {
            openApiOpenUidCall.cancel();
        }
    }

    private void webViewCallback(final JsCallback ipcCallbackMsg) {
        // Central reply path for every bridge method; a null browser or callback is ignored. Off
        // the main thread the call is posted to mHandler, because a WebView must be used on its UI
        // thread; on the main thread the reply goes out at once.
        if (browser == null || ipcCallbackMsg == null) return;
        if (Looper.getMainLooper() == Looper.myLooper()) {
            browser.invokeCallback(ipcCallbackMsg);
        } else {
            mHandler.post(() -> browser.invokeCallback(ipcCallbackMsg));
        }
    }

    /**
     * 登录成功后的回调
     */
    private void logginSuccessCallBack(JsCallback webViewCallbackMsg) {
        // Returns early while the fragment is finishing, so nothing is sent to a closing page.
        if (LifecycleUtils.isFinishing(mFragment)) {
            return;
        }

        String token = UserInfoPrefs.getAccessToken(mContext);
        String uid = UserInfoPrefs.getUserId(mContext);

        // The browser gets the new uid and token before the page is answered.
        if (this.browser != null) {
            this.browser.setUserInfo(uid, token);
        }

        // 登录成功，回传参数给网页的回调函数，自定义内容
        webViewCallbackMsg.setResult(1);
        // A uid of "-1" or null is sent as an empty string; token, nickname and avatar are sent as
        // stored.
        webViewCallbackMsg.putString("uid", TextUtils.equals(uid, "-1") || uid == null ? "" : uid);
        webViewCallbackMsg.putString("token", token);
        webViewCallbackMsg.putString("nickname", UserInfoPrefs.getNickName(mContext));
        webViewCallbackMsg.putString("avatar", UserInfoPrefs.getAvatar(mContext));
        webViewCallback(webViewCallbackMsg);
    }

    private void uploadImage(String imagePath) {
        // The image is compressed into a temp file and sent as multipart form data. The spinner
        // stays up until the response or the failure arrives.
        tipDialog.showLoading("提交中...");

        File imageFile = new File(imagePath);
        File file = BitmapUtils.zoomImgToTmpFile(mContext, imageFile);
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);
        CLData.create(ApiUpLoadImg.class).upload3(1, requestFile).enqueue(new Callback<JsonGlobalResult<ImageUploadResultModel>>() {
            @Override
            public void onResponse(Call<JsonGlobalResult<ImageUploadResultModel>> call, Response<JsonGlobalResult<ImageUploadResultModel>> response) {
                tipDialog.dismiss();
                final JsonGlobalResult<ImageUploadResultModel> json = response.body();
                // A missing body, a non-zero code or missing data counts as failure and reuses
                // onFailure with a null throwable.
                if (json == null || json.getCode() != 0 || null == json.getData()) {
                    onFailure(call, null);
                    return;
                }
                // 拼装成URL
                String url = "https://picture.example/" + json.getData().getTemp();
                // isCertificate picks which waiting callback receives the URL; chooseImage sets it
                // to false.
                if (isCertificate) {
                    takeCertificateMsg.setResult(1);
                    takeCertificateMsg.putString("url", url);
                    webViewCallback(takeCertificateMsg);
                } else {
                    chooseImageMsg.setResult(1);
                    chooseImageMsg.putString("url", url);
                    webViewCallback(chooseImageMsg);
                }
            }

            @Override
            public void onFailure(Call<JsonGlobalResult<ImageUploadResultModel>> call, Throwable t) {
                tipDialog.dismiss();
                // The same choice as in onResponse picks the callback, and the page receives
                // result -1.
                JsCallback failed = isCertificate ? takeCertificateMsg : chooseImageMsg;
                failed.setResult(-1);
                webViewCallback(failed);
            }
        });
    }

    /**
     * isShotAndroid5 picks the request codes that answer the Uri[] callback, and allowMultiple
     * adds EXTRA_ALLOW_MULTIPLE to the album intent.
     */
    private void showFileChooseDialog(boolean isShotAndroid5, boolean allowMultiple) {
        ArrayList<ActionItem> actionItem = new ArrayList<>();
        final ActionItem albumActionItem = new ActionItem();
        albumActionItem.setTitle("相册");
        final ActionItem photographActionItem = new ActionItem();
        photographActionItem.setTitle("拍照");
        actionItem.add(albumActionItem);
        actionItem.add(photographActionItem);

        // Reset before the sheet is shown, so dismissing it without choosing releases the pending
        // callback.
        isGettingImage = false;
        final ActionSheetDialog dialog = new ActionSheetDialog(mContext, "上传图片", R.color.common_desc, actionItem);

        ActionSheetDialog.OnItemClickListener onItemClickLister = new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A leftover file from an earlier shot must not answer this request.
                photoFile = null;
                switch (position) {
                    case 0:
                        // Set before dialog.dismiss() below triggers the dismiss listener, which
                        // would otherwise release the callback just handed to the gallery.
                        isGettingImage = true;
                        int requestCode = FILECHOOSER_RESULTCODE;
                        if (isShotAndroid5) {
                            requestCode = FILECHOOSER_RESULTCODE_ANDROID5;
                        }
                        Intent intentImg = new Intent(Intent.ACTION_GET_CONTENT);
                        intentImg.addCategory(Intent.CATEGORY_OPENABLE);
                        intentImg.setType("image/*");
                        if (allowMultiple && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            intentImg.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        }

                        // The request code tells onActivityResult which of the two chooser
                        // callbacks to answer.
                        mFragment.startActivityForResult(Intent.createChooser(intentImg, "文件选择"), requestCode);
                        break;
                    case 1:
                        isGettingImage = true;
                        // The camera opens only after the CAMERA permission result; launchCamera
                        // handles both grant and denial.
                        PermissionUtils.applySimplePermission(mContext, Manifest.permission.CAMERA, "相机权限",
                                granted -> launchCamera(isShotAndroid5, granted));
                        break;
                }
                dialog.dismiss();
            }

            private void launchCamera(boolean isShotAndroid5, boolean granted) {
                if (granted) {
                    // Needs available storage and a temp jpg. If either is missing, the callback
                    // is released and the user is told no storage device was found.
                    boolean isEquipExist = StorageUtils.isStorageAvailable(true);
                    File cacheFile = LocalCacheDataManager.cearteTempFile(mContext, "jpg");
                    if (isEquipExist && cacheFile != null) {
                        photoFile = cacheFile;
                        int requestCode = CAMERA_RESULTCODE;
                        if (isShotAndroid5) {
                            requestCode = CAMERA_RESULTCODE_ANDROID5;
                        }
                        Intent intenCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // EXTRA_OUTPUT makes the camera app write the full image to that URI
                        // instead of returning a thumbnail, which is why onActivityResult reads
                        // photoFile rather than the intent.
                        intenCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileUriCompat.Companion.getUriForFile(
                                mFragment.requireContext(), cacheFile));
                        mFragment.startActivityForResult(intenCamera, requestCode);
                    } else {
                        releaseUploadImg();
                        TipsToast.show(mContext,
                                "对不起没有找到存储设备");
                    }
                } else {
                    // Camera permission was refused, so the waiting callback gets null.
                    releaseUploadImg();
                }
            }
        };

        //处理拍照时，点击空白区域
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal follows both an item click and a tap outside the sheet. Only the
                // latter, with isGettingImage still false, releases the callback.
                if (!isGettingImage) {
                    releaseUploadImg();
                }
            }
        });

        dialog.setOnItemClickListener(onItemClickLister);
        dialog.show();
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        // Web capture requests are mapped to Android permissions: video to CAMERA and audio to
        // RECORD_AUDIO, while other resource types add nothing. Below Android M the request is
        // neither granted nor denied here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            final String[] permissions = request.getResources();
            List<String> permissionCollection = new ArrayList<>();
            for (String eachPermission : permissions) {
                if (eachPermission.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                    permissionCollection.add(Manifest.permission.CAMERA);
                } else if (eachPermission.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                    permissionCollection.add(Manifest.permission.RECORD_AUDIO);
                }

            }

            // When at least one resource needs a runtime permission, the request is answered after
            // the user decides, and a grant passes on the page's full original resource list. When
            // none map, everything requested is granted at once.
            if (permissionCollection.size() > 0) {
                String[] perms = new String[permissionCollection.size()];
                permissionCollection.toArray(perms);
                PermissionHelper.requestPermissions(mContext, perms, new PermissionCallback() {

                    @Override
                    public void onGranted(List<PermissionResult> granted) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            request.grant(permissions);
                        }
                    }

                    @Override
                    public void onDenied(List<PermissionResult> denied) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            request.deny();
                        }
                    }

                    @Override
                    public void onDeniedForever(List<PermissionResult> denied) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            request.deny();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            } else {
                request.grant(request.getResources());
            }
        }
    }

    @Override
    public void openApiCloseWebView(@NonNull JsCallback webViewCallback) {
        // Same as closeWebView: finish the activity, then answer.
        if (mFragment.getActivity() != null) {
            mFragment.getActivity().finish();
        }
        webViewCallback(webViewCallback);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
        // Origins accepted by WebViewHelper.isBranonexHost get location access without a prompt.
        // Other origins are asked each time, because retain is false, and cancelling the dialog
        // counts as refusal.
        if (WebViewHelper.isBranonexHost(origin)) {
            callback.invoke(origin, true, false);
            return;
        }
        new AlertDialog.Builder(mContext)
                .setMessage(origin + " 请求获取您的位置信息")
                .setPositiveButton("允许", (dialog, which) -> callback.invoke(origin, true, false))
                .setNegativeButton("拒绝", (dialog, which) -> callback.invoke(origin, false, false))
                .setOnCancelListener(dialog -> callback.invoke(origin, false, false))
                .show();
    }

    @Override
    public void openApiPostCheckUrl(String url, String content, final JsCallback callback) {
        // A null body becomes an empty string. Only URLs accepted by isBranonexHost are posted;
        // any other URL gets no answer.
        if (content == null) {
            content = "";
        }
        if (WebViewHelper.isBranonexHost(url)) {
            RequestBody body = RequestBody.create(MediaType.parse("text/html; charset=utf-8"),
                    content);
            CLData.create(ApiDynamic.class).openApiPostCheckUrl(url, body).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Retrofit calls onResponse for any HTTP status, so every response answers 1;
                    // only a transport failure answers -1.
                    callback.setResult(1);
                    webViewCallback(callback);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    callback.setResult(-1);
                    webViewCallback(callback);
                }
            });

        }
    }

    @Override
    public void openApiEncourageVideoCheck(@NonNull String adId, @NonNull JsCallback callback) {
        // The ad methods hand the callback to adHelper, which answers the page. The constructor
        // allows adHelper to be null, so these methods need it to have been supplied.
        adHelper.checkEncourageVideoAds(callback);
    }

    @Override
    public void openApiEncourageVideoPlay(@NonNull String adId, @NonNull JsCallback callback) {
        adHelper.playEncourageVideoAd(callback);
    }

    @Override
    public void openApiBannerAdCheck(@NonNull String adId, @NonNull JsCallback callback) {
        adHelper.checkBannerAd(adId, callback);
    }

    @Override
    public void openApiLogin(JsCallback callback) {

    }

    @Override
    public void openApiIsLogin(JsCallback callback) {

    }

    @Override
    public void openApiGetToken(Uri uri) {
        // Runs only when the user is logged in: the user info is pushed to the browser, then the
        // URI is loaded. Otherwise nothing happens.
        if (UserInfoPrefs.isLoggedIn(mContext)) {
            LogUtils.d("openApiGetToken: login");
            browser.setUserInfo(UserInfoPrefs.getUserId(mContext), UserInfoPrefs.getAccessToken(mContext));
            browser.loadUrl(uri.toString());
        }
    }

    @Override
    public void openApiAuthorize(String scope, JsCallback callback) {

    }

    @Override
    public void showGamePlayResult(String id, String rewardContent, String rewardTitle, String rewardDescription, JsCallback result) {

    }

    @Override
    public void showCarGuardianDialogWithAd(@Nullable String outerCode, @Nullable String gdCode,
            String carNo, String idCard, String gdtId, JsCallback result) {

    }

    @Override
    public void openApiBannerAdShow(@NonNull String adId, @NonNull JsCallback callback) {

    }

    @Override
    public void openApiBannerAdHide(@NonNull JsCallback callback) {

    }

    @Override
    public void showCustomGuardianDialogWithAd(@Nullable String gdCode, JsCallback clickResult,
            JsCallback cancelResult) {

    }

    @Override
    public void facePlusPlusLicense(JsCallback callback) {

    }

    @Override
    public void openApiDownloadAdInstallApp(@Nullable String plan, @Nullable String apk, JsCallback result,
            JsCallback ignored) {

    }

    @Override
    public void uploadAddressBook(JsCallback callback) {

    }

    @Override
    public void uploadDataCallRecords(JsCallback callback) {
        // Always answers result 1 with the string code "-1".
        callback.setResult(1);
        callback.putString("code", "-1");
        webViewCallback(callback);
    }

    @Override
    public void kjzBindWeixin(JsCallback callback) {

    }

    @Override
    public void kjzGetQuestion(String id, String type, String content, String extra, JsCallback callback) {

    }

    @Override
    public void uploadDataDeviceInfo(JsCallback callback) {

    }

    @Override
    public void unhandledAction(Uri uri) {
        // Actions the bridge does not recognise are passed on to the listener, if there is one.
        if (eventListener != null) {
            eventListener.unhandledAction(uri);
        }
    }

    private void releaseUploadImg() {
        // Answers whichever file-chooser callback is pending with null and clears it, then resets
        // isGettingImage. With nothing pending, only the flag is reset.
        if (mUploadMessage_android5 != null) {
            mUploadMessage_android5.onReceiveValue(null);
            mUploadMessage_android5 = null;
        }
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }

        isGettingImage = false;
    }

    void onPhotoCompleted(@NonNull List<String> paths) {
        // Only the first path is uploaded, so paths must hold at least one entry.
        if (getPhotoType == GET_PHOTO_TYPE_CHOOSE_IMAGE || getPhotoType == GET_PHOTO_TYPE_CAMERA) {
            uploadImage(paths.get(0));
        }
    }

    void onPhotoFailed(@Nullable Throwable throwable) {
        // A failed photo flow releases the file-chooser callbacks and clears isGettingImage, as a
        // cancelled one does.
        releaseUploadImg();
    }


    void onPhotoCanceled() {
        releaseUploadImg();
    }

    /**
     * Hooks the owning screen implements to observe page lifecycle, progress, title, SSL errors,
     * request interception and URL loading. This class checks for a null listener before every
     * call.
     */
    public interface EventListener {
        void onProgressChanged(WebView webView, int progress);

        void onPageFinished(WebView webView, String url);

        void onPageStarted(WebView webView, String url, Bitmap favicon);

        void onReceivedTitle(String title);

        void onReceivedSslError(WebView webView, final android.webkit.SslErrorHandler handler, final SslError error);

        WebResourceResponse shouldInterceptRequest(WebView view, String url);

        WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);

        String shouldOverrideUrlLoading(WebView view, String url, boolean isDirectLoad);

        void unhandledAction(Uri uri);
    }
}
