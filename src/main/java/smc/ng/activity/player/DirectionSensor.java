/*
 * Turns accelerometer readings into one of four phone directions and, depending on the state,
 * rotates the owning activity, notifies a lock listener, or drops out of a specified direction.
 * The sensor listener compares the classified phoneDirection with screenDirection, the last
 * orientation it requested. NORMAL follows the phone, SPECIFIED reverts to NORMAL on the next
 * detected change, and LOCK only calls lockScreen. Readings arrive only between registerListener
 * and unregisterListener.
 */
package smc.ng.activity.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

/**
 * 方向传感器
 */
public class DirectionSensor {
	/**
	 * 屏幕目前方向
	 */
	private DIRECTION screenDirection;
	/**
	 * 手机当前位置方向
	 */
	private DIRECTION phoneDirection;
	/**
	 * 方向传感器当前状态
	 */
	private STATE state;
	/**
	 * 屏幕方向受控制的Activity
	 */
	private Activity activity;
	/**
	 * 注册方向传感器用的
	 */
	private SensorManager sensorManager;
	/**
	 * 加速度传感器
	 */
	private Sensor sensor;
	/**
	 * 加速度传感器监听器
	 */
	private SensorEventListener acceleromererListener;
	/**
	 * 锁定状态时屏幕方向改变监听器
	 */
	private LockDirectionChangeListener lockListener;

	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException
	 * here.
	 */
	public DirectionSensor(Context context) {
		// 屏幕方向受控制的Activity
		activity = (Activity)context;
		// 方向传感器当前状态，默认为普通状态，跟着手机转屏
		state = STATE.NORMAL;
		// 注册方向传感器用的
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// 加速度传感器
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// 加速度传感器监听器
		acceleromererListener = new SensorEventListener() {
			/** 屏幕方向或手机方向是否改变 */
			private boolean change;
			@Override
			public void onSensorChanged(SensorEvent event) {
				// Values are in m/s² along x, y and z. An upright phone reads roughly x 0, y 9.8,
				// z 0, which meets x <= 1.5 and y >= 9.5 and classifies as TOP. Lying flat, z is
				// near 9.8, so the tilt alternatives fail and the direction stays unchanged.
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				change = false;
				// Each branch also requires the direction to differ from the stored one, so change
				// becomes true only on a new direction. Branches are tried in LEFT, TOP, RIGHT,
				// BOTTOM order when a reading fits more than one.
				if ((x >= 9.5f && y <= 1.5f || x >= 7.0f && z <= 7.0f) && phoneDirection != DIRECTION.LEFT) {
					// 手机向左横放
					phoneDirection = DIRECTION.LEFT;
					change = true;
				} else if ((x <= 1.5f && y >= 9.5f || y >= 7.0f && z <= 7.0f) && phoneDirection != DIRECTION.TOP) {
					// 手机垂直放置
					phoneDirection = DIRECTION.TOP;
					change = true;
				} else if ((x <= -9.5f && y <= -1.5f || x <= -7.0f && z <= 7.0f) && phoneDirection != DIRECTION.RIGHT) {
					// 手机向右横放
					phoneDirection = DIRECTION.RIGHT;
					change = true;
				} else if ((x <= -1.5f && y <= -9.5f || y <= -7.0f && z <= 7.0f) && phoneDirection != DIRECTION.BOTTOM) {
					// 手机倒立放置
					phoneDirection = DIRECTION.BOTTOM;
					change = true;
				}
				// In NORMAL a mismatch forces a reapply. This covers the first reading, when
				// screenDirection is still null, and the return from SPECIFIED.
				if (STATE.NORMAL == state && screenDirection != phoneDirection) {
					change = true;
				}
				if (change) {
					// While locked, every detected change calls lockScreen and the requested
					// orientation is left as it is.
					if (STATE.LOCK == state) {
						if (null != lockListener) {// 锁定状态通知监听器
							lockListener.lockScreen();
						}
					} else {// 普通状态和指定状态通知屏幕方向改变
						// 指定状态恢复成普通状态
						if (STATE.SPECIFIED == state) {
							state = STATE.NORMAL;
						}
						// 普通状态屏幕方向设置成和手机方向一至
						if (STATE.NORMAL == state) {
							// BOTTOM is never applied, so turning the phone upside down leaves the
							// screen unchanged. RIGHT is applied only from GINGERBREAD on, where
							// reverse landscape exists.
							if (DIRECTION.TOP == phoneDirection) {// 手机垂直放置
							activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							screenDirection = DIRECTION.TOP;
							} else if (DIRECTION.LEFT == phoneDirection) {// 手机向左横放
								activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								screenDirection = DIRECTION.LEFT;
							} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
								if (DIRECTION.RIGHT == phoneDirection) {// 手机向右横放
									activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
									screenDirection = DIRECTION.RIGHT;
								}
							}
						}
					}
				}
			}
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
	}

	/**
	 * 设置锁定状态时,屏幕方向改变通知
	 * @param listener
	 */
	public void setLockListener(LockDirectionChangeListener listener) {
		lockListener = listener;
	}

	/**
	 * 注册加速度传感器监听器
	 */
	public void registerListener() {
		// Uses the normal delivery rate; calling this again after unregisterListener resumes
		// updates.
		sensorManager.registerListener(acceleromererListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * 注销加速度传感器监听器
	 */
	public void unregisterListener() {
		sensorManager.unregisterListener(acceleromererListener);
	}

	/**
	 * 更改屏幕状态
	 * @param _state 屏幕锁定状态
	 */
	public void setState(STATE _state) {
		state = _state;
	}

	/**
	 * 判断屏幕是否锁定
	 */
	public boolean isLock() {
		return STATE.LOCK == state;
	}

	/**
	 * 手机方向
	 */
	private static enum DIRECTION {
		LEFT, TOP, RIGHT, BOTTOM
	}

	/**
	 * 方向传感器当前状态
	 *
	 */
	public static enum STATE {
		/**
		 * 普通状态，跟着手机转屏
		 */
		NORMAL,
		/**
		 * 指定状态，指定某个方向
		 */
		SPECIFIED,
		/**
		 * 锁定状态，屏幕不转
		 */
		LOCK
	}

	/**
	 * 锁定状态时,屏幕方向改变监听器
	 */
	public interface LockDirectionChangeListener {
		void lockScreen();
	}
}
