/*
 * Full-screen capture screen: a CamaraSurface centered in a LinearLayout, with three overlays
 * stacked on top. Two are control layers, horizontal and vertical, swapped by OrientationSensor
 * callbacks; the third covers the screen while a photo is being taken. Both control layers share
 * one flash listener and one shutter listener, and each orientation switch copies the flash toggle
 * state to the layer being shown. The shutter stops the sensor, shows the cover and asks the
 * surface to take a picture. When the file arrives, the last sensed orientation picks the
 * horizontal or vertical edit activity and is passed to it along with the file.
 */
package jp.brarilio.android.escrapfree;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import jp.brarilio.android.escrapfree.OrientationSensor.Orientation;
import jp.brarilio.android.escrapfree.Photographer.IOnTakenListener;

/**
 * 写真での元となる画像を取り込むアクティビティークラス.
 * カメラを利用して写真を取り込み、次の画面(ピクチャ画面)へ遷移する。
 * また画面の縦横をOrientationSensorを用いて判断し、対応するピクチャ画面への遷移を行う。
 */
public class CameraActivity extends AbstractBaseActivity {
    private CamaraSurface surface;
    /**
     * Started in onCreate and onResume; stopped in onPause, in onDestroy and when the shutter is
     * pressed.
     */
    private OrientationSensor sensor = new OrientationSensor();

    private View overlayViewH, overlayViewV;
    private View overlayViewP; //シャッター押下後、撮影完了まで重ねて表示するビュー

    protected void onCreate(Bundle savedInstanceState) {
        EScrapLog.d("[onCreate] CameraActivity");
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, so both window calls come before
        // the content setup.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //フルスクリーン
        requestWindowFeature(Window.FEATURE_NO_TITLE); //タイトルバー無し

        // ベースビュー生成、レイアウト設定
        surface = new CamaraSurface(this);
        LinearLayout layout = new LinearLayout(this);

        layout.addView(surface);
        layout.setGravity(Gravity.CENTER);
        setContentView(layout); // addContentView()は View を追加で重ねる、setContentView() は最初の View とするイメージ

        // オーバレイビューの生成
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

        overlayViewH = inflater.inflate(R.layout.camera_h, null);
        overlayViewH.setVisibility(View.INVISIBLE);
        // Overlays stack in the order they are added, so the capture cover added last sits above
        // both control layers.
        addContentView(overlayViewH, new WindowManager.LayoutParams());

        overlayViewV = inflater.inflate(R.layout.camera_v, null);
        // The vertical layer is shown first, until the sensor reports an orientation.
        overlayViewV.setVisibility(View.VISIBLE);
        addContentView(overlayViewV, new WindowManager.LayoutParams());

        overlayViewP = inflater.inflate(R.layout.camera_p, null);
        overlayViewP.setVisibility(View.INVISIBLE);
        addContentView(overlayViewP, new WindowManager.LayoutParams());

        // オーバレイObjectとの紐付け
        //   表示のViewの切り替えはOrientationSensorクラスの通知で行う。
        ToggleButton flashH = (ToggleButton)overlayViewH.findViewById(R.id.FlashToggleButton);
        // One listener serves both toggles, so checking either turns the light on; the orientation
        // switch keeps the two toggles in step.
        flashH.setOnCheckedChangeListener(flashListener);

        ToggleButton flashV = (ToggleButton)overlayViewV.findViewById(R.id.FlashToggleButton);
        flashV.setOnCheckedChangeListener(flashListener);

        ImageButton shutterH = (ImageButton)overlayViewH.findViewById(R.id.ShutterButton);
        shutterH.setOnClickListener(shutterListenter);

        ImageButton shutterV = (ImageButton)overlayViewV.findViewById(R.id.ShutterButton);
        shutterV.setOnClickListener(shutterListenter);

        // 方向センサ初期化
        sensor.start(this, sensorListener);
    }

    protected void onPause() {
        super.onPause();

        sensor.stop();

        //フラッシュライトをオフ
        ToggleButton flashH = (ToggleButton)overlayViewH.findViewById(R.id.FlashToggleButton);
        ToggleButton flashV = (ToggleButton)overlayViewV.findViewById(R.id.FlashToggleButton);
        flashH.setChecked(false);
        flashV.setChecked(false);
        // setChecked fires flashListener only when a toggle was checked; this direct call turns
        // the light off even when both were already unchecked.
        surface.setOffFlashLight();
    }

