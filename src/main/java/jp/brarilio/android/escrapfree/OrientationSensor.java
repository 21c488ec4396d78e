/*
 * Tracks the device orientation sensor and reduces each reading to VERTICAL or HORIZONTAL,
 * notifying the listener only when that result changes. start registers this object for every
 * orientation sensor the SensorManager lists, and stop unregisters it. onSensorChanged passes the
 * event values to convertToOrientation, whose decision depends on the stored last result. The
 * first reading uses a wide vertical test; later readings switch only when they fall inside the
 * opposite state's range, so readings between the ranges keep the current state.
 */
package jp.brarilio.android.escrapfree;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

/**
 * 端末の向きを検出するクラス.
 * 
 */
public class OrientationSensor implements SensorEventListener {

	interface IOnChangeListener {
		void onChange(Orientation newOrientation);
	}

	/**
	 * スキャン時の向き.
	 *
	 */
	public enum Orientation {VERTICAL, HORIZONTAL}

	/** 向き判定用の値域定数。値域は [pitch|roll][範囲][min|max]. */
	private static final float[][][] FIRST_VERTICAL_RANGE = new float[][][] {
		{ {-180, 180} },
		{ {-45,  45}, }
	};
	/**
	 * Switching back to VERTICAL needs pitch within 70..110 degrees in either direction and roll
	 * within 20 degrees of zero.
	 */
	private static final float[][][] VERTICAL_RANGE = new float[][][] {
		{ {-110, -70}, {70, 110} },
		{ {-20,  20}, }
	};
	/**
	 * Switching to HORIZONTAL accepts any pitch but needs roll of at least 70 degrees either way.
	 */
	private static final float[][][] HORIZONTAL_RANGE = new float[][][] {
		{ {-180, 180} },
		{ {70,  90}, {-90, -70} }
	};

	private IOnChangeListener listener;
	/** 最後に取得した向き. */
	private Orientation lastOrientation = null;
	/** 利用するSensorManager. */
	private SensorManager sensorManager = null;

	/**
	 * The listener is stored before registering, because events can arrive once registerListener
	 * returns and each change is delivered to it.
	 */
	public void start(Context context, IOnChangeListener listener) {
		this.listener = listener;

		sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		for (Sensor sensor : sensors) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
			sensorManager = null;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }

	@Override
	public void onSensorChanged(SensorEvent event) {
		switch(event.sensor.getType()) {
		case Sensor.TYPE_ORIENTATION:
			Orientation newOrientation = convertToOrientation(event.values);
			if (lastOrientation == null || lastOrientation != newOrientation) {
				listener.onChange(newOrientation);
				lastOrientation = newOrientation;
			}
			break;
		default:
			EScrapLog.e(String.format("Receive unknown sensor event. [%x]", event.sensor.getType()));
		}
	}

	/**
	 * 最後に取得した向きを取得する.
	 *
	 * @return スキャン時の向き.
	 */
	public Orientation getLastOrientation() {
		return lastOrientation;
	}

	/**
	 * ヘルパーメソッド。センサーから得られた値からスキャン時の向きを判定する.
	 *
	 * @param values センサーから得られた値
	 * @return スキャン時の向き
	 */
	private Orientation convertToOrientation(float values[]) {
		// Starting from the last result means a reading outside the target range keeps the current
		// orientation. Example: with last VERTICAL, roll 50 stays VERTICAL because HORIZONTAL
		// needs a roll of at least 70; with no last result, roll 50 fails the ±45 test and gives
		// HORIZONTAL.
		Orientation newOrientation = lastOrientation;

		if (lastOrientation == null) {
			if (inRange(values, FIRST_VERTICAL_RANGE)) {
				newOrientation = Orientation.VERTICAL;
			} else {
				newOrientation = Orientation.HORIZONTAL;
			}
		} else {
			if (lastOrientation == Orientation.VERTICAL) {
				if (inRange(values, HORIZONTAL_RANGE)) {
					newOrientation = Orientation.HORIZONTAL;
				}
			} else if (lastOrientation == Orientation.HORIZONTAL) {
				if (inRange(values, VERTICAL_RANGE)) {
					newOrientation = Orientation.VERTICAL;
				}
			}
		}

		return newOrientation;
	}

	/**
	 * 値が指定の範囲内かを調べる
	 * 
	 * @param values センサーから得られた値
	 * @param rangeDef 範囲指定
	 * @return trueなら指定の範囲内。falseなら圏外
	 */
	private boolean inRange(float values[], float rangeDef[][][]) {
		// values[1] is pitch and values[2] is roll, in degrees; both must match, and the azimuth
		// in values[0] is not used.
		return (
				inRange(values[1], rangeDef[0])
				&&
				inRange(values[2], rangeDef[1])
		);
	}

	/**
	 * 値が指定の範囲内かを調べる（ヘルパーメソッド）.
	 * 
	 * @param value 対象の値
	 * @param rangeDef 範囲指定
	 * @return trueなら指定の範囲内。falseなら圏外
	 */
	private boolean inRange(float value, float rangeDef[][]) {
		boolean ret = false;
		// Bounds are inclusive and the first matching interval ends the loop; an empty interval
		// list yields false.
		for (float[] range : rangeDef) {
			ret = (range[0] <= value && value <= range[1]);
			if (ret) {
				break;
			}
		}
		return ret;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		stop();
	}

}
