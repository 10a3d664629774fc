/*
 * End-to-end Robolectric tests of the capture flow: permission gating, single and batch shots,
 * gallery picks, the crop screen's tools, the enhance filters, polygon validity and the crop
 * geometry. Each test drives screens by clicking their views, then follows the next started intent
 * through next(), which builds and sets up the target activity. Background work is waited out with
 * await(), which idles the main looper until a check passes. Pictures reach the next screen
 * through ScanState's static fields, and each shot's image is picked through the
 * "cameraview.picture" system property, set before the shutter is pressed.
 */
package com.torvirel.scankaro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.doc.scanner.crop.ScanState;
import app.storage.DocStorage;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Grid;
import com.otaliastudios.cameraview.controls.Hdr;
import com.torvirel.scankaro.crop.ImageCropActivity;
import com.torvirel.scankaro.crop.PolygonView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.Supplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest
{
    /**
     * Holds the JPEG files written as shots and picks; removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pickButtonsOpenTheCameraOnlyWithPermission() throws Exception
    {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Denied first, so the pick button must ask instead of opening the camera.
        shadowOf(app).denyPermissions(storage);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btnPick).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        // A denied answer must show a toast and start nothing.
        home.onRequestPermissionsResult(101, storage, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Required permission '" + storage[0] + "' not granted", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(app).grantPermissions(storage);
        home.findViewById(R.id.btnPick).performClick();
        // From the home screen no document is named, so the shots start a new one.
        assertNull(next(home, CameraActivity.class).docName);
        Intent open = new Intent(app, DocActivity.class).putExtra("docName", "Doc_1");
        DocActivity doc = Robolectric.buildActivity(DocActivity.class, open).setup().get();
        doc.findViewById(R.id.btnPick).performClick();
        // From an open document its name is passed on, so the shots are added to it.
        assertEquals("Doc_1", next(doc, CameraActivity.class).docName);
    }

    @Test
    public void singleShotMakesADocumentThenAppendsToIt() throws Exception
    {
        System.setProperty("cameraview.picture", jpeg(Color.WHITE));
        DocActivity doc = singleShot(null);
        // A new document is named "Doc_" plus a yyyyMMdd_HHmmss time.
        assertTrue(doc.docName.matches("Doc_\\d{8}_\\d{6}"));
        assertTrue(DocStorage.getDocSet(app).containsKey(doc.docName));
        assertEquals(1, doc.docPages.size());
        assertTrue(doc.docPages.get(0).path.endsWith(doc.docName + "_1.jpg"));
        // A document whose name only starts with this one's must not be counted: its files are
        // "<name> 2_N.jpg", which isDocFile rejects for this name, so the second shot becomes page
        // 2.
        Docs.make(app, doc.docName + " 2", "20240101_000000", "R");
        assertEquals(2, singleShot(doc.docName).docPages.size());
        assertTrue(new File(app.getFilesDir(), doc.docName + "_2.jpg").exists());
    }

    @Test
    public void batchSavesTheShotsInOrderWithTheChosenFilter() throws Exception
    {
        CameraActivity camera = batchCamera();
        // Three different colours, so a shot saved out of order would fail the per-page check.
        String[] shots = {jpeg(Color.rgb(200, 100, 100)), jpeg(Color.rgb(100, 200, 100)), jpeg(Color.rgb(100, 100, 200))};
        for (String shot : shots)
        {
            shoot(camera, shot);
        }
        assertEquals("3", text(camera, R.id.batchCounter));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.batchCloseBtn).getVisibility());
        // While a batch is open the gallery button is hidden.
        assertEquals(View.GONE, camera.findViewById(R.id.galleryBtn).getVisibility());
        assertNotNull(((ImageView) camera.findViewById(R.id.batchPreview)).getDrawable());
        camera.findViewById(R.id.batchdoneBtn).performClick();
        Activity screen = cropEach(camera, 3);
        String doc = save(next(screen, EnhancedImageActivity.class), R.id.colorimg).docName;
        for (int n = 1; n <= 3; n++)
        {
            // JPEG saving is lossy, so each page is compared with enhanceColor of its own shot
            // within a tolerance of 8 per channel.
            near(DocStorage.enhanceColor(BitmapFactory.decodeFile(shots[n - 1])).getPixel(30, 40), page(doc, n).getPixel(30, 40));
        }
        // Saving the batch removes the waiting batch_N files.
        assertEquals(0, DocStorage.getDocPages(app, "batch_").size());
    }

    @Test
    public void closeDiscardsTheBatch() throws Exception
    {
        CameraActivity camera = batchCamera();
        shoot(camera, jpeg(Color.RED));
        shoot(camera, jpeg(Color.BLUE));
        camera.findViewById(R.id.batchCloseBtn).performClick();
        assertEquals(0, DocStorage.getDocPages(app, "batch_").size());
        // Close resets both the counter field and the files, so the next shot starts again at
        // batch_1.
        assertEquals(0, camera.batchCounter);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.modeMenu).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.batchBox).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.galleryBtn).getVisibility());
        shoot(camera, jpeg(Color.GREEN));
        assertEquals("1", text(camera, R.id.batchCounter));
        // Waiting shots have no ".jpg" suffix, matching the batch_N form of isDocFile.
        assertTrue(new File(app.getFilesDir(), "batch_1").exists());
    }

    @Test
    public void controlsSetTheCameraAndTheirIcons()
    {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        CameraView view = camera.findViewById(R.id.camera);
        ImageView grid = camera.findViewById(R.id.gridBtn);
        ImageView hdr = camera.findViewById(R.id.hdrBtn);
        ImageView flash = camera.findViewById(R.id.flashBtn);
        // Each click toggles: the first turns grid and HDR on, the second off, and the icon
        // follows.
        grid.performClick();
        hdr.performClick();
        assertEquals(Grid.DRAW_3X3, view.getGrid());
        assertEquals(Hdr.ON, view.getHdr());
        assertIcons(new int[] {R.drawable.ic_baseline_grid_on, R.drawable.ic_baseline_hdr_on_24}, grid, hdr);
        grid.performClick();
        hdr.performClick();
        assertEquals(Grid.OFF, view.getGrid());
        assertEquals(Hdr.OFF, view.getHdr());
        assertIcons(new int[] {R.drawable.ic_baseline_grid_off, R.drawable.ic_baseline_hdr_off_24}, grid, hdr);
        View menu = camera.findViewById(R.id.flashOptn);
        int[] radios = {R.id.radioAuto, R.id.radioOn, R.id.radioOff, R.id.radioTorch};
        Flash[] modes = {Flash.AUTO, Flash.ON, Flash.OFF, Flash.TORCH};
        int[] icons = {R.drawable.ic_baseline_flash_auto_24, R.drawable.ic_flash_on, R.drawable.ic_baseline_flash_off, R.drawable.ic_baseline_torch};
        // For each flash mode the button opens the menu and the radio sets the mode, swaps the
        // icon and closes the menu.
        for (int i = 0; i < 4; i++)
        {
            flash.performClick();
            assertEquals(View.VISIBLE, menu.getVisibility());
            camera.findViewById(radios[i]).performClick();
            assertEquals(modes[i], view.getFlash());
            assertIcons(new int[] {icons[i]}, flash);
            assertEquals(View.GONE, menu.getVisibility());
        }
        flash.performClick();
        // A touch on the camera view closes an open flash menu; the event is a down at (5, 5).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void galleryPicksBecomePagesInPickOrder() throws Exception
    {
        String[] paths = {jpeg(Color.rgb(40, 40, 40)), jpeg(Color.rgb(220, 220, 220))};
        // Stands in for the "media" authority so the picked document ids resolve to the test's
        // JPEG paths.
        ShadowContentResolver.registerProviderInternal("media", media(paths));
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // A result with no clip data starts nothing and keeps the camera screen open.
        pick(camera, new Intent());
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertFalse(camera.isFinishing());
        // Two document URIs in pick order; "image:N" selects paths[N - 1].
        ClipData clip = ClipData.newRawUri("", document("image:1"));
        clip.addItem(new ClipData.Item(document("image:2")));
        Intent picked = new Intent();
        picked.setClipData(clip);
        pick(camera, picked);
        Activity screen = cropEach(camera, 2);
        String doc = save(next(screen, EnhancedImageActivity.class), R.id.bwimg).docName;
        // Luminance 40 is below 128 and 220 is not, so the black and white filter gives black then
        // white, which also proves pick order was kept.
        near(Color.BLACK, page(doc, 1).getPixel(30, 40));
        near(Color.WHITE, page(doc, 2).getPixel(30, 40));
    }

    @Test
    public void cropToolsTurnGrayResetAndCropAlongTheShape() throws Exception
    {
        // 60x80, red for x below 30 and blue from 30 on.
        Bitmap original = image(Color.RED, Color.BLUE);
        ImageCropActivity crop = cropScreen(original);
        tap(crop, R.id.ivRotate);
        // Turned a quarter: 80 wide.
        assertEquals(80, crop.bitmap.getWidth());
        // A clockwise turn sends the left red half to the top rows, so (40, 10) is red; an
        // anticlockwise turn would make it blue.
        near(Color.RED, crop.bitmap.getPixel(40, 10));
        tap(crop, R.id.ivRotateL);
        // Turning back the other way restores the 60 width.
        assertEquals(60, crop.bitmap.getWidth());
        tap(crop, R.id.ivInvert);
        int gray = crop.bitmap.getPixel(10, 40);
        // The image the invert tool leaves is expected grey, every channel equal.
        assertTrue(Color.red(gray) == Color.green(gray) && Color.green(gray) == Color.blue(gray));
        tap(crop, R.id.ivRebase);
        // The rebase tool brings back the original pixels.
        assertTrue(crop.bitmap.sameAs(original));
        PointF[] c = crop.polygonView.getCorners();
        // Corner order 0, 2, 1, 3 makes the outline cross itself, so the crop must be refused with
        // a toast, nothing started and the bitmap unchanged.
        crop.polygonView.setCorners(c[0], c[2], c[1], c[3]);
        tap(crop, R.id.btnImageCrop);
        assertEquals("You have not selected a valid field. Please make corrections until the lines are blue", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(crop).getNextStartedActivity());
        assertTrue(crop.bitmap.sameAs(original));
        float mid = (c[0].x + c[1].x) / 2;
        // From the middle of the top edge to the right edge: the blue half.
        crop.polygonView.setCorners(new PointF(mid, c[0].y), c[1], c[2], new PointF(mid, c[3].y));
        tap(crop, R.id.btnImageCrop);
        assertNotNull(next(crop, EnhancedImageActivity.class));
        // The crop is measured in bitmap pixels, not screen ones: 60 - 30 = 30 wide.
        assertEquals(30, ScanState.selectedBitmap.getWidth());
        near(Color.BLUE, ScanState.selectedBitmap.getPixel(15, 40));
        crop.findViewById(R.id.btnClose).performClick();
        assertTrue(crop.isFinishing());
    }

    @Test
    public void enhanceShowsFourPreviewsAndSavesTheChosenOne() throws Exception
    {
        // One flat colour, so any pixel shows the filter's result.
        ScanState.selectedBitmap = image(Color.rgb(60, 120, 180), Color.rgb(60, 120, 180));
        EnhancedImageActivity enhance = Robolectric.buildActivity(EnhancedImageActivity.class).setup().get();
        String doc = save(enhance, R.id.gamaimg).docName;
        for (ImageView preview : new ImageView[] {enhance.origImageView, enhance.bwImageView, enhance.colorImageView, enhance.gammaImageView})
        {
            assertNotNull(preview.getDrawable());
        }
        // The chosen preview is shown as the large image.
        assertSame(enhance.gammaBitmap, ((BitmapDrawable) enhance.cropImageView.getDrawable()).getBitmap());
        // Gamma 1.5 per channel: 255 * (60/255)^(2/3) rounds to 97, 120 gives 154, 180 gives 202.
        near(Color.rgb(97, 154, 202), page(doc, 1).getPixel(30, 40));
    }

    @Test
    public void filtersChangeEachPixelByItsRule()
    {
        int[] pixels = {Color.rgb(200, 100, 100), Color.rgb(0, 128, 255), Color.rgb(128, 128, 128)};
        Bitmap source = Bitmap.createBitmap(pixels, 3, 1, Bitmap.Config.ARGB_8888);
        // Luminance of (200, 100, 100) is 129 and of grey 128 is 128, both not below 128, so
        // white; (0, 128, 255) gives 104, so black.
        assertArrayEquals(new int[] {Color.WHITE, Color.BLACK, Color.WHITE}, pixels(DocStorage.toBlackAndWhite(source)));
        // For (200, 100, 100) with luminance 129: red 129 + 71 * 1.4 = 228.4, then (228.4 - 128) *
        // 1.2 + 128 rounds to 248; green 88.4 gives 80. Grey has no spread from its luminance and
        // stays 128.
        assertArrayEquals(new int[] {Color.rgb(248, 80, 80), Color.rgb(0, 140, 255), Color.rgb(128, 128, 128)}, pixels(DocStorage.enhanceColor(source)));
        // Gamma table values: 200 maps to 217, 100 to 137, 128 to 161.
        assertArrayEquals(new int[] {Color.rgb(217, 137, 137), Color.rgb(0, 161, 255), Color.rgb(161, 161, 161)}, pixels(DocStorage.applyGamma(source)));
    }

    @Test
    public void onlyAConvexPolygonIsValid()
    {
        PolygonView polygon = new PolygonView(app);
        PointF a = new PointF(0, 0), b = new PointF(10, 0), c = new PointF(10, 10), d = new PointF(0, 10);
        polygon.setCorners(a, b, c, d);
        assertTrue(polygon.isValidShape());
        // The reversed order turns the other way at every corner and is still valid.
        polygon.setCorners(d, c, b, a);
        assertTrue(polygon.isValidShape());
        polygon.setCorners(a, c, b, d);
        assertFalse(polygon.isValidShape());
        // (3, 3) dents the square, so one turn has the other sign.
        polygon.setCorners(a, b, new PointF(3, 3), d);
        assertFalse(polygon.isValidShape());
        // a, b and (20, 0) lie on one line, so that turn is zero and counts for neither sign.
        polygon.setCorners(a, b, new PointF(20, 0), d);
        assertFalse(polygon.isValidShape());
    }

    @Test
    public void cropMapsThePolygonToBitmapPixelsAndStraightensIt()
    {
        ImageCropActivity crop = cropScreen(image(Color.RED, Color.BLUE));
        PointF[] c = crop.polygonView.getCorners();
        float mid = (c[0].x + c[1].x) / 2;
        // The left half, 30 by 80, all red.
        crop.polygonView.setCorners(c[0], new PointF(mid, c[1].y), new PointF(mid, c[2].y), c[3]);
        Bitmap half = crop.getCroppedImage();
        assertEquals(Arrays.asList(30, 80), Arrays.asList(half.getWidth(), half.getHeight()));
        near(Color.RED, half.getPixel(25, 40));
        // A trapezoid: top edge 60, bottom 30, left 80, right hypot(30, 80) = 85.4. The result
        // takes the longer of each pair: 60 by 85.
        crop.polygonView.setCorners(c[0], c[1], new PointF(mid, c[2].y), c[3]);
        Bitmap straight = crop.getCroppedImage();
        assertEquals(Arrays.asList(60, 85), Arrays.asList(straight.getWidth(), straight.getHeight()));
        // The stretched top row spans the whole width, so x = 50 is blue; the bottom row maps back
        // to bitmap x 0..30, so it is red there.
        near(Color.BLUE, straight.getPixel(50, 2));
        near(Color.RED, straight.getPixel(50, 80));
    }

    private CameraActivity batchCamera()
    {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.batchModeBtn).performClick();
        return camera;
    }

    private static void shoot(CameraActivity camera, String jpeg)
    {
        // Picked up by the camera on the next shutter press; idling lets the saved shot update the
        // screen.
        System.setProperty("cameraview.picture", jpeg);
        camera.findViewById(R.id.camerabtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // shutter, crop, save as the enhance screen offers: the document screen the app opens
    private DocActivity singleShot(String docName) throws Exception
    {
        // docName may be null, which makes a new document.
        Intent intent = new Intent(app, CameraActivity.class).putExtra("docName", docName);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        camera.findViewById(R.id.camerabtn).performClick();
        ImageCropActivity crop = next(camera, ImageCropActivity.class);
        // The camera closes once it has handed a shot to the crop screen.
        assertTrue(camera.isFinishing());
        crop.findViewById(R.id.btnImageCrop).performClick();
        return save(next(crop, EnhancedImageActivity.class), R.id.bwimg);
    }

    private static DocActivity save(EnhancedImageActivity enhance, int filter) throws Exception
    {
        // Waits for the previews built in the background before choosing a filter and finishing.
        await(() -> enhance.cropImageView.getDrawable());
        enhance.findViewById(filter).performClick();
        enhance.findViewById(R.id.finsihbtn).performClick();
        return next(enhance, DocActivity.class);
    }

    private static void pick(CameraActivity camera, Intent picked)
    {
        camera.findViewById(R.id.galleryBtn).performClick();
        // Answers the gallery intent the button started, as if the user picked with a RESULT_OK
        // result.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_OK, picked);
    }

    private static ImageCropActivity cropScreen(Bitmap bitmap)
    {
        ScanState.selectedBitmap = bitmap;
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class).setup().get();
        // Runs the pending layout so the image and polygon corners are placed before the test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return crop;
    }

    private static void tap(Activity screen, int id) throws Exception
    {
        screen.findViewById(id).performClick();
        View progress = screen.findViewById(R.id.progressBar);
        // The tools run in the background behind the progress bar; gone means the new bitmap is in
        // place.
        await(() -> progress.getVisibility() == View.GONE);
    }

    // crops each of the total pages in turn, checking its "n/total" counter; returns the last crop screen
    private static Activity cropEach(Activity screen, int total) throws Exception
    {
        for (int n = 1; n <= total; n++)
        {
            screen = next(screen, ImageCropActivity.class);
            // Each crop screen of a multi-page run shows "n/total".
            assertEquals(n + "/" + total, text(screen, R.id.batchCounterCroptv));
            screen.findViewById(R.id.btnImageCrop).performClick();
        }
        return screen;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception
    {
        // Fails unless the next started activity is of the expected class.
        Intent intent = await(() -> shadowOf(from).getNextStartedActivity());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // idles the main looper until the check gives a value other than null or false (5 s at most)
    private static <T> T await(Supplier<T> check) throws Exception
    {
        // 500 tries of 10 ms, about 5 seconds.
        for (int i = 0; i < 500; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.get();
            // Null and false both mean not yet, so one helper serves object and boolean checks.
            if (value != null && !Boolean.FALSE.equals(value))
            {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static Bitmap image(int left, int right)
    {
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        int[] half = new int[30 * 80];
        Arrays.fill(half, right);
        // Fills columns 30 to 59 with the second colour, stride 30.
        bitmap.setPixels(half, 0, 30, 30, 0, 30, 80);
        return bitmap;
    }

    private String jpeg(int color) throws Exception
    {
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // Even at quality 100 JPEG is lossy, which is why near() is used on decoded pages.
            image(color, color).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }

    private Bitmap page(String doc, int n)
    {
        // Pages are stored as "<doc>_<n>.jpg" in the app's files directory.
        return BitmapFactory.decodeFile(new File(app.getFilesDir(), doc + "_" + n + ".jpg").getPath());
    }

    private static Uri document(String id)
    {
        return DocumentsContract.buildDocumentUri("com.android.providers.media.documents", id);
    }

    // MediaStore as CameraActivity queries it: the DATA column of the image with the given _ID
    private static ContentProvider media(String[] paths)
    {
        return new ContentProvider()
        {
            @Override
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order)
            {
                MatrixCursor cursor = new MatrixCursor(columns);
                // args[0] is the image number, 1-based.
                cursor.addRow(new Object[] {paths[Integer.parseInt(args[0]) - 1]});
                return cursor;
            }

            @Override
            public boolean onCreate()
            {
                return true;
            }

            @Override
            public String getType(Uri uri)
            {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values)
            {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args)
            {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args)
            {
                return 0;
            }
        };
    }

    private static String text(Activity screen, int id)
    {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int[] pixels(Bitmap bitmap)
    {
        int[] pixels = new int[bitmap.getWidth()];
        // Reads only the first row, enough for the 1-pixel-high filter test.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), 1);
        return pixels;
    }

    private static void assertIcons(int[] icons, ImageView... views)
    {
        for (int i = 0; i < views.length; i++)
        {
            // Compares the resource each drawable was made from, as Robolectric records it.
            assertEquals(icons[i], shadowOf(views[i].getDrawable()).getCreatedFromResId());
        }
    }

    private static void near(int expected, int actual)
    {
        // Each 8-bit channel of the two ARGB colours may differ by at most 8.
        for (int shift = 0; shift < 32; shift += 8)
        {
            assertEquals(expected >> shift & 255, actual >> shift & 255, 8.0);
        }
    }
}
