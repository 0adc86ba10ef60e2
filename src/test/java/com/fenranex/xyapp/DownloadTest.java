/*
 * Covers downloads from a game's detail page through MyDownloadService, FileDownloader and the
 * tasks database to the download manager screen, plus install handling and the app's update check.
 * A @Before step binds FileDownloader's own service in-process and clears library state that
 * persists between tests. runService then plays each intent the app sent to MyDownloadService
 * through one ServiceController. Tests read progress from DownloadTasksManagerDBController rows
 * and the manager's view holders, polling with await, which also advances the main looper's clock.
 * Holding the Backend class lock keeps a download waiting, so it can be paused or deleted
 * mid-transfer.
 */
package com.fenranex.xyapp;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenranex.backend.Backend;
import com.fenranex.xyapp.MyGameDownload.DownloadTasksManagerDBController;
import com.fenranex.xyapp.MyGameDownload.DownloadTasksManagerDBOpenHelper;
import com.fenranex.xyapp.MyGameDownload.DownloadTasksModel;
import com.fenranex.xyapp.MyGameDownload.TaskItemViewHolder;
import com.fenranex.xyapp.bean.MyDownloadFileInfo;
import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Game downloads, the download manager, installed games and the app's update check. */
public class DownloadTest extends AppTestBase {

    private Application app;
    private DownloadTasksManagerDBController dbc;
    /**
     * Created on the first MyDownloadService intent and reused afterwards, so later intents reach
     * the same instance. It stays null in tests that start no service.
     */
    private ServiceController<MyDownloadService> service;

