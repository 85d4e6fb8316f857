/*
 * A support Fragment that builds its whole view tree in code: an optional toolbar, a web view that
 * can sit inside a pull-to-refresh layout, an error panel, and an optional thin progress bar laid
 * over them. Options go into the arguments Bundle in newInstance and are read back in onCreate.
 * WebViewClient and WebChromeClient callbacks drive the refresh spinner, error panel, title,
 * progress, file chooser and alerts, and links with other schemes are handed to other apps. File
 * picks return through request code 1 and the storage permission through code 2. onDestroy tears
 * down the web view and the JsApi state.
 */
package com.mob.adsdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import d2.jsapi.JsApi;
import d2.util.BitmapUtils;
import d2.util.DisplayUtils;
import d2.util.StringDecoder;
import d2.widget.RefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 显示网页的 Fragment，可选工具栏、进度条和下拉刷新。
 *
 */
public class BrowserFragment extends Fragment {

    public static final List<String> HTTP_SCHEMES = Arrays.asList("http", "https");

    /**
     * A non-web scheme found here is left to default WebView handling instead of being sent to an
     * external app in shouldOverrideUrlLoading.
     */
    public static final List<String> APP_SCHEMES = Arrays.asList(
            "tel:", "mailto:", "geo:0,0?q=",
            "file", "content", "assets", "drawable", "ftp", "ssh", "telnet"
    );

    /**
     * Page that the first loadPage call loads; filled from the arguments in onCreate.
     */
    public String url;

    public boolean showToolbar;
    public boolean showProgress;
    public boolean pullToRefresh;

    public AdWebView webView;
    public RefreshLayout refreshLayout;
    public PageListener listener;
    public ProgressBar progressBar;
    public TextView titleView;
    public TextView errorText;
    public View errorView;

    /**
     * Runtime config URL seen at the last load; loadPage(false) compares the current config URL
     * against it.
     */
    public String lastUrl;

    public static BrowserFragment newInstance(String url) {
        // Defaults: no toolbar, no progress bar, pull-to-refresh on.
        return newInstance(url, false, false, true);
    }

