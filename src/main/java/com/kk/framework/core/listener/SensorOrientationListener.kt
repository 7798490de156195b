/*
 * Turns accelerometer and magnetometer readings into a compass azimuth in degrees and reports it
 * to one callback. The owner's lifecycle drives it: ON_RESUME registers both sensors and ON_PAUSE
 * unregisters them. Each event is blended into a smoothed copy of that sensor's values. The
 * orientation is then recomputed, and the azimuth is passed on only when it moved more than one
 * degree since the last report.
 */
package com.kk.framework.core.listener

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.log.withTag

class SensorOrientationListener(context: Context, lifecycleOwner: LifecycleOwner) : SensorEventListener,
    LifecycleEventObserver {

    companion object {
        private val TAG = "Core-" + SensorOrientationListener::class.java.simpleName
    }

    private val MATRIX_SIZE = 9    // 矩阵维度为 3 * 3

    private var accelerometerValues: FloatArray = FloatArray(3) {     // 用来保存加速度传感器的值
        0.0f
    }

    private var magneticValues: FloatArray = FloatArray(3) {         // 用来保存地磁传感器的值
        0.0f
    }

    private var rotationMatrix: FloatArray = FloatArray(MATRIX_SIZE) {             // 旋转矩阵，用来保存磁场和加速度数据
        0.0f
    }

    private var orientationAngles: FloatArray = FloatArray(3) {      // 方向数据
        0.0f
    }

    private var sensorManager: SensorManager? = null
    private var accelerometer: Sensor? = null
    private var magnetometer: Sensor? = null

    /**
     * Last azimuth handed on, in degrees from 0 to 360; it starts at 0, so a first reading within
     * one degree of north is not reported.
     */
    private var lastAzimuth: Float = 0.0f

    init {
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        if (sensorManager != null) {
            accelerometer = sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            magnetometer = sensorManager!!.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        }
        // The observer is brought up to the lifecycle's current state on registration, so an owner
        // that is already resumed starts listening at once.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    /**
     * 计算手机的朝向数据
     */
    private fun updateOrientation() {
        // 更新旋转矩阵
        if (SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticValues)) {
            // 计算方向角度
            SensorManager.getOrientation(rotationMatrix, orientationAngles)

            // 获取方位角（azimuth）
            var azimuth = Math.toDegrees(orientationAngles[0].toDouble()).toFloat()
            // After conversion the azimuth lies between -180 and 180 degrees; negatives are
            // shifted, so -90 becomes 270.
            if (azimuth < 0) {
                azimuth += 360
            }

            // 仅允许大于 1 度时上报
            if (Math.abs(azimuth - lastAzimuth) > 1.0f) {
                // The value is stored as last reported even when no callback is set.
                orientationListener?.onOrientationChanged(azimuth)
                lastAzimuth = azimuth
            }
        }
    }

    private fun startListening() {
        withTag(TAG).debug("startListener")
        // Each missing piece returns before any registration, so neither sensor is listened to
        // unless both exist.
        if (sensorManager == null) {
            withTag(TAG).debug("SensorManager is null, sensor is not support")
            return
        }

        if (accelerometer == null) {
            withTag(TAG).debug("AccelerometerSensor is null, can't listen the acceleration")
            return
        }

        if (magnetometer == null) {
            withTag(TAG).debug("MagneticFieldSensor is null, can't listen the magnetic field")
            return
        }

        // 注册加速度传感器和磁场传感器
        sensorManager!!.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI)
        // Both sensors report to this same object; onSensorChanged tells them apart by sensor
        // type.
        sensorManager!!.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI)
    }

    private fun stopListening() {
        withTag(TAG).debug("stopListener")
        if (sensorManager == null) {
            return
        }
        // 取消监听传感器
        sensorManager!!.unregisterListener(this, accelerometer)
        sensorManager!!.unregisterListener(this, magnetometer)
    }

    private var orientationListener: OrientationCallback? = null

    fun setOrientationListener(orientationListener: OrientationCallback?) {
        this.orientationListener = orientationListener
    }

    interface OrientationCallback {
        fun onOrientationChanged(azimuth: Float)
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Locks on this instance so two events cannot update the shared value arrays and the
        // rotation matrix at once.
        synchronized(this) {
            // 判断是哪个传感器上报的数据
            val factor = 0.85f
            if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                // Low-pass filter: 85% of the old value plus 15% of the new sample. From 0, a
                // reading of 9.8 gives 1.47, and a second identical reading gives 2.72, so values
                // close in on the true reading over several events.
                accelerometerValues[0] = factor * accelerometerValues[0] + (1 - factor) * event.values[0]
                accelerometerValues[1] = factor * accelerometerValues[1] + (1 - factor) * event.values[1]
                accelerometerValues[2] = factor * accelerometerValues[2] + (1 - factor) * event.values[2]
            } else if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
                magneticValues[0] = factor * magneticValues[0] + (1 - factor) * event.values[0]
                magneticValues[1] = factor * magneticValues[1] + (1 - factor) * event.values[1]
                magneticValues[2] = factor * magneticValues[2] + (1 - factor) * event.values[2]
            }

            // 更新方向数据
            updateOrientation()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        // 精度变化时的回调，可以根据需求处理
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            startListening()
        }

        if (event == Lifecycle.Event.ON_PAUSE) {
            stopListening()
        }
    }

}
