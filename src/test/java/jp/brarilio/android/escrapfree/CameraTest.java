/*
 * Drives the camera screen end to end under Robolectric. The host draws nothing, so the surface is
 * created and sized by hand after the list's camera button opens the camera activity. Fake
 * orientation readings with rolls of 0 and 80 swap the vertical and horizontal control panels, and
 * the flash toggle's state must follow across them. A shutter press plus a faked autofocus answer
 * must write a JPEG into the temporary folder and start the horizontal editor with that path and
 * orientation. A second test blocks the temporary folder with a plain file and checks that the
 * photographer reports null instead of throwing.
 */
package jp.brarilio.android.escrapfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    @Test
    public void shutterShootsWritesTheJpegAndOpensTheEditorForTheOrientation() throws Exception {
        TestSupport.mountCard();
        SensorManager sensors = (SensorManager) TestSupport.context().getSystemService(Context.SENSOR_SERVICE);
        // Without a registered orientation sensor, turn() would have no default sensor to send its
        // readings from.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));

        EScrapActivity list = TestSupport.startList(null);
        list.findViewById(R.id.CameraButton).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, open).setup().get();

        // The host creates the surface and gives it its size.
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The surface is the first child of the content's first child; these indexes follow the
        // camera screen's layout, so a layout change breaks them.
        CamaraSurface surface = (CamaraSurface) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        surface.surfaceCreated(surface.getHolder());
        surface.surfaceChanged(surface.getHolder(), PixelFormat.RGBX_8888, 320, 480);
        // The camera the surface opened is a private field, so the test reads it by reflection to
        // check that the preview runs.
        Camera camera = ReflectionHelpers.getField(surface, "camera");
        assertTrue(shadowOf(camera).isPreviewing());

        // Content children: 0 holds the surface, 1 the horizontal panel, 2 the vertical panel, and
        // 3 a view shown only while a shot is under way.
        View vertical = (View) content.getChildAt(2);
        View horizontal = (View) content.getChildAt(1);
        ToggleButton flashV = vertical.findViewById(R.id.FlashToggleButton);
        ToggleButton flashH = horizontal.findViewById(R.id.FlashToggleButton);
        turn(sensors, 0);
        assertEquals(View.VISIBLE, vertical.getVisibility());
        // The shadow parameters list torch as supported before the toggle is checked, and the next
        // assertion expects torch to be the mode then set.
        shadowOf(camera.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_TORCH);
        flashV.setChecked(true);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // A roll of 80 counts as horizontal; flashH being checked shows that the flash state is
        // carried over to the other panel.
        turn(sensors, 80);
        assertEquals(View.VISIBLE, horizontal.getVisibility());
        assertEquals(View.INVISIBLE, vertical.getVisibility());
        assertTrue(flashH.isChecked());

        horizontal.findViewById(R.id.ShutterButton).performClick();
        // Child 3 turns visible at the shutter press and is hidden again once the picture has been
        // handed on.
        assertEquals(View.VISIBLE, content.getChildAt(3).getVisibility());
        // Robolectric's camera answers the autofocus, then hands its (empty) JPEG to the callback.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);

        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(HorizontalPictureEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor is told the orientation the sensor last reported, here horizontal.
        assertEquals(OrientationSensor.Orientation.HORIZONTAL, edit.getSerializableExtra("Orientation"));
        File photo = new File(edit.getStringExtra("imageFile"));
        assertEquals(ExternalStorageManager.getTemporaryDirectory(), photo.getParent());
        assertTrue(photo.getName().endsWith(".jpg") && photo.exists());
        assertEquals(View.INVISIBLE, content.getChildAt(3).getVisibility());
    }

    @Test
    public void aPhotoWithNoTemporaryFolderReportsNoFileInsteadOfCrashing() throws Exception {
        TestSupport.mountCard();
        // TEMP_PATH is created as an ordinary file, so the temporary directory cannot exist and
        // the JPEG has nowhere to go.
        File temp = new File(Environment.getExternalStorageDirectory(), ExternalStorageManager.TEMP_PATH);
        temp.getParentFile().mkdirs();
        assertTrue(temp.createNewFile());
        Camera camera = Camera.open();
        // The array lets the lambda store the result; it starts non-null, so assertNull proves the
        // callback ran and passed null.
        String[] taken = {"none yet"};
        new Photographer().take(camera, file -> taken[0] = file);
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertNull(taken[0]);
    }

    /** Sends an orientation reading with the given roll. */
    private static void turn(SensorManager sensors, float roll) {
        // values[2] carries the roll; azimuth and pitch stay 0.
        SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION))
                .setValues(new float[] {0, 0, roll}).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
    }
}
