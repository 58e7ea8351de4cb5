/*
 * Hosts the app's single screen and drives discovery of Bluetooth thermometer devices through a
 * bound ICBlue service whose callbacks this activity implements. Start-up goes from onCreate to
 * initializeUI. Until the privacy policy is accepted it shows the policy fragment and polls for
 * acceptance. After that it shows MainFragment, enables the adapter, checks location permission
 * and location state, and binds ICBlue after a delay. The service then calls onServiceInitialized,
 * which starts a scan that stopScanRunnable ends once non-pairable devices stop reporting. Each
 * reading is written into the shared Constants.ALLDEVICES store, and while the activity is paused
 * a status bar notification mirrors the current device's temperature.
 */
package com.draverio.outdoorchef.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Icon;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.draverio.icblue_library.ICBlue;
import com.draverio.icblue_library.ICBlueBLECallbacks;
import com.draverio.icblue_library.ICBlueDevice;
import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.bluetooth.BluetoothDeviceData;
import com.draverio.outdoorchef.fragments.MainFragment;
import com.draverio.outdoorchef.fragments.PrivacyPolicyFragment;
import com.draverio.outdoorchef.fragments.recipes.RecipeCategoryFragment;
import com.draverio.outdoorchef.interfaces.BackButtonHandlerInterface;
import com.draverio.outdoorchef.interfaces.OnBackClickListener;
import com.draverio.outdoorchef.service.PausedNotificationService;
import com.draverio.outdoorchef.util.Constants;
import com.draverio.outdoorchef.util.Helper;
import com.parse.ParseFacebookUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Main Activity.
 */
public class MainActivity extends AppCompatActivity implements ICBlueBLECallbacks, BackButtonHandlerInterface {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; only
     * its equality between the two places matters.
     */
    private final int LOCATION_PERMISSION_CODE = 1314;
    /**
     * Assigned in initializeUI, which has to run before onCreate registers the back stack listener
     * on this field.
     */
    private FragmentManager fragmentManager;
    /**
     * Null until onServiceConnected and again after onDestroy. startScan and the delayed bind
     * check it, while the device callbacks below dereference it without a check.
     */
    private ICBlue icBlue;
    /**
     * Set once the ICBlue service is bound, so onDestroy unbinds it even before it has connected.
     */
    private boolean icBlueBound = false;
    /**
     * Main-thread handler created in onCreate; it carries the acceptance poll, the scan stop timer
     * and the delayed ICBlue bind, all of which onDestroy clears at once.
     */
    private Handler handler;
    /**
     * Raised by every non-pairable data callback and lowered by stopScanRunnable, so a scan keeps
     * going in 10 s windows while such devices keep sending data. It starts true, so the first
     * timer tick always extends the scan.
     */
    private boolean nonPairableDeviceAvailable = true;
    /**
     * Same object as this, kept so the anonymous listeners and service connections can pass the
     * activity as a Context.
     */
    private MainActivity mainActivity;
    /**
     * Used with notification id 0 in showNotification; onResume cancels that same id.
     */
    private NotificationManager notificationManager;
    /**
     * MAC addresses already asked to connect, so repeated scan hits for one device trigger a
     * single connect. Entries are removed on disconnect to allow a reconnect. The list is only
     * touched inside runOnUiThread blocks.
     */
    private List<String> connectionRequestedList = new ArrayList<>();
    /**
     * Weak references so registered fragments are not kept alive by the activity; cleared
     * references are skipped when back is pressed but stay in the list.
     */
    private ArrayList<WeakReference<OnBackClickListener>> backClickListenerList = new ArrayList<>();
    /**
     * True between onPause and onResume; showNotification posts nothing unless it is true.
     */
    private boolean paused = false;

