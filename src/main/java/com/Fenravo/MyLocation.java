/*
 * Receives location updates and keeps the best fix seen so far. A fix replaces the stored one if
 * there is none yet or if isBetterLocation prefers it, judging first by age and then by accuracy
 * and provider. Each accepted fix is written to Data.lat, Data.lng and a provider letter, which
 * the ad request and click runnables send with their requests.
 */
package com.Fenravo;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class MyLocation implements LocationListener {

    private static final String TAG = "Mobile159-Location";

    /**
     * 30 seconds in milliseconds, the same unit as Location.getTime().
     */
    private static final int CHECK_INTERVAL = 30000;
    
    Location currentLocation;
    LocationManager locationManager;
    public MyLocation(LocationManager lm){
        locationManager = lm;
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        if(currentLocation == null) {
        	if(Utils.deBug){Log.v(TAG, "It's first location");}
            currentLocation = newLocation;
            showLocation(currentLocation);
        }
        else if(isBetterLocation(newLocation, currentLocation)) {
        	if(Utils.deBug){Log.v(TAG, "It's a better location");}
            currentLocation = newLocation;
            showLocation(currentLocation);
        }
        
        else{
        	if(Utils.deBug){Log.v(TAG, "Not very good!");}
        }
    }

    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean isBetter = false;
        if (currentBestLocation == null) {
            isBetter = true;
        } else {
            // For example, a fix 40 s newer is accepted whatever its accuracy, and one 40 s older
            // is rejected; within ±30 s accuracy decides.
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > CHECK_INTERVAL;
            boolean isSignificantlyOlder = timeDelta < -CHECK_INTERVAL;
            boolean isNewer = timeDelta > 0;

            if (isSignificantlyNewer) {
                isBetter = true;
            } else if (isSignificantlyOlder) {
                isBetter = false;
            } else {
                // getAccuracy is a radius in meters, so lower is better, and the int cast
                // truncates. A new 20 m against an old 30 m is accepted even if it is slightly
                // older; a new 50 m against 30 m passes only if it is newer and from the same
                // provider, since 20 is within 200.
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

                if (isMoreAccurate) {
                    isBetter = true;
                } else if (isNewer && !isLessAccurate) {
                    isBetter = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    isBetter = true;
                }
            }
        }
        return isBetter;
    }

    private void showLocation(Location location){
    	if(Utils.deBug){
	        Log.v(TAG, "Latitude:"+location.getLatitude());
	        Log.v(TAG, "Longitude:"+location.getLongitude());
	        Log.v(TAG, "Accuracy:"+location.getAccuracy());
	        Log.v(TAG, "Provider:"+location.getProvider());
    	}
        Data.lat=location.getLatitude();
        Data.lng=location.getLongitude();
        // 'G' for GPS, 'A' for the network provider, 'N' for any other provider.
        if(location.getProvider().equals(locationManager.GPS_PROVIDER)){
        	Data.locatProvider='G';
        }else if (location.getProvider().equals(locationManager.NETWORK_PROVIDER)){
        	Data.locatProvider='A';
        }else {
        	Data.locatProvider='N';
		}
    }

    /**
     * Null-safe equality: two null providers count as the same.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if(provider1 == null) {
          return provider2 == null;
        }
        return provider1.equals(provider2);
    }
    /**
     * Provider and status changes are ignored; only new fixes matter.
     */
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

}
