package com.jalvidor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Stand-in for the snapshot app, another program that takes the product photos: under
 * Robolectric it does the host's part and no more. It installs the package
 * com.jalvidor.JalvidorSnapshot with a share activity (ACTION_SEND, text/plain) whose name holds
 * "jalvidor.lectrasnapshot", and answers the request the app sent it with RESULT_OK, a JPEG photo
 * behind EXTRA_STREAM and the photo's annotation_name and annotation_folder.
 */
public final class SnapshotApp {

    public static final String PACKAGE = "com.jalvidor.JalvidorSnapshot";
    public static final String FOLDER = "Snapshots";
    private static final ComponentName SHARE = new ComponentName(PACKAGE, "com.jalvidor.lectrasnapshot.ShareActivity");
    private static int photos;

    private SnapshotApp() {
    }

    public static void install() throws IntentFilter.MalformedMimeTypeException {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        packageManager.installPackage(info);
        packageManager.addActivityIfNotPresent(SHARE);
        IntentFilter share = new IntentFilter(Intent.ACTION_SEND);
        share.addCategory(Intent.CATEGORY_DEFAULT);
        share.addDataType("text/plain");
        packageManager.addIntentFilterForActivity(SHARE, share);
    }

    /** The snapshot app's answer: a width x height JPEG photo with its name and folder. */
    public static Intent photo(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x00897B));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);

        String name = "IMG_" + (++photos) + ".jpg";
        Uri stream = Uri.parse("content://" + PACKAGE + ".photos/" + name);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(stream, new ByteArrayInputStream(jpeg.toByteArray()));
        return new Intent().putExtra(Intent.EXTRA_STREAM, stream)
                .putExtra("annotation_name", name).putExtra("annotation_folder", FOLDER);
    }

    /** Sends the answer to the request the app started from this activity; false if it sent none here. */
    public static boolean answer(Activity app, Intent answer) {
        ShadowActivity.IntentForResult request = shadowOf(app).getNextStartedActivityForResult();
        if (request == null || !PACKAGE.equals(request.intent.getPackage())) {
            return false;
        }
        shadowOf(app).receiveResult(request.intent, Activity.RESULT_OK, answer);
        return true;
    }
}
