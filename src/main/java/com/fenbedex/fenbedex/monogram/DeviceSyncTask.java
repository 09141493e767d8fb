/*
 * Finds a BLE device whose advertised name equals the inherited serialNumber, connects to it and
 * turns its data into SensorReading lists. The constructor starts a scan and a 1 s timeout; a
 * match stops the scan, creates the result receiver and calls connect. The manager's GATT
 * callbacks then drive the BleConnection: on ready it prepares and writes init data, and incoming
 * bytes go to the connection. The connection's Communicator.Listener writes replies back and sends
 * received text to DecodeService, whose JSON result arrives in onResult. The inherited listener
 * gets sync events, and listener2 gets scan and raw-connection events.
 */
package com.fenbedex.fenbedex.monogram;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.fenbedex.fenbedex.background.sync.decode.BleSyncManager;
import com.fenbedex.fenbedex.background.sync.decode.DecodeService;
import com.fenbedex.fenbedex.background.sync.decode.SensorReading;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.Communicator;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.DecodeResultReceiver;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.DeviceCallbacks;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.FenbedexDecoder;
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.communicator.BleConnection;
import com.fenbedex.fenbedex.background.uuid.DeviceCodes;
import com.fenbedex.fenbedex.device.DiabDevice;
import com.fenbedex.fenbedex.e.h.Product;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceSyncTask extends BleSyncManager<FenbedexDecoder> implements DecodeResultReceiver.ResultListener {

  private Handler handler;
  private DecodeResultReceiver decodeResultReceiver;
  /**
   * Listener passed to the constructor, kept apart from the inherited listener field.
   */
  private ConnectionListener listener2;
  /**
   * True while a scan runs; it is cleared on a match so the timeout does not stop the scan again.
   */
  private boolean scanning;
  private BluetoothLeScanner bluetoothLeScanner;
  private Handler timeoutHandler;
  /**
   * Stays null until a scanned name matches; the timeout relies on that to report the device as
   * not found.
   */
  private BluetoothDevice connectedDevice;
  private Communicator connection;
  private Communicator.Listener decodeCallback = new Communicator.Listener() {
    @Override
    public void onSend(byte[] data) {
      getBleManager().writeBytes(data);
    }

    @Override
    public void onFinished() {
      if (listener != null) listener.onDisconnected();
      syncOrDisconnect();
    }

    @Override
    public void onReceive(byte[] data) {
      syncOrDisconnect();
      if (connection instanceof BleConnection) {
        // The bytes become a String in the platform default charset and go to DecodeService with
        // the result receiver, whose listener is this task.
        DecodeService.startClipDecode(getContext(), decodeResultReceiver, 1, new String(data), serialNumber);
      }
    }
  };
  private ScanCallback scanCallback = new ScanCallback() {
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
      String name = result.getDevice().getName();
      // TextUtils.equals is null-safe, so a device with no advertised name never matches a
      // non-null serialNumber.
      if (TextUtils.equals(serialNumber, name)) {
        scanning = false;
        connectedDevice = result.getDevice();
        bluetoothLeScanner.stopScan(scanCallback);
        initResultReceiver();
        connect(result.getDevice());
      }
    }
  };
  /**
   * Runs 1000 ms after construction whether or not a match occurred. After a match, scanning is
   * false and connectedDevice is set, so it does nothing.
   */
  private Runnable stopScanRunnable = new Runnable() {
    @Override
    public void run() {
      if (scanning) bluetoothLeScanner.stopScan(scanCallback);
      if (connectedDevice == null) {
        // device not found
        listener2.onDeviceNotFound();
      }
    }
  };
  private BleConnection.BleCallback bleCallback = new BleConnection.BleCallback() {
    @Override
    public void onDataReceived(String recievedMessage) {
      listener2.onDataReceived(recievedMessage);
    }

    @Override
    public void onConnectionLost() {
      listener2.onConnectionLost();
    }
  };

  public DeviceSyncTask(Context context, DiabDevice device, Product product, ConnectionListener listener) {
    super(context, device.getType().ordinal(), product.getBrand().getId(), product.getId(), device.getId(), null);
    this.handler = new Handler();
    this.listener2 = listener;
    // serialNumber and flags are inherited fields, read here after super() has returned.
    this.connection = new BleConnection(decodeCallback, handler, serialNumber, flags);
    ((BleConnection) connection).setCallback(bleCallback);

    BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    // The scanner is null when Bluetooth is off. In that case no scan starts, connectedDevice
    // stays null, and the 1 s timeout reports onDeviceNotFound.
    bluetoothLeScanner = bluetoothManager.getAdapter().getBluetoothLeScanner();
    scanning = bluetoothLeScanner != null;
    if (scanning) bluetoothLeScanner.startScan(scanCallback);

    timeoutHandler = new Handler();
    timeoutHandler.postDelayed(stopScanRunnable, 1000L);
  }

  private void initResultReceiver() {
    // The no-argument Handler delivers decode results on the looper of the calling thread, which
    // is the scan callback's thread.
    decodeResultReceiver = new DecodeResultReceiver(new Handler());
    decodeResultReceiver.setListener(this);
  }

  public static boolean isSupportedModel(String serialNumber) {
    String model = DeviceCodes.getModel(serialNumber);
    // A null model would throw NullPointerException from this string switch; only the nine listed
    // codes count as supported.
    switch (model) {
      case "CS03X":
      case "CS03Y":
      case "CS03Z":
      case "CS04X":
      case "CS04Y":
      case "CS04Z":
      case "CS01":
      case "CS03C":
      case "CS04C":
        return true;
      default:
        return false;
    }
  }

  private void syncOrDisconnect() {
    // Sync starts only when both isConnected() and isReady() return true, otherwise the connection is dropped.
    // type 0 is passed as true.
    if (getBleManager().isConnected() && getBleManager().isReady()) {
      getBleManager().setSleepMode(type == 0);
    } else {
      disconnect();
    }
  }

  @Override
  public void onResult(int resultCode, Bundle resultData) {
    // Only result code 1000 is handled. A null bundle, empty text or the literal "null" counts as
    // a disconnect.
    if (resultCode == 1000) {
      if (listener == null) return;
      if (resultData == null) listener.onDisconnected();
      else {
        ArrayList<SensorReading> readings = new ArrayList<>();
        String decodeData = resultData.getString(DecodeService.DECODE_DATA);
        if (TextUtils.isEmpty(decodeData) || decodeData.equals("null")) {
          listener.onDisconnected();
        } else {
          // Gson parses the JSON into a SensorReading list. Malformed JSON throws
          // JsonSyntaxException, which is not caught here, and "[]" delivers an empty list.
          readings.addAll(new Gson().fromJson(decodeData, new TypeToken<List<SensorReading>>() {}.getType()));
          // The map holds one entry keyed by this task's type; onConnecting follows the delivery.
          listener.onDataReceived(serialNumber, new HashMap<Integer, ArrayList<SensorReading>>() {
            {
              put(type, readings);
            }
          });
          listener.onConnecting();
        }
      }
    }
  }

  /**
   * Callbacks for listener2: raw text forwarded from BleConnection, connection loss, and no
   * matching device when the scan timeout fires.
   */
  public interface ConnectionListener {
    void onDataReceived(String dataReceived);

    void onConnectionLost();

    void onDeviceNotFound();
  }

  /**
   * Most GATT callbacks are empty. The active ones arm a 10 s timeout when connecting, initialise
   * the link when ready, and forward incoming bytes. On disconnect they close the manager, drop
   * the connection and report onReady to the inherited listener.
   */
  @Override
  protected FenbedexDecoder createBleManager(Context context) {
    FenbedexDecoder manager = FenbedexDecoder.getInstance(context);
    manager.setGattCallbacks(new DeviceCallbacks() {

      @Override
      public void onDeviceConnected(BluetoothDevice device) {
      }

      @Override
      public void onError(BluetoothDevice device, String name, int rssi) {
      }

      @Override
      public void onDeviceDisconnecting(BluetoothDevice device) {
      }

      @Override
      public void onLinkLossOccurred(BluetoothDevice device) {
      }

      @Override
      public void onBondingRequired(BluetoothDevice device) {
      }

      @Override
      public void onBonded(BluetoothDevice device) {
      }

      @Override
      public boolean shouldEnableBatteryLevelNotifications(BluetoothDevice device) {
        return DeviceCallbacks.super.shouldEnableBatteryLevelNotifications(device);
      }

      @Override
      public void onBatteryValueReceived(BluetoothDevice device, int batteryLevel) {
        DeviceCallbacks.super.onBatteryValueReceived(device, batteryLevel);
      }

      @Override
      public void onDeviceConnecting(BluetoothDevice device) {
        connection.scheduleTimeout(10000L);
      }

      @Override
      public void onBondingFailed(BluetoothDevice device) {
      }

      @Override
      public void onDeviceReady(BluetoothDevice device) {
        // prepare runs before the init write, and Thread.sleep then blocks the calling thread for
        // 500 ms before the BleConnection's init data is written.
        connection.prepare();
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        manager.writeCommand(((BleConnection) connection).getInitData());
      }

      @Override
      public void onDataReceived(BluetoothDevice device, byte[] data) {
        connection.onDataReceived(data);
      }

      @Override
      public void onServicesDiscovered(BluetoothDevice device, boolean notify) {
      }

      @Override
      public void onDeviceNotSupported(BluetoothDevice device) {
      }

      @Override
      public void onDeviceDisconnected(BluetoothDevice device) {
        manager.close();
        connection.disconnect();
        if (listener != null) listener.onReady();
      }
    });
    return manager;
  }
}
