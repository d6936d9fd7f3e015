/*
 * Application subclass that sets up process-wide services at startup and exposes shared state
 * through static members. onCreate stores the instance first, initialises push, chat, image, crash
 * and logging helpers, and registers the lifecycle callbacks behind the foreground and background
 * checks. It also starts a thread that sets up the image loader and settings. A static list of
 * activities lets finishAllActivity close them all, and getExecutor picks an executor by recipient
 * count.
 */
package zalviren.com.seekfish;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.support.multidex.MultiDex;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.bugly.crashreport.CrashReport;

import zalviren.com.seekfish.chat.BaseActivityLifecycleCallbacks;
import zalviren.com.seekfish.chat.ChatManager;
import zalviren.com.seekfish.controller.JpushSettingController;
import zalviren.com.seekfish.event.InviteMessageEvent;
import zalviren.com.seekfish.exception.CrashHandler;
import zalviren.com.seekfish.util.FrescoUtil;
import zalviren.com.seekfish.util.ImageUtil;
import zalviren.com.seekfish.util.Settings;
import zalviren.com.seekfish.utils.LogUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainApp extends Application {


    public static boolean backGroundChatServiceISRun = false;


    private static MainApp instance;
    /**
     * Created at class load; its single thread runs tasks one at a time in submission order.
     */
    public static ExecutorService persistenceExecutorService = Executors.newSingleThreadExecutor();//持久化单线程执行器
    private ExecutorService multiThreadExecutorService;// 多线程执行器
    public static final ArrayList<Activity> activitys = new ArrayList<Activity>();//存放程序中所有的activity

    public InviteMessageEvent inviteMessageEvent = null;
    public MediaPlayer mediaPlayer = null;

    private BaseActivityLifecycleCallbacks baseActivityLifecycleCallbacks;


    @Override
    public void onCreate() {
        super.onCreate();
        // Must be assigned before anything calls getAppContext or getInstance, including the push
        // setup on the next line, because both read this field.
        instance = this;
        JpushSettingController.INSTANCE.init(getAppContext());


        //初始化网易云信SDK
        ChatManager.INSTANCE.initNetEase(instance);

        FrescoUtil.INSTANCE.init(getApplicationContext());
        // 程序异常时捕获
        CrashHandler.getInstance().init(getApplicationContext());
        // LOG工具类初始化
        LogUtil.init(getApplicationContext());


        baseActivityLifecycleCallbacks = new BaseActivityLifecycleCallbacks();
        registerActivityLifecycleCallbacks(baseActivityLifecycleCallbacks);


        // Image loader and settings setup run off the main thread, so they may still be in
        // progress when onCreate returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initImageLoader();
                Settings.initialize(MainApp.getAppContext());
            }
        }).start();
        //Bugly初始化
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * Returns false until onCreate has registered the callbacks.
     */
    public boolean isAppOnForeground() {
        return baseActivityLifecycleCallbacks != null && baseActivityLifecycleCallbacks.isAppOnForeground();
    }

    /**
     * Returns true while the callbacks are null, so before registration the app counts as
     * backgrounded.
     */
    public boolean isAppOnBackground() {
        return baseActivityLifecycleCallbacks == null || baseActivityLifecycleCallbacks.isAppOnBackground();
    }


    /**
     * 新建了一个Activity时加入集合
     */
    public static void addActivity(Activity context) {
        activitys.add(context);
    }

    /**
     * 销毁一个Activity时从集合中删除
     */
    public static void removeActivity(Activity context) {
        // Removes only the first matching entry; an activity added twice stays listed once more.
        activitys.remove(context);
    }

    /**
     * Throws NullPointerException if called before onCreate assigns instance.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
    public static MainApp getInstance() {
        return instance;
    }

    /**
     * A count of 1 or less, including 0 or negatives, gets the shared single-thread executor; a
     * count of 3 gets a five-thread pool that is created on first use and reused afterwards.
     */
    public ExecutorService getExecutor(int recipientsCount) {
        if (recipientsCount <= 1) {
            return persistenceExecutorService;
        } else {
            if (multiThreadExecutorService == null) {
                multiThreadExecutorService = Executors.newFixedThreadPool(5);
            }
            return multiThreadExecutorService;

        }
    }


    public static void finishAllActivity() {   //如果想要关闭所有的Activity时可以调用这个方法
        // Finished activities stay in the list; entries leave it only through removeActivity.
        for (int i = activitys.size() - 1; i >= 0; i--) {   //从集合中取出来的最后一个开始关闭
            Activity activity = activitys.get(i);
            if (activity != null && !activity.isFinishing()) {  //先判断这个Activity是否已经被关闭
                activity.finish();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes outside the primary dex file can be loaded by the time
        // the SDKs are initialised.
        MultiDex.install(this);
    }

    /**
     * init image loader
     */
    @SuppressWarnings("deprecation")
    private void initImageLoader(){
        // Five threads at priority NORM_PRIORITY-1 (4); LIFO order handles the newest request
        // first; one size per image is kept in memory; the disk cache is 45*1024*1024 = 47,185,920
        // bytes; connect and read timeouts are 10,000 and 60,000 ms.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY-1)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(45*1024*1024)
                .imageDownloader(new BaseImageDownloader(this, 10000,60000))
                .imageDecoder(new BaseImageDecoder(true)) // 开启解码日志
                .defaultDisplayImageOptions(ImageUtil.getOpt(R.mipmap.ic_launcher))
                .build();
        ImageLoader.getInstance().init(config);
    }
}
