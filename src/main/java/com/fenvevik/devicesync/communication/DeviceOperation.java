/*
 * Runs a meter operation over one GATT link, one command at a time. execute stores the callback
 * and asks ConnectionMonitor for the link; onReady keeps it and calls start. A command with a
 * frame packet writes its frames one per write completion, and the notified frames are assembled
 * in onFrame, acknowledged and unpacked; a command without one is done as a plain characteristic
 * read. Subclasses call send again from onResponse and call complete when they are done.
 */
package com.fenvevik.devicesync.communication;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.fenvevik.devicesync.command.DeviceCommand;
import com.fenvevik.devicesync.command.impl.DieIdCommand;
import com.fenvevik.devicesync.command.impl.EnablePremiumModeCommand;
import com.fenvevik.devicesync.enumeration.OneTouchError;
import com.fenvevik.devicesync.enumeration.TransferState;
import com.fenvevik.devicesync.listener.OperationCallback;
import com.fenvevik.devicesync.model.CompletionNotifier;
import com.fenvevik.devicesync.model.OneTouchDevice;
import com.fenvevik.devicesync.packet.DataFrame;
import com.fenvevik.devicesync.packet.ResponsePacket;
import com.fenvevik.devicesync.util.BitUtil;

/**
 * Runs commands one at a time on a meter: writes the request frames, gathers the response frames,
 * acknowledges them and hands the response payload on. A secure command is preceded by the die id
 * read and the premium-mode command, without which the meter refuses it.
 */
abstract class DeviceOperation {

    final Context context;
    final CompletionNotifier notifier;
    final OneTouchDevice device;
    /**
     * May be null, in which case complete does nothing.
     */
    private OperationCallback callback;
    private BluetoothGatt gatt;
    /**
     * Command awaiting its answer; null when none, so stray frames and write completions are
     * ignored.
     */
    private DeviceCommand command;
    /**
     * The secure command held back while the die id and premium-mode commands run.
     */
    private DeviceCommand secureCommand;
    /**
     * Set once the premium-mode command succeeds and kept for this operation object, so later
     * secure commands skip the handshake.
     */
    private boolean premiumMode;
    private ResponsePacket response;
    /**
     * The BEGIN_SEQUENCE frame of the current response; its ack header acknowledges the whole
     * response.
     */
    private DataFrame firstFrame;

    DeviceOperation(Context context, CompletionNotifier notifier, OneTouchDevice device) {
        this.context = context;
        this.notifier = notifier;
        this.device = device;
    }

    public void execute(OperationCallback callback) {
        this.callback = callback;
        ConnectionMonitor.getInstance(context).open(device, this);
    }

    /** Sends the operation's first command once the link is ready. */
    abstract void start();

    /** The answer to a command: its payload, or null and the error when the meter did not accept it. */
    abstract void onResponse(DeviceCommand command, byte[] payload, OneTouchError error);

    void send(DeviceCommand cmd) {
        // The device type is set before the secure check and before the frames are written, so the
        // command is built for this meter.
        cmd.setDeviceType(device.getType());
        // Before premium mode, a secure command is set aside and the die id command goes out in
        // its place.
        if (cmd.isSecure() && !premiumMode) {
            secureCommand = cmd;
            cmd = new DieIdCommand();
        }
        command = cmd;
        // Cleared so frames left from an earlier response are not added to the new one.
        response = null;
        if (cmd.getResponse() == null) {
            gatt.readCharacteristic(characteristic());
        } else {
            // The frame index is reset so writing starts from the first frame; the first write is
            // made here, and each following one comes from a write completion.
            cmd.getResponse().resetFrameIndex();
            onWritten();
        }
    }

    void complete() {
        if (callback != null) {
            callback.onOperationComplete();
        }
    }

    void onReady(BluetoothGatt gatt) {
        this.gatt = gatt;
        start();
    }

    void onLinkLost() {
        command = null;
        // Reported as FAILED_TO_CONNECT whatever stage the operation had reached.
        notifier.notifyFailure(OneTouchError.FAILED_TO_CONNECT);
        complete();
    }

    void onWritten() {
        // nextFrame returning null means every frame is written, so nothing more is sent.
        final DataFrame frame = command == null ? null : command.getResponse().nextFrame();
        if (frame != null) {
            write(frame.getData());
        }
    }

    void onRead(byte[] value) {
        final DeviceCommand done = command;
        // Cleared before onResponse so the subclass can send its next command from there.
        command = null;
        onResponse(done, value, null);
    }

    void onFrame(byte[] bytes) {
        final DataFrame frame = new DataFrame(bytes);
        // The meter's own ACK/NAK frames are not well formed data frames.
        if (command == null || !frame.isWellFormed()) {
            return;
        }
        // A BEGIN_SEQUENCE frame starts a fresh packet whose expected frame count is the low six
        // bits of its first byte; frames before any such frame are dropped.
        if (frame.getFrameType() == TransferState.BEGIN_SEQUENCE) {
            response = new ResponsePacket(new byte[0]);
            response.setFrameCount(BitUtil.getLowerSixBits(bytes[0]));
            firstFrame = frame;
        } else if (response == null) {
            return;
        }
        response.addFrame(frame);
        // Waits until the frames received match the expected sequence.
        if (!response.hasMatchingSequence()) {
            return;
        }
        final DeviceCommand done = command;
        final ResponsePacket packet = response;
        // The acknowledgement is written before the payload is handled or any next command is
        // sent.
        write(firstFrame.getAckHeader());
        command = null;
        final byte[] payload = packet.extractPayload(packet.getPayload());
        // The handshake chain goes die id, then premium mode keyed with the parsed die id, then
        // the held secure command. A failed handshake step reaches onResponse with that handshake
        // command, not with the secure one.
        if (payload != null && done instanceof DieIdCommand) {
            final EnablePremiumModeCommand premium = new EnablePremiumModeCommand();
            premium.setPairingKey(((DieIdCommand) done).parseDieId(payload));
            send(premium);
        } else if (payload != null && done instanceof EnablePremiumModeCommand) {
            premiumMode = true;
            send(secureCommand);
        } else {
            onResponse(done, payload, payload == null ? packet.getError() : null);
        }
    }

    private BluetoothGattCharacteristic characteristic() {
        // Service and characteristic come from the command in flight, so command has to be set
        // before this is called.
        return gatt.getService(command.getServiceUuid()).getCharacteristic(command.getCharacteristicUuid());
    }

    private void write(byte[] bytes) {
        final BluetoothGattCharacteristic characteristic = characteristic();
        characteristic.setValue(bytes);
        gatt.writeCharacteristic(characteristic);
    }
}