    public static BrowserFragment newInstance(String url, boolean withToolbar, boolean withProgress, boolean pullToRefresh) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        // onCreate reads the values back with the same four decoded keys.
        args.putString(StringDecoder.decode("),2"), url);
        args.putBoolean(StringDecoder.decode("+6/'J5*29"), withToolbar);
        args.putBoolean(StringDecoder.decode("+6/'N,/7,9++"), withProgress);
        args.putBoolean(StringDecoder.decode(",98,9+6Y0=<29"), pullToRefresh);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    /**
     * Passes the picked files to the pending chooser callback and clears it, so each chooser
     * request is answered at most once. A null list reports a cancel. A call with no pending
     * chooser does nothing.
     */
    public void deliverFileResult(List<Uri> res) {
        if (filePathCallback != null) {
            if (res == null) {
                filePathCallback.onReceiveValue(null);
            } else {
                filePathCallback.onReceiveValue(res.toArray(new Uri[0]));
            }
            filePathCallback = null;
        }
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the code openFilePicker starts the chooser with.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<Uri> uris = new ArrayList<>();
                ClipData clipData = data.getClipData();
                // A single pick comes back in getData. With a multiple pick getData can be null
                // and the URIs sit in the ClipData instead, so two images give a list of two. An
                // OK result with neither still delivers an empty list, not null.
                if (data.getData() != null) {
                    uris.add(data.getData());
                } else if (clipData != null) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        uris.add(item.getUri());
                    }
                }
                deliverFileResult(uris);
            } else {
                // A cancelled or empty-data result delivers null, which the WebView takes as a
                // cancelled chooser.
                deliverFileResult(null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments all three flags stay false and url stays null.
        if (bundle != null) {
            url = bundle.getString(StringDecoder.decode("),2"));
            showToolbar = bundle.getBoolean(StringDecoder.decode("+6/'J5*29"), false);
            showProgress = bundle.getBoolean(StringDecoder.decode("+6/'N,/7,9++"), false);
            pullToRefresh = bundle.getBoolean(StringDecoder.decode(",98,9+6Y0=<29"), false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        //最外层的容器是一个LinearLayout
        LinearLayout outer = new LinearLayout(context);
        outer.setBackgroundColor(0xffffffff);
        outer.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        outer.setLayoutParams(layoutParams);

        //添加工具栏：返回、关闭和标题
        addToolbar(outer);

        //webview容器
        FrameLayout content = new FrameLayout(context);
        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        outer.addView(content, clp);

        //开启下拉刷新时，webview放在刷新布局里
        webView = new AdWebView(getActivity());
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (pullToRefresh) {
            refreshLayout = new RefreshLayout(getActivity());
            content.addView(refreshLayout, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));
            refreshLayout.addView(webView);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadPage(true);
                }
            });
            // The refresh gesture starts only when the page is scrolled to the top; any positive
            // scrollY counts as able to scroll up.
            refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
                @Override
                public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                    return webView.getScrollY() > 0;
                }
            });
        } else {
            content.addView(webView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }

        //给webview和WebChromeClient 添加一些监听函数
        bindWebViewListeners();

        //添加错误展示界面
        addErrorView(content);
        // The first load is forced; the web view has no URL yet, so loadPage calls loadUrl with
        // the argument URL and shows the refresh spinner if there is one.
        loadPage(true);

        //添加处理进度
        addProgressBar(content);

        return outer;
    }

    /**
     * Returns early when showToolbar is false, which leaves titleView null; onReceivedTitle checks
     * for that.
     */
    public final void addToolbar(LinearLayout outer) {
        if (!showToolbar) {
            return;
        }

        //创建工具栏
        Context context = getContext();
        // Sizes are converted from dp: 10 and 15 dp side padding, a 44 dp bar and a 180 dp limit
        // on the title width.
        int pd1 = DisplayUtils.dp2px(context, 10);
        int pd2 = DisplayUtils.dp2px(context, 15);
        int h = DisplayUtils.dp2px(context, 44);
        int maxWidth = DisplayUtils.dp2px(context, 180);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        outer.addView(relativeLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                h
        ));
        ImageView back = new ImageView(context);
        // The fixed id lets the close button be placed RIGHT_OF the back button in the
        // RelativeLayout.
        back.setId(100002);
        back.setPadding(pd2, 0, pd2, 0);
        back.setImageResource(R.mipmap.d2_ic_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first steps through the web history and finishes the host activity, if
                // attached, only when there is no history.
                if (canGoBack()) {
                    goBack();
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });
        relativeLayout.addView(back, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        ImageView close = new ImageView(context);
        close.setPadding(pd1, 0, pd1, 0);
        close.setImageResource(R.mipmap.d2_ic_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        rlp.addRule(RelativeLayout.RIGHT_OF, back.getId());
        relativeLayout.addView(close, rlp);
        titleView = new TextView(context);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setLines(1);
        titleView.setGravity(Gravity.CENTER);
        titleView.setMaxWidth(maxWidth);
        titleView.setTextColor(0xff333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // The title is centered in the whole bar, not in the space between the buttons; titles
        // past 180 dp are cut with an end ellipsis.
        rlp2.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(titleView, rlp2);

        View bottomLine = new View(context);
        bottomLine.setBackgroundColor(0xffe8e8e8);
        // A 1 px divider under the bar, added to the outer layout after the bar and before the
        // content.
        outer.addView(bottomLine, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Pending chooser callback from onShowFileChooser, held until onActivityResult delivers a
     * result.
     */
    public ValueCallback<Uri[]> filePathCallback;

    public final void addProgressBar(FrameLayout content) {
        // Skipped unless showProgress is set, which leaves progressBar null; onProgressChanged
        // checks for that.
        if (!showProgress) {
            return;
        }

        Context context = getContext();
        int h = DisplayUtils.dp2px(context, 2);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setVisibility(View.GONE);
        // Layer 0 is a transparent track and layer 1 a green fill clipped horizontally from the
        // start edge, so the visible width follows the progress level. The ids tell ProgressBar
        // which layer is which.
        ColorDrawable progressDrawable = new ColorDrawable();
        progressDrawable.setColor(0x00000000);
        ColorDrawable secondaryProgressDrawable = new ColorDrawable();
        secondaryProgressDrawable.setColor(0xff08c25f);
        ClipDrawable clipDrawable = new ClipDrawable(secondaryProgressDrawable, Gravity.START,
                ClipDrawable.HORIZONTAL);
        Drawable[] layers = {progressDrawable, clipDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        progressBar.setProgressDrawable(layerDrawable);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, h);
        // With gravity TOP the 2 dp bar lies along the top edge of the content frame. It is added
        // last, so it draws above the web view and the error panel.
        params.gravity = Gravity.TOP;
        content.addView(progressBar, params);
    }

    public final void addErrorView(ViewGroup vg) {
        // Inflated against the parent without attaching, then added after the web view so it draws
        // on top when made visible.
        errorView = LayoutInflater.from(getActivity())
                .inflate(R.layout.d2_view_error, vg, false);
        errorView.setBackgroundColor(0xffffffff);
        errorText = errorView.findViewById(R.id.error_tip);
        errorView.setVisibility(View.GONE);
        vg.addView(errorView);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error panel goes back if there is history; otherwise it forces a
                // reload.
                if (canGoBack()) {
                    goBack();
                } else {
                    loadPage(true);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is detached and destroyed first; then the shared JsApi state is released
        // and reset.
        releaseWebView();
        JsApi.release();
        JsApi.reset();
    }

    /**
     * With force it loads every time. Without it, it loads only when the runtime config URL
     * changed since the last load: lastUrl "a" with config "b" loads, and both "a" does nothing.
     * If the web view has no URL yet it loads the fragment's own url; otherwise it reloads the
     * current page.
     */
    public final void loadPage(boolean force) {
        AdConfig cfg = AdRuntime.getInstance().getConfig();
        if (force || !TextUtils.equals(cfg.getUrl(), lastUrl)) {
            lastUrl = cfg.getUrl();

            if (webView.getUrl() == null) {
                webView.loadUrl(url);
            } else {
                webView.reload();
            }
            // The spinner is cleared again in onPageFinished or onReceivedError.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
        }
    }

    /**
     * Needs addErrorView to have run, since errorText and errorView are used directly. INVISIBLE
     * rather than GONE keeps the web view's layout in place under the panel.
     */
    public final void showError(String msg) {
        errorText.setText(msg);
        webView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.VISIBLE);
    }

    public final void bindWebViewListeners() {
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = ((WebView) v).getHitTestResult();
                // Image hits are consumed, returning true even when the image URL is empty; other
                // hit types return false.
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                    longClickUrl = result.getExtra();
                    if (!TextUtils.isEmpty(longClickUrl)) {
                        showSaveOptions();
                    }
                    return true;
                }
                return false;
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //新页面加载，界面变更
                webView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }

            @Override
            public final void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stops the refresh spinner first, then passes the finish on to the listener if
                // one is set.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                if (listener != null) {
                    listener.onPageFinished2(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                // The listener gets the first say; the built-in panel appears only when there is
                // no listener or it returns false.
                boolean customProcessed = listener != null && listener.onReceivedError2(view, request, error);
                if (!customProcessed) {
                    // Only main-frame failures show the panel; a failed subresource such as one
                    // image leaves the page in place.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        //只对主页面的错误显示错误界面
                        if (request.isForMainFrame()) {
                            // The message joins decoded text, the failing URL and more decoded
                            // text; on API 23 and up a decoded separator and the error description
                            // are appended.
                            String msg = StringDecoder.decode("\ub151\ub210~") + request.getUrl()
                                    + StringDecoder.decode("~\u8a1a\u814d\u6829\u9abe\u93c9\uadfe\u7121");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                msg += StringDecoder.decode("\u0192\ua9be\ub264\u0184") + error.getDescription();
                            }
                            showError(msg);
                        }
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Uri uri = Uri.parse(url);
                // The scheme picks the route. http or https with a stored JsApi referer are loaded
                // again here with a Referer header, and the original load is consumed. http or
                // https without a referer go to default handling.
                String key = Uri.parse(url).getScheme();
                if (HTTP_SCHEMES.contains(key)) {
                    if (!TextUtils.isEmpty(JsApi.referer)) {
                        HashMap<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("Referer", JsApi.referer);
                        BrowserFragment.this.webView.loadUrl(url, extraHeaders);
                        return true;
                    }
                } else {
                    if (!TextUtils.isEmpty(key) && !APP_SCHEMES.contains(key)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity()
                                    , StringDecoder.decode("\u9abe\u93c9\u72ab\u7132\u8a1a~+;6919d~") + key
                                    , Toast.LENGTH_SHORT)
                                    .show();
                        }
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(webView, url);
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressBar != null) {
                    // At 100 the bar hides; below 100 it shows the value, which fits the default 0
                    // to 100 range of a horizontal ProgressBar.
                    if (newProgress >= 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (titleView != null) {
                    titleView.setText(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Keeps the callback for deliverFileResult; returning true tells the WebView the
                // chooser is handled and will be answered later.
                BrowserFragment.this.filePathCallback = filePathCallback;
                openFilePicker();
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {//alert
                // Shows the page's alert as a native dialog; cancelling calls cancel() and the
                // button calls confirm(), so the JsResult is settled on both paths.
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                b.setMessage(message);
                b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                b.setNegativeButton(StringDecoder.decode("\u8830\ua504"), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                b.show();
                return true;
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public final boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed on key-up only while there is web history; otherwise the key is
                // left to the activity.
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK
                        && canGoBack()) {
                    goBack();
                    return true;
                }
                return false;
            }
        });
    }

    public final void openFilePicker() {
        // From API 19 it opens an ACTION_OPEN_DOCUMENT chooser for JPEG or PNG with multiple
        // selection; older versions show only a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //使用系统框架实现的文件选择功能
            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);
            i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            // Request code 1 brings the result back to onActivityResult.
            startActivityForResult(Intent.createChooser(i, ""), 1);
        } else {
            Toast.makeText(getContext()
                    , StringDecoder.decode("]0:,/5:~\u83a3\u81bf\u8e56\u9972\u70d7\ub150")
                    , Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Image URL from the last long-press; saveImage reads it later, possibly after the permission
     * prompt returns.
     */
    public String longClickUrl;

    public final void showSaveOptions() {
        new AlertDialog.Builder(getActivity())
                .setItems(new String[]{StringDecoder.decode("\ub0c1\ua546\ua9a0\u8e57")}, new DialogInterface.OnClickListener() {
                    //向系统请求权限，如果有就执行保存文件操作，没有就申请权限
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With the permission the save runs at once; without it the permission is
                        // requested with code 2, and onRequestPermissionsResult resumes the save.
                        if (hasStoragePermission()) {
                            saveImage();
                        } else {
                            String permissions[] = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
                            requestPermissions(permissions, 2);
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public final void saveImage() {
        // Loads longClickUrl through the shared ImageLoader. On success BitmapUtils writes the
        // bitmap; on failure a toast appears. Both paths check getContext(), since the fragment
        // may be detached when the callback arrives.
        ImageLoader.getInstance().loadImage(longClickUrl, new ImageLoadingListener() {
            //加载失败
            @Override
            public void onLoadingFailed(String url, View view, FailReason failReason) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), StringDecoder.decode("\ub0c1\ua546\ua76d\u7379"), Toast.LENGTH_SHORT).show();
                }
            }

            //加载完成后保存图片
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (getContext() != null && loadedImage != null) {
                    BitmapUtils.saveBitmap(getContext(), loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String url, View view) {
            }

            @Override
            public void onLoadingStarted(String url, View view) {
            }
        });
    }

    public final boolean hasStoragePermission() {
        // Below API 23 this returns true without a runtime check; a detached fragment with no
        // context reports false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (getContext() != null) {
            return ContextCompat.checkSelfPermission(
                    getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 matches showSaveOptions. The permission is checked again instead of reading
        // grantResults, so a denial just skips the save.
        if (requestCode == 2) {
            if (hasStoragePermission()) {
                saveImage();
            }
        }
    }

    /**
     * The view is removed from its parent, JavaScript is turned off and loading is stopped before
     * destroy().
     */
    public final void releaseWebView() {
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.getSettings().setJavaScriptEnabled(false);
            webView.stopLoading();
            webView.destroy();
        }
    }

    public interface PageListener {
        /**
         * 页面加载完成时调用
         */
        void onPageFinished2(WebView view, String url);

        /**
         * 页面加载失败时调用
         *
         * @return 返回值为PageListener处理结果，如果返回false，则会使用SDK内置处理
         */
        boolean onReceivedError2(WebView webView, WebResourceRequest request, WebResourceError error);
    }

    @Override
    public void onResume() {
        // Each resume compares the runtime config URL with the last one loaded and reloads only if
        // it changed.
        super.onResume();
        loadPage(false);
    }
}
