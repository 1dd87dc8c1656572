/*
 * Sets up process-wide services and keeps a list of open activities that the exit and navigation
 * helpers act on. onCreate configures XLog file logging under external storage and a pretty
 * console logger. It also sets the default pull-to-refresh header and footer, registers Mi Push
 * only in the main process, and sends the push SDK's log lines to logcat. It then installs a crash
 * handler and creates the shared location receiver. addComponent and deleteComponent maintain
 * runningComponents, and the crash handler, systemExit and the goto methods walk that list to
 * finish screens. instance is set in the constructor but context only in onCreate, so
 * getAppContext returns null before onCreate runs.
 */
package com.driver.www;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.driver.www.activity.MainTabActivity;
import com.driver.www.locationservice.LocationChangBroadcastReceiver;
import com.driver.www.login.LoginActivity;
import com.driver.www.util.SharedData;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyApplication extends Application {
    /**
     * Assigned in the constructor, so getInstance works even before onCreate.
     */
    private static MyApplication instance;
    public static Long downloadId = Long.valueOf(0);
    //记录正在运行的组件
    private List<Activity> runningComponents;

    public static MyApplication getInstance() {
        return instance;
    }

    @SuppressLint("StaticFieldLeak")
    private static Context context;
    /**
     * Protected so a subclass can turn it off; when false, onCreate leaves the existing default
     * uncaught-exception handler in place.
     */
    protected boolean isNeedCaughtExeption = true;
    /**
     * Set in onCreate and used as a folder name in the crash-file path.
     */
    private String packgeName;

    public MyApplication() {
        instance = this;
        runningComponents = new ArrayList<Activity>();
    }

    private static LocationChangBroadcastReceiver locationChangBroadcastReceiver = null;

    /**
     * Creates the receiver on first call. onCreate later replaces it with a new instance, so
     * registering and unregistering both go through this getter to reach the same object.
     */
    public static LocationChangBroadcastReceiver getlocationChangeBoardcase() {
        if (locationChangBroadcastReceiver == null) {
            locationChangBroadcastReceiver = new LocationChangBroadcastReceiver();
        }
        return locationChangBroadcastReceiver;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        packgeName = getPackageName();
        context = this;
        // X_LOG_FILE is a static field, so it is already computed by the time onCreate runs even
        // though it is declared further down.
        Printer filePrinter = new FilePrinter                 // 文件打印机
                .Builder(X_LOG_FILE)
                .fileNameGenerator(new DateFileNameGenerator())  // 指定日期文件名生成策略
                .backupStrategy(new NeverBackupStrategy())       // 指定不备份
                .build();

        XLog.init(filePrinter);
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)  // Whether to show thread info or not
                .methodCount(0)         // How many method line to show
                .methodOffset(7)        // Hides internal method calls up to offset
                .tag("xingka")   // Custom tag for each log
                .build();

        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));

        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            layout.setPrimaryColorsId(R.color.white, android.R.color.black);//全局设置主题颜色
            return new ClassicsHeader(context);//指定为经典Header
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> {
            //指定为经典Footer
            return new ClassicsFooter(context).setDrawableSize(20);
        });

        // Application.onCreate runs once in each process of the app, and this check limits push
        // registration to the process whose name equals the package name.
        if (shouldInit()) {
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }

        // setTag ignores its argument, so all push SDK output goes to logcat under this class's
        // simple name.
        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(mTag, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(mTag, content);
            }
        };
        com.xiaomi.mipush.sdk.Logger.setLogger(this, newLogger);

        // Replaces the process-wide default handler; the previous handler is neither kept nor
        // called.
        if (isNeedCaughtExeption) {
            //捕获异常
            cauchException();
        }
        // Overwrites any receiver the getter created earlier.
        locationChangBroadcastReceiver = new LocationChangBroadcastReceiver();
    }

    private static String mTag = MyApplication.class.getSimpleName();
    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    @SuppressLint("WrongConstant")
    private void cauchException() {
        Thread.setDefaultUncaughtExceptionHandler(new RunCaughtExceptionHandler());
    }

    /**
     * Evaluated once at class load as the external storage root followed by XingKa/XLog.
     */
    private static final String X_LOG_FILE = Environment.getExternalStorageDirectory().getPath() + File.separator + "XingKa" + File.separator + "XLog";

    /**
     * Returns the file name after a write, and also when storage is not mounted even though
     * nothing was written. It returns "" when the crash folder cannot be created and null when
     * writing throws. The text holds the throwable's trace followed by each cause's trace in turn.
     */
    private String saveCatchInfo2File(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        try {
            // The name follows the pattern yyyy-MM-dd-HH-mm-ss with .txt appended, so two crashes
            // in the same second share one file name.
            String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date());
            String fileName = time + ".txt";
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = Environment.getExternalStorageDirectory() + "/XingKa/" + packgeName + "/crash/";
                File dir = new File(path);
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        return "";
                    }
                }
                // The finally block closes the stream even when the write fails; the exception
                // then reaches the catch below.
                FileOutputStream fos = new FileOutputStream(path + fileName);
                try {
                    fos.write(result.getBytes());
                } finally {
                    fos.close();
                }
            }
            return fileName;
        } catch (Exception e) {
            Log.e(mTag, "an error occured while writing file..." + e.getMessage());
        }

        return null;
    }

    /**
     * Returns true only when an entry has this process's pid and the package name as its process
     * name; it returns false when no ActivityManager is available.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            String mainProcessName = getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Context getAppContext() {
        return MyApplication.context;
    }

    /**
     * Non-static so it can reach runningComponents and saveCatchInfo2File on the enclosing
     * application.
     */
    private class RunCaughtExceptionHandler implements Thread.UncaughtExceptionHandler {


        @Override
        public void uncaughtException(Thread t, Throwable ex) {
            PackageManager pm = MyApplication.this.getPackageManager();
            // Writes the crash file only when storage write permission is granted; otherwise it
            // just closes the screens.
            boolean sdCardWritePermission = pm.checkPermission(
                    "android.permission.WRITE_EXTERNAL_STORAGE", "com.driver.www") == PackageManager.PERMISSION_GRANTED;
            if (sdCardWritePermission) {
                String fileName = saveCatchInfo2File(ex);
                Log.e(mTag, "crash日志" + fileName);
            }
            //应用关闭
            for (Activity component : runningComponents) {
                if (component != null) {
                    component.finish();
                }
            }
            android.os.Process.killProcess(android.os.Process.myPid());

        }

    }


    /**
     * application 彻底关闭
     */

    public void systemExit() {
        // finish() only schedules destruction, so deleteComponent does not run during this loop
        // and the list is not changed while it is being iterated.
        for (Activity component : runningComponents) {
            if (component != null) {
                component.finish();
            }
        }
        runningComponents.clear();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public void addComponent(Activity component) {
        // An empty list means this is the first screen since start or since the last clear.
        if (runningComponents.size() == 0) {
            Log.i(mTag, "First app entry component");
        }
        runningComponents.add(component);
    }

    public void deleteComponent(Activity component) {
        // Removes one matching entry; an activity that is not in the list leaves it unchanged, but
        // the empty check below still runs.
        runningComponents.remove(component);
        // A screen made anew for a configuration change is not the last one leaving.
        if (runningComponents.size() == 0 && !component.isChangingConfigurations()) {
            Log.i(mTag, "Last app entry component, exit");
            systemExit();
        }
    }

    /**
     * 结束当前和上级页面，进入主页
     */
    public void gotoMainActivity() {
        // Finishes from newest to oldest; finish() does not remove entries, so the indexes stay
        // valid throughout the loop.
        for (int i = runningComponents.size() - 1; i >= 0; i--) {
            runningComponents.get(i).finish();
        }
        Intent intent = new Intent(this, MainTabActivity.class);
        // Starting an activity from the application context, which is not an activity, requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 结束当前和上级页面，进入登录页
     */
    public void gotoLoginActivity() {
        for (int i = runningComponents.size() - 1; i >= 0; i--) {
            runningComponents.get(i).finish();
        }
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 退出登录并跳到登录页面
     */

    public void confirmLogout() {
        // Clears the stored session first, then closes all tracked screens and opens login.
        SharedData.getInstance().logout();
        getInstance().gotoLoginActivity();
    }
}
