/*
 * The start: runs the app in Robolectric, its host here, as a phone's launcher would. It starts
 * the replacement server, registers the Play services stand-in, grants the permissions the app
 * asks for, launches SplashScreenActivity, lets the splash time pass, follows its intent into
 * ContainerActivity and lets the first screen load. Then it taps the drawer rows named in the
 * system property start.rows ("Home,My_Account,Share,...", "_" for a space; Share is the drawer's
 * share button).
 * For each screen it prints the toolbar's title and writes a PNG to start.dir (default
 * target/start); for Share it prints the shared text.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.syronor.cashapp.R;
import com.syronor.cashapp.activity.ContainerActivity;
import com.syronor.cashapp.activity.SplashScreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs the main looper for about the given time, letting answers from the network in. */
    public static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Grants the permissions the app asks for, as a user allowing them. */
    public static void allowPermissions(Application application) {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    /** Launches SplashScreenActivity as the launcher does and follows its intent. */
    public static ContainerActivity throughSplash(Application application) throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(application, SplashScreenActivity.class.getName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            settle(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            throw new IllegalStateException("the splash screen started nothing");
        }
        return Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
    }

    /** Taps a row of the open drawer, then runs the frames of the drawer's closing slide. */
    public static void tapRow(ContainerActivity container, int position) {
        DrawerLayout drawer = container.findViewById(R.id.drawerLayout);
        drawer.openDrawer(GravityCompat.START, false);
        ListView rows = container.findViewById(R.id.drawer_list);
        rows.performItemClick(rows.getChildAt(position), position, position);
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        StubServer server = new StubServer(application);
        try {
            PlayServices.register(application);
            allowPermissions(application);
            ContainerActivity container = throughSplash(application);
            settle(2000);
            show(container, 0);
            String rows = System.getProperty("start.rows", "");
            String[] names = application.getResources().getStringArray(R.array.nav_drawer_items);
            int step = 1;
            for (String row : rows.isEmpty() ? new String[0] : rows.replace('_', ' ').split(",")) {
                if (row.trim().equals("Share")) {
                    ((DrawerLayout) container.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
                    container.findViewById(R.id.drawer_btnShare).performClick();
                    settle(2000);
                    Intent share = shadowOf(container).getNextStartedActivity();
                    System.out.println("Shared: " + (share == null ? "nothing" : share.getStringExtra(Intent.EXTRA_TEXT)));
                    continue;
                }
                tapRow(container, Arrays.asList(names).indexOf(row.trim()));
                settle(2000);
                show(container, step++);
            }
        } finally {
            server.stop();
        }
    }

    private static void show(AppCompatActivity activity, int step) throws Exception {
        String title = String.valueOf(activity.getSupportActionBar().getTitle());
        System.out.println("Screen: " + title);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("start.dir", "target/start"));
        dir.mkdirs();
        File png = new File(dir, step + "-" + title.replace(' ', '_') + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