    /**
     * Polls every 100 ms until the privacy policy is accepted or onDestroy removes it. Rescheduling
     * stops on acceptance, because initializeUI takes the accepted branch, which posts nothing.
     */
    private Runnable checkForPrivacyPolicyAcceptance = new Runnable() {
        @Override
        public void run() {
            if (Helper.privacyAccepted) {
                initializeUI();
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Two-phase stop timer. Example: startScan at t=0 posts it for t=10 s. The flag is true, so it
     * is cleared and the runnable reposts for t=20. If an EZ reading arrives at t=15 the flag is
     * true again and t=20 reposts for t=30. With no reading between 20 and 30, the scan stops at
     * t=30.
     */
    private Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            if (nonPairableDeviceAvailable) {
                nonPairableDeviceAvailable = false;
                handler.postDelayed(this, 10000);
            } else {
                if (icBlue != null) {
                    try {
                        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                        if (bluetoothManager != null) {
                            // The scan is stopped only while the adapter is on. A null adapter or
                            // a Bluetooth state error is printed by the catches below rather than
                            // thrown out of the handler.
                            if (bluetoothManager.getAdapter().isEnabled()) {
                                icBlue.stopScan();
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Connection for the ICBlue bind made in startICBlueService.
     */
    private final ServiceConnection iCblueServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // icBlue becomes non-null only here. startScan depends on it.
            icBlue = ((ICBlue.LocalBinder) iBinder).getService();
            // Passes this activity, which implements ICBlueBLECallbacks, to the service as the
            // receiver of all device events below.
            icBlue.initialize(mainActivity);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only a toast; icBlue keeps pointing at the disconnected service.
            Toast.makeText(mainActivity, "ICBlue service is disconnected!!!", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Connection for PausedNotificationService, bound in every onCreate. On connect the service is
     * also started, so it keeps running after onDestroy unbinds it.
     */
    ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            PausedNotificationService.MyBinder b = (PausedNotificationService.MyBinder) binder;
            b.service.startService(new Intent(MainActivity.this, PausedNotificationService.class));

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, hence this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // initialize variables
        mainActivity = this;
        handler = new Handler();

        // initialize main UI
        initializeUI();


        // Registered after initializeUI because fragmentManager is assigned there. An empty back
        // stack means MainFragment is on screen again and is told so. Otherwise the saved-recipe
        // badge of a visible RecipeCategoryFragment is refreshed. Any tooltip is dismissed on
        // every change.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {

                int count = getSupportFragmentManager().getBackStackEntryCount();

                if (count == 0) {
                    MainFragment mainFragment = (MainFragment) fragmentManager.findFragmentByTag(MainFragment.class.getName());
                    mainFragment.onFragmentVisible();
                } else {
                    RecipeCategoryFragment recipeCategoryFragment = (RecipeCategoryFragment) getSupportFragmentManager().findFragmentByTag(RecipeCategoryFragment.class.getName());
                    if (recipeCategoryFragment != null && recipeCategoryFragment.isVisible())
                        recipeCategoryFragment.updateSavedRecipeNotification();
                }

                Helper.dismissTooltip();
            }
        });

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Paired with the unbindService in onDestroy.
        bindService(new Intent(this, PausedNotificationService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy before anything is inflated, so its font
        // handling applies to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Coming back to the foreground removes the temperature notification posted while paused.
        if (notificationManager != null)
            notificationManager.cancel(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the acceptance check and any delayed start-up still posted, so nothing more runs.
        handler.removeCallbacksAndMessages(null);
        // ICBlue is unbound once its bind was requested, connected or not. PausedNotificationService
        // is always bound in onCreate, so it is always unbound.
        if (icBlueBound)
            unbindService(iCblueServiceConnection);
        unbindService(mConnection);
        icBlue = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook login results coming back through this activity are forwarded to Parse first.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
        // 10002 is the request code showEnableLocationAlert uses to open the location settings. On
        // return, permission and location state are checked again before the ICBlue bind is
        // scheduled.
        if (requestCode == 10002) {
            if (checkForPermission()) {
                if (isLocationEnabled()) {
                    startICBlueService(false);
                } else {
                    Toast.makeText(getApplicationContext(), "Some app functions may not work, Location service is disabled...", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        boolean fragmentBackIntercepted = fragmentsBackKeyIntercept();
        if (!fragmentBackIntercepted) {
            super.onBackPressed();
        }
    }

    @Override
    public void addBackClickListener(OnBackClickListener listener) {
        // No duplicate check: a listener added twice is asked twice on each back press.
        backClickListenerList.add(new WeakReference(listener)); // Add Fragment in the stack
    }

    @Override
    public void removeBackClickListener(OnBackClickListener listener) {
        // Matches by identity on the referent and removes only the first match; cleared references
        // are left in place.
        Iterator<WeakReference<OnBackClickListener>> iterator = backClickListenerList.iterator();
        while (iterator.hasNext()) {
            final WeakReference<OnBackClickListener> item = iterator.next();
            if (item.get() == listener) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Method which will represent the main screen
     */
    private void initializeUI() {
        // Runs from onCreate and again from the acceptance poll, so both branches look up their
        // fragment by tag before adding it.
        Helper.updateFirstRun(this);
        fragmentManager = getSupportFragmentManager();
        if (Helper.privacyAccepted) {
            MainFragment mainFragment = new MainFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // A MainFragment restored from saved state after a configuration change is kept.
            if (fragmentManager.findFragmentByTag(MainFragment.class.getName()) == null)
                ft.add(R.id.fragmentFrame, mainFragment, mainFragment.getClass().getName());
            // commitAllowingStateLoss lets this commit go through even when it runs from the poll
            // after the activity state was saved, where a plain commit would throw.
            ft.commitAllowingStateLoss();
            // Enables the adapter without asking the user, ahead of the bind scheduled below.
            enableBluetooth();
            // check location permission and start ICBlue service
            if (checkForPermission()) {
                if (isLocationEnabled()) {
                    startICBlueService(false);
                } else {
                    // If location is off, the dialog offers the settings screen; the return is
                    // handled in onActivityResult under code 10002.
                    showEnableLocationAlert();
                }
            }
        } else {
            PrivacyPolicyFragment privacyPolicyFragment = new PrivacyPolicyFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (fragmentManager.findFragmentByTag(PrivacyPolicyFragment.class.getName()) == null)
                ft.add(R.id.fragmentFrame, privacyPolicyFragment, privacyPolicyFragment.getClass().getName());
            ft.commit();
            // Starts the acceptance poll; it keeps reposting itself until Helper.privacyAccepted
            // becomes true.
            handler.postDelayed(checkForPrivacyPolicyAcceptance, 100);
        }
    }

    public void startScan() {
        if (icBlue != null) {
            icBlue.startScanContinuous(2);
            // Removing the pending stop timer first keeps only one timer running when startScan is
            // called again. The flag is not reset here, so if it is already false the scan stops
            // 10 s later.
            handler.removeCallbacks(stopScanRunnable);
            handler.postDelayed(stopScanRunnable, 10000);

        }
    }

    private void enableBluetooth() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothManager.getAdapter().enable();
        }
    }

    /**
     * Function that shows alert dialog that let's user to enable location
     */
    private void showEnableLocationAlert() {
        // The positive button opens the system location settings for a result; the negative one
        // only warns with a toast.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage(getString(R.string.enablegpsmessage))
                .setPositiveButton(getString(R.string.enable),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(callGPSSettingIntent, 10002);
                            }
                        });
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Toast.makeText(getApplicationContext(), "Some app functions may not work, Location service is disabled...", Toast.LENGTH_SHORT).show();
                    }
                });
        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }

    /**
     * Function that start ICBlue service
     *
     * @param immediate true is want to start service immediately else false
     */
    private void startICBlueService(boolean immediate) {
        // Every caller in this class passes false, so the bind always happens 5 s after the
        // request.
        long delay = 5000;
        if (immediate) {
            delay = 0;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped once the service has connected, so a later permission or settings result
                // does not bind again.
                if (icBlue == null) {
                    // Start ICBlue service to get bluetooth data
                    Intent iCBlueIntent = new Intent(MainActivity.this, ICBlue.class);
                    bindService(iCBlueIntent, iCblueServiceConnection, Context.BIND_AUTO_CREATE);
                    icBlueBound = true;
                }
            }
        }, delay);
    }

    /**
     * Function that intercept back pressed of the fragments
     *
     * @return true if any of the fragments handles back press event
     */
    private boolean fragmentsBackKeyIntercept() {
        // Every live listener is asked, even after one has consumed the press. The
        // non-short-circuit | keeps calling the rest. Example: replies false, true, false give
        // true, and all three onBackClick calls run.
        boolean shouldInterceptBackKey = false;
        for (WeakReference<OnBackClickListener> ref : backClickListenerList) {
            OnBackClickListener listener = ref.get();
            if (listener != null) {
                boolean consumed = listener.onBackClick();
                shouldInterceptBackKey = shouldInterceptBackKey | consumed;
            }
        }
        return shouldInterceptBackKey;
    }

    /**
     * Function that checks for the location provider to be enabled or not
     *
     * @return true is in Build.VERSION of device is lesser than 23. For 23 and above returns true only when GPS provider is enabled.
     */
    private boolean isLocationEnabled() {
        // Below API 23 location is treated as on. From 23, only the GPS provider counts, so a
        // device with only network location enabled reports false.
        if (Build.VERSION.SDK_INT >= 23) {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * ICBlue Call backs
     */
    @Override
    public void onServiceInitialized() {
        // The scan starts only when Helper.SCAN_BLUETOOTH_ON_LAUNCH is set; otherwise the user
        // gets a toast.
        if (Helper.SCAN_BLUETOOTH_ON_LAUNCH)
            startScan();
        else
            Toast.makeText(getApplicationContext(), "scanning on launch is false", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onScanStarted() {
        // Global flag in Constants that reflects whether ICBlue is scanning.
        Constants.IS_BLUETOOTH_SCANNING = true;
    }

    @Override
    public void onScanCompleted() {
        Constants.IS_BLUETOOTH_SCANNING = false;
    }

    @Override
    public void onPairableDeviceFound(final ICBlueDevice iCBlueDevice) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread, like every other access to the list, so the check and the
                // add cannot interleave. A device is connected only once until its disconnect
                // clears its entry.
                if (!connectionRequestedList.contains(iCBlueDevice.getMacAddress())) {
                    connectionRequestedList.add(iCBlueDevice.getMacAddress());
                    icBlue.connect(iCBlueDevice, true);
                }
            }
        });
    }

    @Override
    public void onDeviceConnected(final ICBlueDevice iCBlueDevice, int code) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A connected device enters the shared store here and leaves it in
                // onDeviceDisconnected.
                Constants.ALLDEVICES.addDevice(iCBlueDevice);
            }
        });
    }

    @Override
    public void onBatteryLevelRead(ICBlueDevice icBlueDevice, int batteryLevel) {
        // Unlike the connect and disconnect callbacks, this update runs on the calling thread, not
        // posted to the UI thread.
        Constants.ALLDEVICES.updateBatteryLevel(icBlueDevice, batteryLevel);
    }

    @Override
    public void onDeviceDisconnected(final ICBlueDevice iCBlueDevice, int code) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Constants.ALLDEVICES.removeDevice(iCBlueDevice);
                connectionRequestedList.remove(iCBlueDevice.getMacAddress());
            }
        });
    }

    @Override
    public void onNotificationReceived(final ICBlueDevice iCBlueDevice, int productId, String productName, long serialNumber, double
            capturedTemperature, double humidity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The reading is stored first, so the notification below reads the updated store.
                Constants.ALLDEVICES.updatePairableDevice(iCBlueDevice, productId, capturedTemperature, humidity);
                if (Constants.ALLDEVICES.getSelectedProbe() == 1) {
                    showNotification(capturedTemperature, iCBlueDevice);
                }
            }
        });
    }

    @Override
    public void onNotificationDisabled(ICBlueDevice icBlueDevice, int code) {
    }

    @Override
    public void onEZDataReceived(ICBlueDevice icBlueDevice, int batt, int seqNumber, int rssi, long deviceId,
                                 double currentTemperature1, String sleepTime, String firmware) {

        // Keeps the current scan window alive. The product name comes from ICBlue for the fixed
        // product id of this callback, and a notification follows only when probe 1 is selected.
        nonPairableDeviceAvailable = true;
        Constants.ALLDEVICES.updateNonPairableDevice(icBlueDevice, this.icBlue.getProductName(ICBlue.GRILLVILLE_EZ_PRODUCT_ID), ICBlue.GRILLVILLE_EZ_PRODUCT_ID, batt, seqNumber, rssi, currentTemperature1, sleepTime, firmware);
        if (Constants.ALLDEVICES.getSelectedProbe() == 1) {
            showNotification(currentTemperature1, icBlueDevice);
        }
    }

    @Override
    public void onRSSIReceived(ICBlueDevice icBlueDevice, int rssi) {
        Constants.ALLDEVICES.updateRSSI(icBlueDevice, rssi);
    }

    @Override
    public void onGODataReceived(ICBlueDevice icBlueDevice, int batt, int seqNumber, int rssi, long deviceId,
                                 double currentTemperature1, String sleepTime, String firmware) {

        // Same flow as onEZDataReceived, with the GO product id.
        nonPairableDeviceAvailable = true;

        Constants.ALLDEVICES.updateNonPairableDevice(icBlueDevice, this.icBlue.getProductName(ICBlue.GRILLVILLE_GO_PRODUCT_ID), ICBlue.GRILLVILLE_GO_PRODUCT_ID, batt, seqNumber, rssi, currentTemperature1, sleepTime, firmware);
        if (Constants.ALLDEVICES.getSelectedProbe() == 1) {
            showNotification(currentTemperature1, icBlueDevice);
        }
    }

    @Override
    public void onInspectorDataReceived(ICBlueDevice icBlueDevice, int batt, int seqNumber, int rssi, long
            deviceId, double currentTemperature1, String sleepTime, String firmware) {

        // Same flow as onEZDataReceived, with the Inspector product id.
        nonPairableDeviceAvailable = true;
        Constants.ALLDEVICES.updateNonPairableDevice(icBlueDevice, this.icBlue.getProductName(ICBlue.INSPECTOR_EZ_PRODUCT_ID), ICBlue.INSPECTOR_EZ_PRODUCT_ID, batt, seqNumber, rssi, currentTemperature1, sleepTime, firmware);
        if (Constants.ALLDEVICES.getSelectedProbe() == 1) {
            showNotification(currentTemperature1, icBlueDevice);
        }
    }

    @Override
    public void onDualEZData1Received(ICBlueDevice icBlueDevice, int seqNumber, int batt, double currentTemperature1, long
            sleepTime, int rssi, long deviceId) {

        /**
         * seqNumber: 08
         * Battery: 100%
         * Probe 1 Temperature: 179.6 F
         * Probe 1 Status: Valid
         * Message: 0
         */

        nonPairableDeviceAvailable = true;
        // The first dual packet carries probe 1. Its long sleepTime is turned into a string, and
        // the firmware is passed as the fixed text "1.0".
        Constants.ALLDEVICES.updateNonPairableDevice(icBlueDevice, this.icBlue.getProductName(ICBlue.GRILLVILLE_DUAL_EZ_PRODUCT_ID), ICBlue.GRILLVILLE_DUAL_EZ_PRODUCT_ID, batt, seqNumber, rssi, currentTemperature1, sleepTime + "", "1.0");
        if (Constants.ALLDEVICES.getSelectedProbe() == 1) {
            showNotification(currentTemperature1, icBlueDevice);
        }
    }

    @Override
    public void onDualEZData2Received(ICBlueDevice icBlueDevice, double currentTemperature2, int rssi) {
        /**
         * Probe 2 Temperature: 179.6 F
         * Probe 2 Status: Valid
         */
        nonPairableDeviceAvailable = true;
        // The second dual packet updates only probe 2, and a notification follows only when probe
        // 2 is selected.
        Constants.ALLDEVICES.updateNonPairableProbe2(icBlueDevice, currentTemperature2, rssi);
        if (Constants.ALLDEVICES.getSelectedProbe() == 2) {
            showNotification(currentTemperature2, icBlueDevice);
        }
    }

    @Override
    public void onFirmwareReceived(ICBlueDevice icBlueDevice, String firmware) {
        // Devices not in the store are ignored, so firmware that arrives before onDeviceConnected
        // has added the device is dropped.
        BluetoothDeviceData deviceData = Constants.ALLDEVICES.getDevice(icBlueDevice.getMacAddress());
        if (deviceData != null)
            deviceData.setFirmWare(firmware);
    }

    /**
     * Returns true below API 23 or when the coarse location permission is held. Otherwise it
     * starts the request, behind a rationale dialog when the system asks for one, and returns
     * false so the caller stops here.
     */
    private boolean checkForPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            int result = ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    new AlertDialog.Builder(this)
                            .setTitle("Permission required")
                            .setMessage("This app needs the location permission, please allow to use Location functionality")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, LOCATION_PERMISSION_CODE);

                                }
                            }).create().show();
                } else {
                    //Asking request Permissions
                    ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, LOCATION_PERMISSION_CODE);

                }
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_CODE) {
            // Only the first result, the fine location permission, is checked. On a grant the bind
            // is scheduled without rechecking whether location is switched on.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startICBlueService(false);
            }
        }
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onServicesDiscovered(ICBlueDevice icBlueDevice, int code) {
        // Requests three reads; the values are stored when onBatteryLevelRead, onFirmwareReceived
        // and onRSSIReceived are called.
        icBlue.readBatteryLevel(icBlueDevice);
        icBlue.readFirmware(icBlueDevice);
        icBlue.readRssi(icBlueDevice);
    }

    @Override
    public void onBatteryModeReceived(ICBlueDevice icBlueDevice, int batteryMode) {
    }

    /**
     * Targets API 23 because getNotification builds its icons with the Icon class.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void showNotification(final double temp, final ICBlueDevice currentDevice) {
        // If application is in foreground, don't show notification in status bar.
        if (!paused)
            return;

        // Only a reading of the device shown in the app updates the notification, with the value
        // live cooking shows for the selected probe (display unit, offset added, one decimal).
        if (currentDevice.getSerialNumber() == Constants.ALLDEVICES.getCurrentDevice().getSerialNumber())
            notificationManager.notify(0, getNotification(Math.round((Constants.ALLDEVICES.getTemperature(Constants.ALLDEVICES.getSelectedProbe()) + Helper.TEMPERATURE_OFFSET) * 10) / 10.0));
    }

    @TargetApi(Build.VERSION_CODES.M)
    private Notification getNotification(double temp) {
        // The status bar icon shows a whole number, so 180.1 draws as "180", while the content
        // text keeps 180.1 followed by the unit.
        final String currentTemperature = String.valueOf(Math.round(temp));
        final Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification brings back the existing MainActivity rather than stacking a
        // new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        // A request code taken from the clock differs between notifications, so each PendingIntent
        // is distinct.
        final int requestId = (int) System.currentTimeMillis();

        // build notification
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(Icon.createWithBitmap(getBitmap(currentTemperature)))
                .setLargeIcon(Icon.createWithResource(getApplicationContext(), R.mipmap.ic_launcher))
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Current Temperature " + temp + Constants.ALLDEVICES.getTemperatureUnit())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(getApplicationContext(), requestId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        return builder.build();
    }

    private Bitmap getBitmap(String text) {

        int size;
        // Text is 16 dp, converted to pixels for the current screen density.
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) (paint.measureText(text)); // round
        int height = (int) (baseline + paint.descent());
        // The bitmap is a square whose side is the larger of text width and line height. Example:
        // "180" at 40 px wide and 38 px high gives a 40 px square with left 0. "5" at 10 px wide
        // gives a 38 px square with left 19 - 5 = 14.
        if (width > height) {
            size = width;
        } else {
            size = height;
        }
        Bitmap image = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        int left;
        left = (size / 2) - (width / 2);
        // Drawing at the baseline of -ascent puts the tallest glyphs at the top edge of the
        // bitmap.
        canvas.drawText(text, left, baseline, paint);
        return image;
    }

    /**
     * Force disconnects, scan errors and pairing events are received but not acted on. Devices are
     * removed from the store only in onDeviceDisconnected.
     */
    @Override
    public void onDeviceForceDisconnect(ICBlueDevice icBlueDevice, String reason) {
    }

    @Override
    public void onScanError(int errorCode) {
    }

    @Override
    public void onDevicePaired(ICBlueDevice iCBlueDevice) {
    }
}
