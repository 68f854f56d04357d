/*
 * Robolectric tests, with native graphics so bitmaps hold real pixels, of the image screens:
 * camera and gallery into the preview, resize and rotate, pen drawing, stamps, filters, the
 * thumbnail cache and the upload service. open builds each screen and keeps its controller in
 * screens. openChild pauses and stops a parent while its child runs, and returnResult restarts and
 * resumes the parent around the child's result, in the order the system uses. Rotation, saving,
 * filters and uploads run on other threads. until waits for them by advancing the main looper in
 * 100 ms steps, for up to 20 seconds of real time. Pictures come from halves and writeImage, and
 * pixels are compared per channel with a tolerance below 8.
 */
package com.fc2.fc2blog.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fc2.fc2blog.AppHost;
import com.fc2.fc2blog.R;
import com.fc2.fc2blog.common.CommonAppDef;
import com.fc2.fc2blog.common.ImageUploadService;
import com.fc2.net.ImageCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditingTest {

	/**
	 * Keyed by identity, one entry per built activity; static, so setUp clears it before each
	 * test.
	 */
	private static final Map<Activity, ActivityController<? extends Activity>> screens = new IdentityHashMap<Activity, ActivityController<? extends Activity>>();

	@Before
	public void setUp() {
		screens.clear();
		AppHost.begin();
		// Storage is mounted and reports free blocks, so screens that write to external storage
		// can go on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 10000, 10000);
		// Saves alice's account, blog URL and the paid flag in the "pref" preferences before any
		// screen is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit().putString("blogid", "alice")
				.putString("userPass", "alicepass1").putString("url", "http://alice.blog.fc2.com/")
				.putBoolean("paid_user", true).commit();
		// Calls on MediaStore's authority reach the MediaScanner below, which gives back a file
		// Uri.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	@Test
	public void cameraPhotoIsPreviewedAndUploadedByTheEditor() throws Exception {
		Activity editor = editor();
		// Item 0 of the image menu opens the camera screen.
		Activity camera = insertImage(editor, 0);
		// The camera screen asks the system camera for a photo.
		Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// the camera app's part: it writes the photo where it was asked to
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 300x200 red picture to the path the camera screen gave in EXTRA_OUTPUT.
		writeImage(new File(out.getPath()), 300, 200, Color.RED);
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent());

		// After the capture, the camera screen opens the preview.
		Activity preview = openChild(camera);
		assertEquals(ImagePreview.class, preview.getClass());
		showsImage(preview, 300, 200);

		preview.findViewById(R.id.capturePreview_useButton).performClick();
		// Using the picture makes the preview finish with result code 5, which the camera screen
		// passes on.
		returnResult(camera, preview);
		assertEquals(5, shadowOf(camera).getResultCode());
		// With the camera screen's result the editor starts the upload service for the picture.
		returnResult(editor, camera);

		Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ImageUploadService.class.getName(), upload.getComponent().getClassName());
		// The service's "path" extra names the file to send; it still holds the 300 px wide red
		// photo.
		Bitmap sent = BitmapFactory.decodeFile(upload.getStringExtra("path"));
		assertEquals(300, sent.getWidth());
		assertColor(Color.RED, sent.getPixel(10, 10));
	}

	@Test
	public void resizeAndRotateSaveAFileOfTheNewSizeAndOrientation() throws Exception {
		// 500x300, left half red and right half blue.
		Activity preview = preview(halves(500, 300, Color.RED, Color.BLUE));
		preview.findViewById(R.id.capturePreview_resizeButton).performClick();
		final Activity resize = openChild(preview);
		assertEquals(ImageResizePinch.class, resize.getClass());

		// The 400 button scales the width to 400 and keeps the ratio: 300 * 400 / 500 = 240.
		resize.findViewById(R.id.imageresize_400_button).performClick();
		assertEquals("400 x 240", ((TextView) resize.findViewById(R.id.text_image_size)).getText().toString());
		resize.findViewById(R.id.imageresize_rotate_button).performClick();
		// Rotation runs off the main thread, so the test waits for the label to show the swapped
		// size.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "240 x 400".equals(((TextView) resize.findViewById(R.id.text_image_size)).getText().toString());
			}
		});
		// Deciding saves the picture on a background thread and then finishes the screen.
		resize.findViewById(R.id.imageresize_decision_button).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return resize.isFinishing();
			}
		});
		// The saved file's path comes back under "imageFilePath".
		assertEquals(5, shadowOf(resize).getResultCode());
		Bitmap saved = BitmapFactory.decodeFile(shadowOf(resize).getResultIntent().getStringExtra("imageFilePath"));
		assertEquals(240, saved.getWidth());
		assertEquals(400, saved.getHeight());
		// turned a quarter clockwise: the left (red) half is now on top
		assertColor(Color.RED, saved.getPixel(120, 20));
		assertColor(Color.BLUE, saved.getPixel(120, 380));

		returnResult(preview, resize);
		// After the result the preview shows the rotated 240x400 picture.
		showsImage(preview, 240, 400);
	}

	@Test
	public void sizeDialogOpenedAgainAfterARotationOffersTheRotatedLimits() throws Exception {
		Activity preview = preview(halves(500, 300, Color.RED, Color.BLUE));
		click(preview, R.id.capturePreview_resizeButton);
		final Activity resize = openChild(preview);
		// The size dialog shows the largest width and height allowed, here those of the 500x300
		// picture.
		click(resize, R.id.image_size_input);
		assertEquals("500", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.w_max)).getText().toString());
		// Closed without a choice, so only the rotation changes the picture.
		ShadowDialog.getLatestDialog().cancel();
		click(resize, R.id.imageresize_rotate_button);
		// Rotation is done once the progress view is hidden.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return resize.findViewById(R.id.progress).getVisibility() != View.VISIBLE;
			}
		});
		click(resize, R.id.image_size_input);
		// After a quarter turn the limits swap: 300 wide and 500 high.
		assertEquals("300", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.w_max)).getText().toString());
		assertEquals("500", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.h_max)).getText().toString());
	}

	@Test
	public void pinchingThePictureNarrowerResizesItByTheFingersTravelOnly() throws Exception {
		Activity preview = preview(halves(500, 300, Color.RED, Color.BLUE));
		click(preview, R.id.capturePreview_resizeButton);
		Activity resize = openChild(preview);
		ImageView image = (ImageView) resize.findViewById(R.id.image_preview);
		// The pinch needs the picture shown, because the view's size sets where the fingers land.
		untilShown(image);
		// 0.1 px of width a px: fingers 200 px closer, then held still, take 20 px off
		pinch(image, 300, 100, 20);
		// 500 - 20 = 480 wide; the height keeps the ratio: 480 * 300 / 500 = 288.
		assertEquals("480 x 288", ((TextView) resize.findViewById(R.id.text_image_size)).getText().toString());
	}

	@Test
	public void penStrokesWithTheChosenColourWidthAndEdgeAreInTheSavedImage() throws Exception {
		// An all-black picture, so the pen and edge colours can be told apart from it.
		Activity preview = preview(halves(200, 150, Color.BLACK, Color.BLACK));
		preview.findViewById(R.id.capturePreview_drawButton).performClick();
		final Activity draw = openChild(preview);
		ImageView image = (ImageView) draw.findViewById(R.id.image_preview);
		untilShown(image);
		// Each click opens a menu and picks from it in turn: the mode menu, its colour item, then
		// colour 12.
		click(draw, R.id.mode, R.id.mode_color, R.id.id_draw_color_12);
		click(draw, R.id.mode, R.id.mode_pen, R.id.id_draw_width_12px);
		// Turns the edge on with width 5px, then picks edge colour 16 from the menu shown next.
		click(draw, R.id.mode, R.id.mode_edge, R.id.edge_width, R.id.id_draw_edge_width_5px);
		click(draw, R.id.edge_color, R.id.id_edge_draw_color_16);

		View layer = draw.findViewById(R.id.drawLayer);
		LinearLayout.LayoutParams shown = (LinearLayout.LayoutParams) image.getLayoutParams();
		// The image's margins and shown size place the stroke inside the picture: across its full
		// width at half its shown height.
		stroke(layer, shown.leftMargin, shown.leftMargin + shown.width, shown.topMargin + shown.height / 2);
		// A second stroke 4 px below the top edge, which the undo then removes.
		stroke(layer, shown.leftMargin, shown.leftMargin + shown.width, shown.topMargin + 4);
		click(draw, R.id.undo);
		// OK saves on a background thread and finishes the screen.
		click(draw, R.id.ok);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return draw.isFinishing();
			}
		});

		assertEquals(5, shadowOf(draw).getResultCode());
		Bitmap saved = BitmapFactory.decodeFile(shadowOf(draw).getResultIntent().getStringExtra("imageFilePath"));
		// The centre of the 200x150 picture, (100, 75), lies on the pen line and carries its red.
		assertColor(0xFFFF0000, saved.getPixel(100, 75));
		boolean edged = false;
		// Looks below the line's centre, down to y = 99, for the edge colour; where the edge
		// begins depends on the scale from screen to picture.
		for (int y = 75; y < 100; y++) {
			edged |= near(0xFF0066FF, saved.getPixel(100, y));
		}
		assertTrue(edged);
		// the undone stroke along the top is not saved
		assertColor(Color.BLACK, saved.getPixel(100, 2));
	}

	@Test
	public void drawScreenForALargePictureThatCannotBeReadReportsFailure() throws Exception {
		// A 700x650 picture, large enough that the draw screen offers to shrink it first.
		File picture = halves(700, 650, Color.RED, Color.BLUE);
		Activity preview = preview(picture);
		click(preview, R.id.capturePreview_drawButton);
		Activity draw = openChild(preview);
		// the picture is gone by the time the user agrees to have it shrunk
		picture.delete();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		// The draw screen reads the deleted file, fails and finishes.
		untilFinished(draw);
		// Failure comes back as result code 6.
		assertEquals(6, shadowOf(draw).getResultCode());
	}

	@Test
	public void stampLeftPendingShowsAgainAfterBackFromTheSizeScreen() throws Exception {
		Activity preview = preview(halves(200, 150, Color.WHITE, Color.WHITE));
		click(preview, R.id.capturePreview_stampButton);
		Activity stamp = openChild(preview);
		final ImageView layer = (ImageView) stamp.findViewById(R.id.stampLayer);
		// The stamp layer is drawn once the screen has shown the picture.
		untilShown(layer);
		// Closes the dialog the stamp screen shows on opening.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		click(stamp, R.id.stamp);
		Activity select = openChild(stamp);
		// Picks the category, then the tab of stamps shown.
		click(select, R.id.cat_event, R.id.tab_mono);
		GridView grid = (GridView) select.findViewById(R.id.stamps);
		// The grid needs a real row view for the click, so the adapter builds one.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		returnResult(stamp, select);
		// Once the chosen stamp is back, the layer redraws and the test waits for it.
		untilShown(layer);

		LinearLayout.LayoutParams shown = (LinearLayout.LayoutParams) ((ImageView) stamp.findViewById(R.id.image_preview)).getLayoutParams();
		int[] at = new int[2];
		// The touch goes to the centre of the shown picture, in window coordinates.
		layer.getLocationInWindow(at);
		float x = at[0] + shown.leftMargin + shown.width / 2f;
		float y = at[1] + shown.topMargin + shown.height / 2f;
		layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// Edit opens the size screen for the stamp still waiting to be fixed.
		click(stamp, R.id.edit);
		Activity size = openChild(stamp);
		// Back from the size screen returns without choosing a size.
		size.onBackPressed();
		returnResult(stamp, size);
		Bitmap pending = ((BitmapDrawable) layer.getDrawable()).getBitmap();
		// The pixel 10 px left of and 10 px below the tap still shows the pale 0xFFE0E0E0
		// background, so the stamp is still pending after the return.
		assertEquals(0xFFE0E0E0, pending.getPixel((int) x - at[0] - 10, (int) y - at[1] + 10));
	}

	@Test
	public void chosenStampPlacedAndSizedIsDrawnIntoTheSavedImage() throws Exception {
		Activity preview = preview(halves(200, 150, Color.WHITE, Color.WHITE));
		preview.findViewById(R.id.capturePreview_stampButton).performClick();
		Activity stamp = openChild(preview);
		// The stamp button opens ImageStampPinch.
		assertEquals(ImageStampPinch.class, stamp.getClass());
		final ImageView layer = (ImageView) stamp.findViewById(R.id.stampLayer);
		untilShown(layer);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();

		stamp.findViewById(R.id.stamp).performClick();
		Activity select = openChild(stamp);
		click(select, R.id.cat_event, R.id.tab_mono);
		GridView grid = (GridView) select.findViewById(R.id.stamps);
		// The mono tab of the event category holds exactly one stamp.
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		returnResult(stamp, select);
		untilShown(layer);

		// put it on the middle of the picture; until it is fixed it shows on its pale background
		ImageView image = (ImageView) stamp.findViewById(R.id.image_preview);
		// The on-screen size and margins of the picture, used to tap its centre and, further down,
		// to scale to picture pixels.
		LinearLayout.LayoutParams shown = (LinearLayout.LayoutParams) image.getLayoutParams();
		int[] at = new int[2];
		layer.getLocationInWindow(at);
		float x = at[0] + shown.leftMargin + shown.width / 2f;
		float y = at[1] + shown.topMargin + shown.height / 2f;
		layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		Bitmap pending = ((BitmapDrawable) layer.getDrawable()).getBitmap();
		// Read from the layer's own bitmap, so the window offset is taken off and layer pixels map
		// 1:1 to view pixels.
		assertEquals(0xFFE0E0E0, pending.getPixel((int) x - at[0] - 10, (int) y - at[1] + 10));

		stamp.findViewById(R.id.edit).performClick();
		Activity size = openChild(stamp);
		((SeekBar) size.findViewById(R.id.stamp_size_bar)).setProgress(100);
		// Progress 100 is scale 1, i.e. the stamp at full size.
		size.findViewById(R.id.stamp_size_ok).performClick();
		returnResult(stamp, size);
		final Activity stamping = stamp;
		// OK draws the stamp into the picture and saves it on a background thread.
		stamp.findViewById(R.id.ok).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return stamping.isFinishing();
			}
		});

		assertEquals(5, shadowOf(stamp).getResultCode());
		Bitmap saved = BitmapFactory.decodeFile(shadowOf(stamp).getResultIntent().getStringExtra("imageFilePath"));
		// Stamping keeps the picture's 200 px width.
		assertEquals(200, saved.getWidth());
		// The stamp's grey, rgb(110, 110, 110), covers the picture's centre where it was placed.
		assertColor(Color.rgb(110, 110, 110), saved.getPixel(100, 75));
		// full size (scale 1): the stamp's top bar reaches 22 of its 48 px above the middle
		float toPicture = 200f / shown.width;
		assertColor(Color.rgb(110, 110, 110), saved.getPixel(100, 75 - Math.round(22 * toPicture)));
		// The corner stays white, outside the stamp.
		assertColor(Color.WHITE, saved.getPixel(5, 5));
	}

	@Test
	public void pinchOnTheStampSizeScreenScalesByTheFingersTravelOnly() throws Exception {
		// Opens the size screen directly, as the stamp screen would, with a stamp and a starting
		// scale of 0.5.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageStampSizePinch.class);
		intent.putExtra("stampId", R.drawable.vstp_cat_cut_wrm_001);
		intent.putExtra("scale", 0.5f);
		Activity size = open(ImageStampSizePinch.class, intent);
		// 0.001 a px: fingers 50 px further apart, 5 px a move, then held still, make 0.5 into 0.55
		pinch(size.findViewById(R.id.stamp_sample), 100, 150, 5);
		// The bar shows scale times 100, so 0.55 reads 55.
		assertEquals(55, ((SeekBar) size.findViewById(R.id.stamp_size_bar)).getProgress());
	}

	@Test
	public void galleryPictureResizedInThePreviewIsUsedAndUploadedByTheEditor() throws Exception {
		File picture = halves(500, 300, Color.RED, Color.BLUE);
		Activity editor = editor();
		// Item 1 of the image menu opens ImageFromGallery.
		Activity gallery = insertImage(editor, 1);
		assertEquals(ImageFromGallery.class, gallery.getClass());
		Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// the gallery app's part: the picked picture's Uri
		shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Activity preview = openChild(gallery);
		showsImage(preview, 500, 300);
		// Resizing in the preview changes the file the editor then uploads.
		resizeTo400(preview);

		click(preview, R.id.capturePreview_useButton);
		returnResult(gallery, preview);
		returnResult(editor, gallery);
		Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ImageUploadService.class.getName(), upload.getComponent().getClassName());
		Bitmap sent = BitmapFactory.decodeFile(upload.getStringExtra("path"));
		// The uploaded file is the resized one, 400 wide, with its red half at the left.
		assertEquals(400, sent.getWidth());
		assertColor(Color.RED, sent.getPixel(10, 10));
	}

	@Test
	public void uploadServiceRestartedWithoutItsIntentStopsInsteadOfCrashing() {
		// create only; each start below is made by hand.
		ImageUploadService service = Robolectric.buildService(ImageUploadService.class).create().get();
		// how the system restarts a killed sticky service
		service.onStartCommand(null, 0, 1);
		// With no intent the service stops itself.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void twoUploadsStartedTogetherEachAnswerTheirOwnCaller() throws Exception {
		ImageUploadService service = Robolectric.buildService(ImageUploadService.class).create().get();
		final List<String> first = new ArrayList<String>();
		final List<String> second = new ArrayList<String>();
		// the second picture is sent before the first one's answer is back
		service.onStartCommand(upload("first.png", first), 0, 1);
		// Start ids 1 and 2; each intent carries its own receiver.
		service.onStartCommand(upload("second.png", second), 0, 2);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Each receiver is called once, so two answers in total means both uploads are
				// done.
				return first.size() + second.size() == 2;
			}
		});
		// Each list got exactly one answer, naming its own file.
		assertTrue(first.toString(), first.size() == 1 && first.get(0).contains("first.png"));
		assertTrue(second.toString(), second.size() == 1 && second.get(0).contains("second.png"));
		// The service stops itself after the last upload.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void revertBringsBackTheOriginalAndLeavingSavesTheEditedImage() throws Exception {
		Activity preview = preview(halves(500, 300, Color.RED, Color.BLUE));
		resizeTo400(preview);
		// The clear button, after its confirm, brings back the original 500x300 picture.
		click(preview, R.id.capturePreview_crearButton);
		confirm();
		showsImage(preview, 500, 300);

		resizeTo400(preview);
		// Cancel with confirm leaves the preview with result code 13 and saves the edited picture.
		click(preview, R.id.capturePreview_cancelButton);
		confirm();
		assertEquals(13, shadowOf(preview).getResultCode());
		// The saved picture goes to DCIM/fc2blog on external storage under a name starting "fc2_";
		// if several match, the last one in the listing is kept.
		File[] kept = new File(Environment.getExternalStorageDirectory(), "DCIM/fc2blog").listFiles();
		File saved = null;
		for (File file : kept) {
			if (file.getName().startsWith("fc2_")) {
				saved = file;
			}
		}
		// The file saved on leaving is the 400 px wide edit, not the original.
		assertEquals(400, BitmapFactory.decodeFile(saved.getPath()).getWidth());
	}

	@Test
	public void resizeScreenThatCannotReadThePictureReportsFailure() throws Exception {
		File picture = halves(500, 300, Color.RED, Color.BLUE);
		Activity preview = preview(picture);
		// The file is gone before the resize screen opens.
		picture.delete();
		click(preview, R.id.capturePreview_resizeButton);
		Activity resize = openChild(preview);
		// The resize screen cannot read the picture and finishes at once with result code 6.
		assertEquals(6, shadowOf(resize).getResultCode());
		returnResult(preview, resize);
		boolean told = false;
		// Other dialogs may be shown too, so every shown dialog is checked for the failure text.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView message = (TextView) dialog.findViewById(R.id.message);
			told |= message != null && preview.getString(R.string.alert_images_failed).equals(message.getText().toString());
		}
		assertTrue(told);
	}

	@Test
	public void filterButtonShowsOnceTheProbeFindsTheLibraryAndColourInvertTurnsTheSavedImage() throws Exception {
		final Activity filter = filterScreen();

		// Colour invert runs as a background job.
		click(filter, R.id.id_filter_color_invert);
		untilIdle(filter);
		click(filter, R.id.ok);
		untilFinished(filter);
		assertEquals(5, shadowOf(filter).getResultCode());
		Bitmap saved = BitmapFactory.decodeFile(shadowOf(filter).getResultIntent().getStringExtra("imageFilePath"));
		// Invert turns red into cyan at (10, 10), in the left half, and blue into yellow at (190,
		// 140), in the right half.
		assertColor(Color.CYAN, saved.getPixel(10, 10));
		assertColor(Color.YELLOW, saved.getPixel(190, 140));
	}

	@Test
	public void filterFinishingWhileTheScreenIsPausedIsShownAfterResume() throws Exception {
		Activity filter = filterScreen();
		click(filter, R.id.id_filter_color_invert);
		// the screen goes off while the filter runs
		screens.get(filter).pause();
		// The job finishes while the screen is paused.
		untilIdle(filter);
		screens.get(filter).resume();
		// After resume, 300 ms of looper time lets the screen's delayed posts run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		untilIdle(filter);
		ImageView image = (ImageView) filter.findViewById(R.id.image_preview);
		// The preview on screen shows the inverted picture.
		assertColor(Color.CYAN, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(10, 10));
	}

	@Test
	public void glFilterScreenWithoutOpenGlEs2IgnoresAPickedFilter() throws Exception {
		// With use_opengl set, the preview opens the OpenGL filter screen instead.
		RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit().putBoolean("use_opengl", true).commit();
		Activity preview = preview(halves(200, 150, Color.RED, Color.BLUE));
		click(preview, R.id.capturePreview_filterButton);
		Activity filter = openChild(preview);
		assertEquals(ImageFilterOGL.class, filter.getClass());
		// Accepts the alert the OpenGL screen shows.
		confirm();
		click(filter, R.id.id_filter_sepia_gl);
		AppHost.idle();
		// Without OpenGL ES 2 the picked filter starts no job, so the progress view stays hidden.
		assertEquals(View.GONE, filter.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void thumbnailCacheKeepsCachingAfterItIsCleared() {
		Bitmap thumbnail = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// The "a" entry is dropped by clearCache.
		ImageCache.setCacheImage("a", thumbnail);
		ImageCache.clearCache();
		assertEquals(null, ImageCache.getCacheImage("a"));
		// After clearCache the cache still takes new entries and returns them.
		ImageCache.setCacheImage("b", thumbnail);
		assertEquals(thumbnail, ImageCache.getCacheImage("b"));
	}

	// ---- helpers ----

	/** Says yes to the alert on screen. */
	private static void confirm() {
		// Taps the positive button of the newest alert.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	private static void resizeTo400(Activity preview) throws Exception {
		click(preview, R.id.capturePreview_resizeButton);
		Activity resize = openChild(preview);
		// 500x300 becomes 400x240, and the decision saves it.
		click(resize, R.id.imageresize_400_button, R.id.imageresize_decision_button);
		untilFinished(resize);
		// The preview must then show the 400x240 result.
		returnResult(preview, resize);
		showsImage(preview, 400, 240);
	}

	/** The filter screen, opened from the preview once the probe the app starts at launch finds the library. */
	private static Activity filterScreen() throws Exception {
		// Runs the probe service once with an empty intent.
		Robolectric.buildService(Usable4OpencvChecker.class, new Intent()).create().startCommand(0, 1);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The probe stores its finding under "cv" in the default preferences; the preview
				// shows its filter button only after the value is 2.
				return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("cv", 0) == 2;
			}
		});
		Activity preview = preview(halves(200, 150, Color.RED, Color.BLUE));
		assertEquals(View.VISIBLE, preview.findViewById(R.id.capturePreview_filterButton).getVisibility());
		click(preview, R.id.capturePreview_filterButton);
		Activity filter = openChild(preview);
		// With the library found, the filter button opens ImageFilterPinch.
		assertEquals(ImageFilterPinch.class, filter.getClass());
		// Waits for the first picture and for no filter job to be running before any filter is
		// picked.
		untilIdle(filter);
		return filter;
	}

	/** Until the filter screen has shown its picture and no filter job is running. */
	private static void untilIdle(final Activity filter) throws Exception {
		final ImageView image = (ImageView) filter.findViewById(R.id.image_preview);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The progress view hidden and a bitmap in the image view together mean no filter
				// job is running and a picture is shown.
				return filter.findViewById(R.id.progress).getVisibility() != View.VISIBLE
						&& image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
			}
		});
	}

	private static void untilFinished(final Activity screen) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// isFinishing turns true once the screen calls finish, even when that happens
				// after a background job.
				return screen.isFinishing();
			}
		});
	}

	private static void untilShown(final ImageView view) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// A BitmapDrawable without a bitmap does not count as shown.
				return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
			}
		});
	}

	private static void click(Activity screen, int... ids) {
		for (int id : ids) {
			// performClick returns true only when a click listener ran, so an id without a handler
			// fails the test.
			assertTrue(screen.findViewById(id).performClick());
		}
	}

	/** A finger drawn across the view from left to right at the given height. */
	private static void stroke(View view, float left, float right, float y) {
		int[] at = new int[2];
		// Touch events take window coordinates, so the view's window position is added.
		view.getLocationInWindow(at);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + left, at[1] + y, 0));
		// Moves 10 px at a time; the last move can stop short of right, and the lift is at right.
		for (float x = left; x <= right; x += 10) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, at[0] + x, at[1] + y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + right, at[1] + y, 0));
	}

	/** Two fingers on a level line through the view: they land from px apart, move to px apart by step, hold for three moves and lift. */
	private static void pinch(View view, int from, int to, int step) {
		// The first finger goes down alone.
		view.dispatchTouchEvent(fingers(view, MotionEvent.ACTION_DOWN, 1, from));
		// The second finger's index, 1, sits in the action's pointer-index bits of
		// ACTION_POINTER_DOWN.
		view.dispatchTouchEvent(fingers(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, from));
		// Steps the spread toward to; to - from must be a multiple of step or the loop never ends:
		// 300 to 100 by 20 takes 10 moves.
		for (int spread = from; spread != to; ) {
			spread += from < to ? step : -step;
			view.dispatchTouchEvent(fingers(view, MotionEvent.ACTION_MOVE, 2, spread));
		}
		// Three moves at the final spread, with the fingers held still.
		for (int i = 0; i < 3; i++) {
			view.dispatchTouchEvent(fingers(view, MotionEvent.ACTION_MOVE, 2, to));
		}
		// An ACTION_UP carrying a single pointer.
		view.dispatchTouchEvent(fingers(view, MotionEvent.ACTION_UP, 1, to));
	}

	private static MotionEvent fingers(View view, int action, int count, int spread) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			places[i] = new MotionEvent.PointerCoords();
			// The fingers sit on either side of the view's centre: finger 0 at spread / 2 to the
			// left, finger 1 at spread / 2 to the right; a single finger stays on the left.
			places[i].x = at[0] + view.getWidth() / 2f + (i == 0 ? -spread : spread) / 2f;
			places[i].y = at[1] + view.getHeight() / 2f;
		}
		// One event with count pointers; meta and button state, device, edge flags, source and
		// flags are 0, and the x and y precision are 1.
		return MotionEvent.obtain(0, 0, action, count, ids, places, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The host's media scanner: a scanned file keeps its own file Uri (so a capture writes where the app asked). */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// arg is a file path; the answer is that file's own Uri under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// true marks the provider as ready; the other operations do nothing and return null or
			// 0.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The preview as the camera and gallery screens open it. */
	private static Activity preview(File image) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreview.class);
		intent.putExtra("imageFilePath", image.getPath());
		Activity preview = open(ImagePreview.class, intent);
		// inJustDecodeBounds reads only the picture's width and height, with no pixels.
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(image.getPath(), size);
		// The preview must show the picture at the file's own size before it is returned.
		showsImage(preview, size.outWidth, size.outHeight);
		return preview;
	}

	private static Activity editor() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntryEditorActivity.class);
		// Opened as a new entry, with the account and blog URL passed in the intent.
		intent.putExtra("editCase", CommonAppDef.IntentPutEditMode.NEW);
		intent.putExtra("blogid", "alice");
		intent.putExtra("userPass", "alicepass1");
		intent.putExtra("blog_url", "http://alice.blog.fc2.com/");
		return open(EntryEditorActivity.class, intent);
	}

	/** Picks an item of the editor's insert-image menu and opens the screen it starts. */
	private static Activity insertImage(Activity editor, int item) throws Exception {
		shadowOf(editor).clickMenuItem(R.id.menu_insert_image);
		// Lets the image menu dialog appear before its item is clicked.
		AppHost.idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		AppHost.idle();
		return openChild(editor);
	}

	/** Opens the screen the parent started for a result, the parent going to the background. */
	@SuppressWarnings("unchecked")
	private static Activity openChild(Activity parent) throws Exception {
		// peek reads the intent; the get after it removes that start, so the next call sees the
		// next one.
		Intent intent = shadowOf(parent).peekNextStartedActivityForResult().intent;
		shadowOf(parent).getNextStartedActivityForResult();
		// The parent goes to the background as when another screen covers it; it must have been
		// built by open, or screens holds no controller for it.
		screens.get(parent).pause().stop();
		return open((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	private static Activity open(Class<? extends Activity> type, Intent intent) {
		// setup takes the screen through create, start and resume.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		screens.put(controller.get(), controller);
		// Runs what the new screen posted during setup.
		AppHost.idle();
		return controller.get();
	}

	/** Hands the finished child's result to its parent, which comes back to the front. */
	private static void returnResult(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// The parent is restarted before the result is delivered and resumed after it, as the
		// system does when a child returns.
		screens.get(parent).restart();
		// The child was built from the parent's started intent, so that intent is the one passed
		// back.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		screens.get(parent).resume();
		AppHost.idle();
	}

	/** Runs the main looper (and its delayed posts) until the condition holds, while the screen's own threads work. */
	private static void until(Callable<Boolean> condition) throws Exception {
		// 20 seconds of real time before the test fails.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Advances the main looper 100 ms, so delayed posts also run.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			// The short real sleep lets the screens' own threads move on between checks.
			Thread.sleep(5);
		}
	}

	private static void showsImage(final Activity screen, int width, int height) throws Exception {
		ImageView view = (ImageView) screen.findViewById(R.id.image_preview);
		untilShown(view);
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(width, shown.getWidth());
		assertEquals(height, shown.getHeight());
		// The size label reads "width x height", e.g. "500 x 300".
		assertEquals(width + " x " + height, ((TextView) screen.findViewById(R.id.text_image_size)).getText().toString());
	}

	private static void assertColor(int expected, int actual) {
		// The message shows the actual colour in hex.
		assertTrue(Integer.toHexString(actual), near(expected, actual));
	}

	private static boolean near(int expected, int actual) {
		// Each of red, green and blue may differ by at most 7; alpha is not compared. E.g.
		// 0xFF0066FF against 0xFF0460F9 differs by 4, 6 and 6, so they count as near.
		return Math.abs(Color.red(expected) - Color.red(actual)) < 8
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 8
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 8;
	}

	/** A PNG in the app's files dir: left half one colour, right half another. */
	private static File halves(int width, int height, int left, int right) throws Exception {
		// Always the same file name, so each call overwrites the last picture.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
		// The whole picture starts in the right-hand colour.
		writeImage(file, width, height, right);
		Bitmap bmp = BitmapFactory.decodeFile(file.getPath()).copy(Bitmap.Config.ARGB_8888, true);
		android.graphics.Canvas canvas = new android.graphics.Canvas(bmp);
		// Only columns before width / 2 are painted with the left colour; for width 500 that is
		// columns 0 to 249.
		canvas.clipRect(0, 0, width / 2, height);
		canvas.drawColor(left);
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The editor's upload request for a picture of the given name, answering into the given list. */
	private static Intent upload(String name, final List<String> answers) throws Exception {
		// A red 40x30 PNG under the given name.
		File picture = writeImage(new File(RuntimeEnvironment.getApplication().getFilesDir(), name), 40, 30, Color.RED);
		return new Intent(RuntimeEnvironment.getApplication(), ImageUploadService.class).putExtra("path", picture.getPath())
				.putExtra("user_id", "alice").putExtra("password", "alicepass1")
				.putExtra("reveiver", new ResultReceiver(null) {
					// With a null handler the receiver runs on the thread that sends the result.
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						// Keeps the service's "response" text for the test to check.
						answers.add(resultData.getString("response"));
					}
				});
	}

	private static File writeImage(File file, int width, int height, int color) throws Exception {
		// Creates the parent directories, such as the path the camera screen chose.
		file.getParentFile().mkdirs();
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		// A ".png" name gives PNG; any other name gives JPEG.
		bmp.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return file;
	}
}