    protected void onResume() {
        super.onResume();
        // Restarts the sensor stopped by onPause or by the shutter, so orientation tracking
        // resumes on returning from the edit screen.
        sensor.start(this, sensorListener);
    }

    protected void onDestroy() {
        super.onDestroy();
        sensor.stop();
    }

    /**
     * フラッシュライトボタン押下時.
     */
    private OnCheckedChangeListener flashListener = new OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Also fires when the orientation switch or onPause changes a toggle from code,
                // not only on a user tap.
                surface.setOnFlashLight();
            } else {
                surface.setOffFlashLight();
            }
        }
    };

    /**
     * シャッターボタン押下イベント
     */
    private OnClickListener shutterListenter = new OnClickListener() {
        @Override public void onClick(View v) {
            // Stopping the sensor first freezes the orientation at the moment of the press, so
            // photoListener reads that orientation from getLastOrientation.
            sensor.stop();
            overlayViewP.setVisibility(View.VISIBLE); //画面フリーズ

            surface.take(photoListener);
        }
    };

    /**
     * OrientationSensorの方向が変わった(縦or横)ときに呼び出される。
     *   表示するオーバレイビューの切り替え、切り替え後のフラッシュ状態の引き継ぎを行う。
     */
    private OrientationSensor.IOnChangeListener sensorListener = new OrientationSensor.IOnChangeListener() {
        public void onChange(OrientationSensor.Orientation orientation) {
            // Any other value is only logged, and the overlays stay as they were.
            if (orientation == Orientation.VERTICAL) {
                switchToVertival(); //縦
            } else if (orientation == Orientation.HORIZONTAL) {
                switchToHorizontal(); //横
            } else {
                EScrapLog.e("Undefined orientation type. [" + orientation + "]");
            }
        }

        private void switchToHorizontal() {
            // 表示の切り替え
            if (overlayViewH != null) overlayViewH.setVisibility(View.VISIBLE);
            if (overlayViewV != null) overlayViewV.setVisibility(View.INVISIBLE);

            // フラッシュライトのチェック状態を切り替え先に伝播
            ToggleButton flashH = (ToggleButton)overlayViewH.findViewById(R.id.FlashToggleButton);
            ToggleButton flashV = (ToggleButton)overlayViewV.findViewById(R.id.FlashToggleButton);
            // The newly shown toggle takes the hidden one's state; setChecked fires flashListener
            // only if the state actually changes.
            flashH.setChecked(flashV.isChecked());
        }

        private void switchToVertival() {
            // 表示の切り替え
            if (overlayViewH != null) overlayViewH.setVisibility(View.INVISIBLE);
            if (overlayViewV != null) overlayViewV.setVisibility(View.VISIBLE);

            // フラッシュライトのチェック状態を切り替え先に伝播
            ToggleButton flashH = (ToggleButton)overlayViewH.findViewById(R.id.FlashToggleButton);
            ToggleButton flashV = (ToggleButton)overlayViewV.findViewById(R.id.FlashToggleButton);
            // Mirror of switchToHorizontal: the vertical toggle takes the horizontal one's state.
            flashV.setChecked(flashH.isChecked());
        }
    };

    /**
     * ピクチャが取得されたときに呼び出される。
     *   縦/横によって次のアクティビティをを判断し、アクティビティクラスを切り替える。
     */
    private IOnTakenListener photoListener = new IOnTakenListener() {
        public void onTaken(String file) {
            Intent intent;
            // Uses the orientation frozen when the shutter stopped the sensor; any value other
            // than HORIZONTAL selects the vertical editor.
            if (sensor.getLastOrientation() == Orientation.HORIZONTAL) {
                intent = new Intent(getApplicationContext(), HorizontalPictureEditActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), VerticalPictureEditActivity.class);
            }
            intent.putExtra(PictureEditActivity.EXTRA_IMAGEFILE, file);
            intent.putExtra(PictureEditActivity.EXTRA_ORIENTATION, sensor.getLastOrientation());
            startActivity(intent);

            // Hidden only after startActivity, so the cover stays over the controls for the whole
            // capture.
            overlayViewP.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Returning null makes AbstractBaseActivity.onCreate skip the background thread, so all of
     * this activity's setup runs on the UI thread.
     */
    @Override
    protected AbstractActivityInitializer getInitializer() {
        return null; //このアクティビティーは初期化がない
    }
}