    /**
     * FileDownloader binds its download service (meant for a process of its own); under Robolectric a
     * bound service answers only when registered, so the library's own FileDownloadService is created
     * here and bound in-process. Both sides then share one snapshot flow, which the service claims on
     * creation: it goes back to the app side's gate, so the service's snapshots reach the listeners.
     */
    @Before
    public void bindFileDownloader() {
        app = RuntimeEnvironment.getApplication();
        FileDownloadService s = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), s.onBind(new Intent()));
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // FileProvider keeps its roots per process; each test's app has new folders
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The controller opens the tasks database of this test's application.
        dbc = new DownloadTasksManagerDBController();
        // the device has room: FileDownloader checks the free space before it writes a ranged answer
        ShadowStatFs.registerStats(FileDownloadUtils.getDefaultSaveRootPath(), 1000, 1000, 1000);
    }

    /** The app's process ends with the test: FileDownloader lets go of this test's download service. */
    @After
    public void unbindFileDownloader() {
        FileDownloader.getImpl().unBindService();
    }

    /** Runs the intents the app sent to MyDownloadService through the one running service, as Android would. */
    private void runService() {
        Intent i;
        // Drains every started-service intent. Intents meant for other services are consumed
        // without being run.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(MyDownloadService.class.getName())) {
                if (service == null) {
                    service = Robolectric.buildService(MyDownloadService.class).create();
                }
                // Every intent is run with flags 0 and start id 1.
                service.withIntent(i).startCommand(0, 1);
            }
        }
    }

    /** waitFor, letting the main looper's clock run too: FileDownloader posts its callbacks 10 ms apart. */
    private static void await(final Callable<Boolean> c) throws Exception {
        waitFor(() -> {
            // Each poll moves the looper clock 50 ms, which covers several callbacks posted 10 ms
            // apart, on top of waitFor's own idle and sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return c.call();
        });
    }

    private static String url(String gameId) {
        // The URL is read from the backend data on each call, so a test that changes a game's
        // download_url changes which task matches.
        return Backend.find("games", "id", gameId).get("download_url").getAsString();
    }

    /** What GameDetailActivity's download button sends for a game. */
    private void add(String gameId) {
        // The display name wraps the game name, and the MyDownloadFileInfo carries only the icon.
        JsonObject g = Backend.find("games", "id", gameId);
        MyDownloadFileInfo dfi = new MyDownloadFileInfo();
        dfi.icon = g.get("icon").getAsString();
        app.startService(new Intent(app, MyDownloadService.class).setAction("GAME_DOWNLOAD_ADD")
                .putExtra("game_name", "《" + g.get("name").getAsString() + "》 官方服")
                .putExtra("url", url(gameId)).putExtra("download_info", dfi));
    }

    /** Downloads a game through the service until its row holds the package name read from the APK. */
    private DownloadTasksModel download(final String gameId) throws Exception {
        add(gameId);
        runService();
        // A task row exists before the download ends, but pn stays empty until the finished APK
        // has been read, so both checks are needed.
        await(() -> task(gameId) != null && !task(gameId).getPn().isEmpty());
        return task(gameId);
    }

    private DownloadTasksModel task(String gameId) {
        // Tasks are matched by URL, since their ids come from FileDownloader. The result is null
        // when no row has this game's URL.
        for (DownloadTasksModel m : dbc.getAllTasks()) {
            if (m.getUrl().equals(url(gameId))) {
                return m;
            }
        }
        return null;
    }

    /** The package manager installs the package (with its launcher activity) and announces it. */
    private void install(String pn, boolean announce) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo pi = new PackageInfo();
        pi.packageName = pn;
        pm.installPackage(pi);
        ComponentName main = new ComponentName(pn, pn + ".MainActivity");
        // The launcher activity and its MAIN/LAUNCHER filter make the package resolvable, which
        // lets the tests see a game being opened.
        pm.addActivityIfNotPresent(main);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, f);
        // With announce false the package is installed without a PACKAGE_ADDED broadcast.
        if (announce) {
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pn)));
        }
    }

    /** The next started activity, skipping others. */
    private Intent started(String classOrAction) {
        Intent i;
        // Intents that are skipped are consumed, so a later call cannot see them. Because && binds
        // tighter than ||, the component checks apply only when a component is set.
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (classOrAction.equals(i.getAction()) || i.getComponent() != null
                    && (i.getComponent().getClassName().equals(classOrAction) || i.getComponent().getPackageName().equals(classOrAction))) {
                return i;
            }
        }
        return null;
    }

    private static TaskItemViewHolder row(DownloadActivity a, int position) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.game_download_list);
        // Returns null if that position is not laid out at the moment.
        return (TaskItemViewHolder) rv.findViewHolderForAdapterPosition(position);
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    @Test
    public void downloadFromTheGameDetailCompletesAsksToInstallAndShowsInTheManager() throws Exception {
        final GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class,
                new Intent(app, GameDetailActivity.class).putExtra("game_id", "101")).setup().get();
        // The download button needs the game info to be loaded first.
        waitFor(() -> detail.getCurrentGameInfo() != null);
        detail.findViewById(R.id.game_detail_download).performClick();
        runService();
        // Waits until the single task's pn holds the package name read from game 101's APK.
        await(() -> dbc.getAllTasks().size() == 1 && "com.example.game1".equals(dbc.getAllTasks().get(0).getPn()));
        DownloadTasksModel m = dbc.getAllTasks().get(0);
        assertTrue(new File(m.getPath()).isFile());

        // The install request is an ACTION_VIEW carrying the APK MIME type and the app's
        // FileProvider authority.
        Intent install = started(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.fenranex.xyapp.provider", install.getData().getAuthority());

        // The dialog's positive button starts the manager, and that started intent is then used to
        // build it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DownloadActivity manager = Robolectric.buildActivity(DownloadActivity.class,
                started(DownloadActivity.class.getName())).setup().get();
        TaskItemViewHolder h = row(manager, 0);
        assertEquals(m.getName(), text(h.taskNameTv));
        assertTrue(m.getName().startsWith("《龙城霸业》"));
        assertEquals("已完成", text(h.taskStatusTv));
        assertEquals("安装", text(h.taskActionBtn));
    }

    /** Slips: a resume lost the total (the stand-in answered its range with the whole file) and showed a
     *  negative percentage; a finished row kept its last percentage. */
    @Test
    public void pauseAndResumeFromTheManager() throws Exception {
        final DownloadActivity manager;
        final TaskItemViewHolder h;
        // The stand-in holds its answers while the test holds its lock, so the download waits.
        synchronized (Backend.class) {
            add("2");
            runService();
            await(() -> dbc.getAllTasks().size() == 1);
            manager = Robolectric.buildActivity(DownloadActivity.class).setup().get();
            h = row(manager, 0);
            // Waits until the button offers pause, meaning the task is running while its answer is
            // held by the lock. The click then pauses it.
            await(() -> text(h.taskActionBtn).equals("暂停"));
            h.taskActionBtn.performClick();
            await(() -> text(h.taskStatusTv).equals("已暂停"));
            assertEquals("开始", text(h.taskActionBtn));
        }
        // The lock is released before the resume, so the resumed request can be answered.
        settle(500);
        // every percentage the row shows while it resumes (a resume that lost the total showed "-81400.0%")
        final List<String> shown = new ArrayList<>();
        // Records each text set on the percent view, so a passing negative value is caught even
        // though a later text replaces it.
        h.tv_percent.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        h.taskActionBtn.performClick();
        runService();
        await(() -> text(h.taskStatusTv).equals("已完成"));
        assertEquals("安装", text(h.taskActionBtn));
        assertEquals("100%", text(h.tv_percent));
        // The recorded list is used as the failure message, so every percentage shown appears in
        // the report.
        assertFalse(shown.toString(), shown.toString().contains("-"));
        assertTrue(new File(task("2").getPath()).isFile());
    }

    /** Slip: deleting a running download left the task running; it wrote the file back and asked to install it. */
    @Test
    public void deletingARunningDownloadStopsIt() throws Exception {
        final String path;
        // The download stays held for the whole block, so the delete reaches a task that is still
        // running.
        synchronized (Backend.class) {
            add("9");
            runService();
            await(() -> dbc.getAllTasks().size() == 1);
            path = task("9").getPath();
            DownloadActivity manager = Robolectric.buildActivity(DownloadActivity.class).setup().get();
            final TaskItemViewHolder h = row(manager, 0);
            // Tapping delete-all shows the delete buttons. The wait then sees the row offer start.
            manager.findViewById(R.id.del_all_download_file).performClick();
            await(() -> text(h.taskActionBtn).equals("开始"));
            // Starting again returns the task to running before it is deleted.
            h.taskActionBtn.performClick();
            runService();
            await(() -> text(h.taskActionBtn).equals("暂停"));
            h.taskActionBtnDelete.performClick();
            runService();
        }
        // For a fixed 1.5 s the looper keeps running, which gives a still-running task time to
        // write its file or ask to install. After that the row, the file and the install intent
        // must all be absent.
        final long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
        assertTrue(dbc.getAllTasks().isEmpty());
        assertFalse(new File(path).exists());
        assertNull(started(Intent.ACTION_VIEW));
    }

    @Test
    public void deleteRemovesTheRowAndTheFile() throws Exception {
        final String path = download("3").getPath();
        DownloadActivity manager = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        TaskItemViewHolder h = row(manager, 0);
        // Delete buttons stay hidden until the delete-all button is tapped.
        assertEquals(View.GONE, h.taskActionBtnDelete.getVisibility());
        manager.findViewById(R.id.del_all_download_file).performClick();
        assertEquals(View.VISIBLE, h.taskActionBtnDelete.getVisibility());
        h.taskActionBtnDelete.performClick();
        // The row is hidden and the toast is shown at once. The database row and the file are
        // removed only when the service runs the delete intent.
        assertEquals(View.GONE, h.itemView.getVisibility());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        runService();
        await(() -> dbc.getAllTasks().isEmpty() && !new File(path).exists());
        // The .temp file written beside the target must be gone as well.
        assertFalse(new File(path + ".temp").exists());
    }

    @Test
    public void aDownloadTheStandInCannotServeShowsTheErrorAndOffersStart() throws Exception {
        // Game 8 gets a URL the backend cannot serve, so its download fails.
        Backend.find("games", "id", "8").addProperty("download_url", "https://sdk.appvendor.example/apk/none.apk");
        add("8");
        runService();
        await(() -> dbc.getAllTasks().size() == 1);
        DownloadActivity manager = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        final TaskItemViewHolder h = row(manager, 0);
        await(() -> text(h.taskStatusTv).equals("下载出错"));
        assertEquals("开始", text(h.taskActionBtn));
        // No package name is recorded for a failed download.
        assertEquals("", dbc.getAllTasks().get(0).getPn());
        assertNull(started(Intent.ACTION_VIEW));
    }

    @Test
    public void anInstallIsMarkedAndTheGameOpensFromTheManagerAndTheDetail() throws Exception {
        download("4");
        install("com.example.game4", true);
        // Idling lets the PACKAGE_ADDED receiver run.
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the installed column of tasks2 directly by package name.
        Cursor c = new DownloadTasksManagerDBOpenHelper(app).getReadableDatabase()
                .rawQuery("SELECT installed FROM tasks2 WHERE pn='com.example.game4'", null);
        assertTrue(c.moveToFirst());
        assertEquals("yes", c.getString(0));
        c.close();

        // The install is answered with an intent whose action is showAppAddedDialog, aimed at
        // DownloadActivity.
        Intent hint = started("showAppAddedDialog");
        assertEquals(DownloadActivity.class.getName(), hint.getComponent().getClassName());
        DownloadActivity manager = Robolectric.buildActivity(DownloadActivity.class, hint).setup().get();
        TextView msg = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(text(msg).contains("已安装"));
        TaskItemViewHolder h = row(manager, 0);
        assertEquals("打开", text(h.taskActionBtn));
        // Once the game is installed, the row's button opens it. The click passes through the
        // service, which then starts the package's launcher activity.
        h.taskActionBtn.performClick();
        runService();
        await(() -> started("com.example.game4") != null);

        // the detail's download button for a game already installed opens it instead
        add("4");
        runService();
        await(() -> started("com.example.game4") != null);
        // Adding the same game a second time creates no second task.
        assertEquals(1, dbc.getAllTasks().size());
    }

    @Test
    public void installedGamesListsOnlyInstalledOnesAndATapOpensOne() throws Exception {
        download("5");
        download("6");
        // Game 5 is downloaded but not installed, so the installed list must hold exactly one
        // game.
        install("com.example.game6", false);
        loginAs("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_charge).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.my_game_tab_installed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = (ListView) main.findViewById(R.id.installed_game_list);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("1个游戏", text((TextView) main.findViewById(R.id.installed_game_count)));
        // A tap launches the game's launcher activity through its package.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertEquals("com.example.game6.MainActivity", started("com.example.game6").getComponent().getClassName());
    }

    @Test
    public void updateCheckOnStartOffersTheNewerVersionAndInstallsIt() throws Exception {
        // Robolectric's package parser reads no APK signatures, so the package manager is told what
        // Android reads from the served update: its package name (parsed) and its signer (JAR signature).
        PackageManager pm = app.getPackageManager();
        // The update APK the backend serves from its files folder.
        File served = new File(Backend.DIR, "files/xyapp_update.apk");
        PackageInfo update = pm.getPackageArchiveInfo(served.getPath(), 0);
        JarFile jar = new JarFile(served, true);
        JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
        // A JarEntry's certificates are available only after its data has been read to the end, so
        // readAllBytes must come before getCertificates.
        jar.getInputStream(manifest).readAllBytes();
        update.signatures = new Signature[]{new Signature(manifest.getCertificates()[0].getEncoded())};
        jar.close();
        // Registered under the path the app saves the update to, so package info asked for the
        // downloaded file returns this parsed package and signer.
        shadowOf(pm).setPackageArchiveInfo(new File(app.getFilesDir(), "xyapp_update.apk").getPath(), update);
        // the installed app carries the same release key
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = update.signatures;

        // Building MainActivity starts the update check, and the dialog's title identifies the
        // update offer.
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "版本升级".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1.1版更新：修复下载管理器的问题", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download ends by starting an ACTION_VIEW of the saved file, whose bytes must equal
        // the served file's.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("xyapp_update.apk", started(Intent.ACTION_VIEW).getData().getLastPathSegment());
        File saved = new File(app.getFilesDir(), "xyapp_update.apk");
        assertTrue(Arrays.equals(Files.readAllBytes(served.toPath()), Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void updateCheckFromTheUserCentreSaysWhenNoneIsNewer() throws Exception {
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Both the int and the long version code are raised to 2, and the toast check shows that
        // no listed version counts as newer.
        self.versionCode = 2;
        self.setLongVersionCode(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_check_update).performClick();
        await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Slip: the manager's installApk started the installer from the application context without a new task. */
    @Test
    public void theManagersInstallStartsTheInstaller() throws Exception {
        Robolectric.buildActivity(DownloadActivity.class).setup();
        // The path comes from URL 1, but no download is run. Only the type of the started intent
        // is checked.
        DownloadActivity.installApk(FileDownloadUtils.getDefaultSaveFilePath(url("1")));
        assertEquals("application/vnd.android.package-archive", started(Intent.ACTION_VIEW).getType());
    }

    /** Slip: a tasks database of version 3 or 4 matched no upgrade step, so it never got pn and installed. */
    @Test
    public void anOlderTasksDatabaseGetsTheNewColumns() throws Exception {
        for (int version : new int[]{3, 4}) {
            // Each version starts from a deleted database rebuilt with the old tasks2 columns,
            // which lack pn and installed.
            app.deleteDatabase(DownloadTasksManagerDBOpenHelper.DATABASE_NAME);
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DownloadTasksManagerDBOpenHelper.DATABASE_NAME), null);
            old.execSQL("CREATE TABLE tasks2(id INTEGER PRIMARY KEY, name VARCHAR, url VARCHAR, path VARCHAR, icon VARCHAR)");
            old.execSQL("INSERT INTO tasks2 VALUES(?, ?, ?, ?, ?)", new Object[]{7, "game 7", url("7"), "/sdcard/game_7.apk", ""});
            // The stored version makes the helper see an older database and upgrade it when the
            // controller opens it.
            old.setVersion(version);
            old.close();
            DownloadTasksManagerDBController upgraded = new DownloadTasksManagerDBController();
            // SetAppInstalled runs against the upgraded table, and the old row must still be read
            // back with its name.
            upgraded.SetAppInstalled("com.example.game7");
            assertEquals("game 7", upgraded.getAllTasks().get(0).getName());
        }
    }

    /** Twelve recorded tasks, more rows than the screen shows; the manager lists game 1 first. */
    private void addTwelveTasks() {
        MyDownloadFileInfo dfi = new MyDownloadFileInfo();
        dfi.icon = "https://sdk.appvendor.example/img/game_1.png";
        // Tasks are added from 12 down to 1. The manager listing game 1 first therefore shows it
        // puts the latest added first.
        for (int i = 12; i >= 1; i--) {
            String path = FileDownloadUtils.getDefaultSaveFilePath(url("" + i));
            // Ids come from FileDownloader's generateId for each URL and path, the same ids the
            // library derives.
            dbc.addTask(FileDownloadUtils.generateId(url("" + i), path), "game " + i, url("" + i), path, dfi);
        }
    }

    /** Slip: getChildAt(adapter position) sent progress and delete to the wrong row once the list scrolled. */
    @Test
    public void afterScrollingProgressAndDeleteReachTheirOwnRows() throws Exception {
        addTwelveTasks();
        DownloadActivity manager = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) manager.findViewById(R.id.game_download_list);
        // After scrolling to the last row, fewer than twelve children means views are recycled, so
        // adapter positions and child indexes differ.
        rv.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(rv.getChildCount() < 12);
        final TaskItemViewHolder last = row(manager, 11);
        // Starts the last row's download, and that row's own holder must reach the finished
        // status.
        last.taskActionBtn.performClick();
        runService();
        await(() -> text(last.taskStatusTv).equals("已完成"));

        manager.findViewById(R.id.del_all_download_file).performClick();
        assertEquals(View.VISIBLE, last.taskActionBtnDelete.getVisibility());
        last.taskActionBtnDelete.performClick();
        assertEquals(View.GONE, last.itemView.getVisibility());
        // Every other laid-out child stays visible after the delete.
        for (int i = 0; i < rv.getChildCount(); i++) {
            assertTrue(rv.getChildAt(i) == last.itemView || rv.getChildAt(i).getVisibility() == View.VISIBLE);
        }
    }

    /** Slip: a deleted row stayed in the list hidden; its view, reused on scrolling, hid another game's row. */
    @Test
    public void aDeletedRowStaysGoneAndHidesNoOtherRow() throws Exception {
        addTwelveTasks();
        DownloadActivity manager = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) manager.findViewById(R.id.game_download_list);
        TaskItemViewHolder first = row(manager, 0);
        String deleted = text(first.taskNameTv);
        manager.findViewById(R.id.del_all_download_file).performClick();
        first.taskActionBtnDelete.performClick();
        // Scrolling far down and back makes views get reused. No laid-out row may be hidden or
        // show the deleted name.
        for (int position : new int[]{10, 0}) {
            rv.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            for (int i = 0; i < rv.getChildCount(); i++) {
                TaskItemViewHolder h = (TaskItemViewHolder) rv.getChildViewHolder(rv.getChildAt(i));
                assertEquals(View.VISIBLE, h.itemView.getVisibility());
                assertFalse(deleted.equals(text(h.taskNameTv)));
            }
        }
    }

    /** Slip: after a failed update check or download another MainActivity started over the one that asked (and
     *  checked again), and the progress dialog stayed up. */
    @Test
    public void aFailedUpdateCheckOrDownloadLeavesTheUserOnTheirScreen() throws Exception {
        // The second listed app version. Removing its url makes the backend answer the check with
        // a 500.
        JsonObject newest = Backend.list("app_versions").get(1).getAsJsonObject();
        newest.remove("url");   // the stand-in fails: a 500
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> "获取服务器更新信息失败".equals(ShadowToast.getTextOfLatestToast()));

        // With a URL that cannot be served, the check succeeds but the download fails.
        newest.addProperty("url", "https://sdk.appvendor.example/apk/none.apk");
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog is closed and no new MainActivity has been started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(started(MainActivity.class.getName()));
    }

    /** Slip: receivers never unregistered piled up, so after the service restarted one install opened the manager twice. */
    @Test
    public void receiversGoWithTheServiceAndTheManager() throws Exception {
        download("7");
        // Destroying and recreating the service acts as a restart. A single install must then
        // produce exactly one showAppAddedDialog intent.
        service.destroy();
        service = Robolectric.buildService(MyDownloadService.class).create();
        install("com.example.game7", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(started("showAppAddedDialog") != null);
        assertNull(started("showAppAddedDialog"));

        ActivityController<DownloadActivity> manager = Robolectric.buildActivity(DownloadActivity.class).setup();
        // After the manager is destroyed, no receiver for the progress action may remain.
        manager.pause().stop().destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("GAME_DOWNLOAD_UPDATE_PROGRESS")));
    }
}
