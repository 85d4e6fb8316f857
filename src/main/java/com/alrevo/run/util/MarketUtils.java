package com.alrevo.run.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MarketUtils {
    public static void launchAppMarket(Activity context, String pckName) {
        // The checks run in this order, so a device matching more than one test takes the first.
        // For example, a MIUI device without its vendor store goes straight to the fallback and is
        // never tested against the other brands.
        if (RomUtils.isMiui()) {
            if (isPackageInstalled(context,"com.xiaomi.market")) {
                launchMarket(context, pckName,"com.xiaomi.market");
            } else {
                launchFallbackMarket(context, pckName);
            }
        } else if (RomUtils.isMeizu()) {
            if (isPackageInstalled(context,"com.meizu.mstore")) {
                launchMarket(context, pckName,"com.meizu.mstore");
            } else {
                launchFallbackMarket(context, pckName);
            }
        } else if (RomUtils.isHuawei()) {
            if (isPackageInstalled(context,"com.huawei.appmarket")) {
                launchMarket(context, pckName,"com.huawei.appmarket");
            } else {
                launchFallbackMarket(context, pckName);
            }
        } else if (RomUtils.isVivo()) {
            if (isPackageInstalled(context,"com.bbk.appstore")) {
                launchMarket(context, pckName,"com.bbk.appstore");
            } else {
                launchFallbackMarket(context, pckName);
            }
        } else if (RomUtils.isOppo()) {
            if (isPackageInstalled(context,"com.oppo.market")) {
                launchMarket(context, pckName,"com.oppo.market");
            } else {
                launchFallbackMarket(context, pckName);
            }
        } else {
            launchFallbackMarket(context, pckName);
        }
    }
    /**
     * Tries the first fallback store, then the second, then shows a toast; exactly one of these
     * happens per call.
     */
    public static void launchFallbackMarket(Context context, String pckName) {
        if (isPackageInstalled(context,"com.tencent.android.qqdownloader")) {
            launchMarket(context, pckName,"com.tencent.android.qqdownloader");
        } else if (isPackageInstalled(context,"com.UCMobile")) {
            launchMarket(context, pckName,"com.UCMobile");
        } else {
            Toast.makeText(context, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Returns true when the store activity started, and false when startActivity threw, in which
     * case a toast is shown and the trace printed. A null market package only shows the toast, yet
     * still returns true.
     */
    public static boolean launchMarket(Context context, String targetPckName, String marketPckName) {
        Uri uri = Uri.parse("market://details?id=" + targetPckName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (marketPckName != null) {
            // setPackage limits the intent to the chosen store, so only that store can handle it,
            // and no chooser appears.
            goToMarket.setPackage(marketPckName);
            try {
                context.startActivity(goToMarket);
                return true;
            } catch (Exception e) {
                Toast.makeText(context, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }
    /**
     * Copies the name of every installed package and then searches the list, so each call walks
     * all installed packages; launchAppMarket can call it up to three times in one pass.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }

        return pName.contains(packageName);
    }
}
