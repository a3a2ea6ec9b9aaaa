/*
 * Returns the device position as "longitude,latitude" text, or an empty string when location
 * permission is missing, no provider is enabled or no fix arrives. It starts from the best last
 * known location, then starts a thread with its own Looper that requests updates from the chosen
 * provider. The caller blocks for two seconds while the listener may overwrite the shared
 * location. It then removes the listener, quits that Looper through the shared looper variable and
 * formats whatever location it holds.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import java.text.DecimalFormat

object LocationUtil {
    fun getLocationString(context: Context): String? {
        var location: Location?
        val listener: LocationListener
        val thread: Thread
        var looper: Looper?
        val provider: String?
        val intendedInterval = 1000L
        val intendedDistance = 0.0f
        val sleepTime = 2000L
        var result = ""
        // Only a denial of both fine and coarse permission stops the call, and only on API 23 and
        // later, where runtime permissions exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION")
            != PackageManager.PERMISSION_GRANTED &&
            context.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION")
            != PackageManager.PERMISSION_GRANTED
        ) {
            DebugLogger.log(TAG, "Can not get location,does not have required permission.")
            return ""
        }
        // A null LocationManager skips everything and the empty result is returned.
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        if (locationManager != null) {
            provider = getEnabledProvider(locationManager)
            DebugLogger.log(TAG, "Get the enable provider:$provider")
            if (provider != null && provider.length > 0) {
                // The last known fix is the fallback if no update arrives within the sleep.
                location = getLastKnownLocation(context)
                DebugLogger.log(TAG, "getLastKnownLocation:$location")
                listener = object : LocationListener {
                    override fun onLocationChanged(newLocation: Location) {
                        if (newLocation != null) {
                            DebugLogger.log(TAG, "onLocationChanged->" + newLocation)
                            location = newLocation
                        } else {
                            DebugLogger.log(TAG, "onLocationChanged->the new location is null.")
                        }
                    }

                    override fun onStatusChanged(s: String?, i: Int, bundle: Bundle?) {
                    }

                    override fun onProviderEnabled(s: String) {
                        if (s != null) {
                            DebugLogger.log(TAG, "onProviderEnabled->$s")
                        }
                    }

                    override fun onProviderDisabled(s: String) {
                        if (s != null) {
                            DebugLogger.log(TAG, "onProviderDisabled->$s")
                        }
                    }
                }
                looper = null
                // The thread gets its own Looper so that update callbacks run there rather than on
                // the blocked caller, and it records the Looper so the caller can stop it.
                thread = Thread(Runnable {
                    if (Looper.myLooper() == null) {
                        Looper.prepare()
                    }
                    looper = Looper.myLooper()
                    try {
                        locationManager.requestLocationUpdates(
                            provider, intendedInterval, intendedDistance,
                            listener, Looper.myLooper()
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // loop() blocks this thread until the caller calls quit() after the sleep.
                    Looper.loop()
                })
                thread.start()
                try {
                    // Sleeping two seconds is the only window for new fixes, and it blocks the
                    // calling thread for that long.
                    Thread.sleep(sleepTime)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Thread.interrupted() // Clear the interrupted state
                }

                // The listener is removed before the Looper quits, so no further updates are
                // queued for the finished thread.
                locationManager.removeUpdates(listener)
                if (looper != null) {
                    looper!!.quit()
                }
                if (location != null) {
                    // "#.000" keeps three decimals and allows an empty integer part, so 0.5
                    // formats as ".500" and 116.4 as "116.400".
                    val format = DecimalFormat("#.000")
                    result = StringBuilder().append(format.format(location!!.longitude)).append(',')
                        .append(format.format(location!!.latitude)).toString()
                }
            } else {
                DebugLogger.log(TAG, "Can not get location causes :No provider enabled.")
                result = ""
            }
        }

        return result
    }

    /**
     * Picks among enabled providers in the order network, GPS, passive, and returns null when none
     * of them is enabled.
     */
    private fun getEnabledProvider(locationManager: LocationManager): String? {
        val providers: List<String>? = locationManager.getProviders(true)
        var enabledProvider: String? = null
        if (providers != null) {
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                enabledProvider = LocationManager.NETWORK_PROVIDER
            } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                enabledProvider = LocationManager.GPS_PROVIDER
            } else if (providers.contains(LocationManager.PASSIVE_PROVIDER)) {
                enabledProvider = LocationManager.PASSIVE_PROVIDER
            }
        }
        return enabledProvider
    }

    /**
     * Uses the same network, GPS, passive order, taking the first enabled provider with a non-null
     * cached fix. A SecurityException from the GPS lookup is treated as no fix.
     */
    @SuppressLint("MissingPermission") private fun getLastKnownLocation(context: Context): Location? {
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
                ?: return null
        var result = if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            val location =
                locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            location
        } else {
            null
        }
        if (result == null) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                val location = try {
                    locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                } catch (e: SecurityException) {
                    null
                }
                result = location
            }
            if (result == null && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                result =
                        locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
            }
        }
        return result
    }


    internal val TAG = "LocationUtil"
}
