/*
 * Static helpers that read installed-package data through PackageManager and send intents to
 * launch, uninstall, share, open settings or store pages, and add home-screen shortcuts. syncApps
 * ties these together. It takes launchable package names from getLaunchablePackages, saves an
 * AppInfo built by getAppInfo for each name not yet stored through AppManager, and removes stored
 * entries whose package is no longer in that list. The helpers keep no state between calls.
 */
package com.zenvitia.quickly.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.zenvitia.quickly.R;
import com.zenvitia.quickly.database.AppManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 *
 * App 의 각종 정보를 참조하기 위한 유틸 클래스
 *
 * */
public class AppUtil {

    /**
     *
     * 실행중인 App 의 PackageName 을 참조하여 각종 정보 얻어오기
     *
     * */
    public static AppInfo getAppInfo(Context ctx, String pnm) throws PackageManager.NameNotFoundException {
        // Both lookups throw NameNotFoundException for an unknown package, so either a filled
        // object is returned or nothing is.
        PackageManager pm = ctx.getPackageManager();
        ApplicationInfo appInfo = pm.getApplicationInfo(pnm, PackageManager.GET_META_DATA);
        PackageInfo pkgInfo = pm.getPackageInfo(pnm, 0);

        AppInfo ai = new AppInfo();
        // Only package fields are filled here; rating, tag, icon and rowId keep their defaults.
        ai.setLabel(appInfo.loadLabel(pm).toString());
        ai.setPackageName(appInfo.packageName);
        ai.setSourcePath(appInfo.publicSourceDir);
        ai.setInstallTime(pkgInfo.firstInstallTime);
        ai.setUpdateTime(pkgInfo.lastUpdateTime);
        ai.setVersionName(pkgInfo.versionName);
        ai.setVersionCode(pkgInfo.versionCode);

        return ai;
    }

    /**
     *
     * 선택한 App 에 대해 바탕화면에서 사용할 수 있는 바로가기를 생성한다.
     *
     * */
    public static void createShortcut(Activity act, AppInfo app) {

        final PackageManager pm = act.getPackageManager();

        // The package must have a launch intent, because the result is used without a null check.
        Intent shortcutIntent = pm.getLaunchIntentForPackage(app.getPackageName());
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // 바로가기 생성 요청 인텐트 설정
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, app.getLabel());
        // The icon must already be set on app and must be a BitmapDrawable, or the cast fails.
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, ((BitmapDrawable)app.getIcon()).getBitmap());
        act.sendBroadcast(intent);
    }

    /**
     *
     * 파라미터로 받은 pnm(Package Name) 에 해당하는 App 을 실행한다.
     *
     * */
    public static void launchApp(Activity act, String pnm) {
        act.startActivity(act.getPackageManager().getLaunchIntentForPackage(pnm));
    }

    /**
     *
     * 사용자가 Android 폰에 추가한 App 들을 Quickly App 에 동기화한다.
     *
     * */
    public static void syncApps(Context ctx) {

        // Start time for the timing log lines below.
        long startTs = Calendar.getInstance().getTimeInMillis();
        AppManager appMan = AppManager.getInstance(ctx);
        ArrayList<AppInfo> curApps = appMan.queryAppList("");
        ArrayList<String> pnList = getLaunchablePackages(ctx);
        // When the package list cannot be read, nothing is added or removed, so a failed query
        // never deletes stored apps.
        if (pnList == null) {
            return;
        }
        // Each launchable name not found among the stored apps is looked up and saved; a failed
        // lookup skips only that name. With stored {a, b} and launchable {b, c}, c is saved here
        // and a is removed below.
        for (String pnm : pnList) {
            // 기존에 등록된 App 가 아니면 추가
            boolean curAppFound = false;
            for (AppInfo ai : curApps) {
                if (pnm.equals(ai.getPackageName())) {
                    curAppFound = true;
                    break;
                }
            }

            if (!curAppFound) {
                try {
                    AppInfo newApp = AppUtil.getAppInfo(ctx, pnm);
                    appMan.saveApp(newApp);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        long addUpdateTs = Calendar.getInstance().getTimeInMillis();
        Log.d("AppUtil_RB", "syncApps 추가된 앱 등록 저장 소요시간 : " + (addUpdateTs - startTs));

        // This loop uses curApps as it was read before the additions, so newly saved entries are
        // not checked again. Removal is by row id.
        for (AppInfo curApp : curApps) {
            // 기존에 있던 App 이 현재 없으면 삭제
            boolean nowAppFound = false;
            for (String pnm : pnList) {
                if (curApp.getPackageName().equals(pnm)) {
                    nowAppFound = true;
                    break;
                }
            }

            if (!nowAppFound) {
                appMan.removeApp(curApp.getRowId());
            }
        }
        long delUpdateTs = Calendar.getInstance().getTimeInMillis();
        Log.d("AppUtil_RB", "syncApps 삭제된 앱 등록 저장 소요시간 : " + (delUpdateTs - addUpdateTs));
        Log.d("AppUtil_RB", "syncApps 전체 App Update 소요시간 : " + (delUpdateTs - startTs));
    }

    public static void uninstallApp(Fragment fragment, String pnm) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", pnm, null));
        // The uninstall result comes back to the fragment's onActivityResult with request code
        // 103.
        fragment.startActivityForResult(intent, 103);
    }

    /**
     *
     * 설치된 App 중 실행 가능한 App 들의 Package Name 을 목록 형태로 반환한다.
     *
     * */
    public static ArrayList<String> getLaunchablePackages(Context ctx) {
        ArrayList<String> pnList = new ArrayList<>();
        try {
            PackageManager pm = ctx.getPackageManager();
            // On any failure null is returned, so no caller takes a partial list for the whole.
            List<PackageInfo> packs = pm.getInstalledPackages(0);
            for (int i = 0; i < packs.size(); i++) {
                PackageInfo p = packs.get(i);
                Intent intentCheckLaunchable = pm.getLaunchIntentForPackage(p.packageName);
                if (intentCheckLaunchable != null) {
                    // Only packages with a launch intent are kept, so apps without a launcher
                    // entry never reach syncApps.
                    pnList.add(p.applicationInfo.packageName);
                }
            }
        } catch (Exception e) {
            // 조회 실패 시 null 반환
            return null;
        }
        return pnList;
    }

    /**
     *
     * Package Name 에 해당하는 App Icon 을 Drawable 객체 형태로 반환한다.
     *
     * */
    public static Drawable getAppIcon(Context context, String targetPackage) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        // Throws NameNotFoundException for an unknown package; the app list catches this and
        // leaves the icon blank.
        return pm.getApplicationIcon(targetPackage);
    }

    public static void openAppSettings(Activity act, String pnm) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package: data URI selects whose details page opens.
        intent.setData(Uri.parse("package:" + pnm));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivity(intent);
    }
    
	public static void shareText(Activity act, String str) {
        Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		sendIntent.putExtra(Intent.EXTRA_TEXT, str);
		sendIntent.putExtra(Intent.EXTRA_TITLE, "");
		sendIntent.setType("text/plain");
		// The send intent is wrapped in a chooser titled with the app name, so the user picks the
		// target app each time.
		act.startActivity(Intent.createChooser(sendIntent, act.getResources().getString(R.string.app_name)));
	}

	public static void openInMarket(Activity act, String pnm) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// Uses the market: URI scheme, so an app that handles it must be installed; otherwise
		// startActivity throws ActivityNotFoundException.
		intent.setData(Uri.parse("market://details?id=" + pnm));
		act.startActivity(intent);
	}

}
