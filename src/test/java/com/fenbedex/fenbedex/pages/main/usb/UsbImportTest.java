/*
 * Drives the whole USB import from the main screen. A shadowed UsbDeviceConnection answers SCSI
 * commands over bulk-only transport from an in-memory FAT32 image holding an IBF log. The test
 * then delivers the attach and permission broadcasts, confirms the export dialog and waits until
 * the progress dialog closes. The static image is shared: the test fills it before the broadcasts,
 * and the shadow reads and writes it on every transfer. Each test then compares the record list
 * with a snapshot taken before the import.
 */
package com.fenbedex.fenbedex.pages.main.usb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;

import com.fenbedex.fenbedex.AppFlow;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.models.datas.DiabRecord;
import com.fenbedex.fenbedex.pages.splash.SplashScreenActivity;
import com.github.dravotor.IBFTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Arrays;
import java.util.List;

/** An Omnipod's USB storage attached to the open main screen: permission, confirm, copy, parse, upload. */
@Config(shadows = UsbImportTest.ScsiStick.class)
public class UsbImportTest extends AppFlow {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Static because Robolectric creates the shadow itself; importLog must set it before the
     * device is attached.
     */
    static byte[] image;

    /** The stick's bulk-only transport: SCSI commands answered from the image (Robolectric's shadow has no IN side). */
    @Implements(UsbDeviceConnection.class)
    public static class ScsiStick extends ShadowUsbDeviceConnection {
        /**
         * Queued replies for IN transfers, taken first in, first out: a data phase when there is
         * one, then the 13-byte status wrapper.
         */
        private final Deque<byte[]> in = new ArrayDeque<>();
        /**
         * Byte offset and remaining byte count of a WRITE(10) data phase still to arrive on the
         * OUT endpoint.
         */
        private int writeAt, writeLeft;

        @Implementation
        protected synchronized int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            // The host reads only after sending a command, and every command queues at least its
            // status, so replies come back in command order.
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                byte[] next = in.poll();
                System.arraycopy(next, 0, buffer, offset, next.length);
                return next.length;
            }
            // While a write is pending, OUT transfers are data and are copied straight into the
            // image instead of being parsed as a command.
            if (writeLeft > 0) {
                System.arraycopy(buffer, offset, image, writeAt, length);
                writeAt += length;
                writeLeft -= length;
                return length;
            }
            // A command block wrapper has the tag at byte 4, the data transfer length at byte 8
            // and the SCSI command block from byte 15. The first byte of that block is the opcode.
            ByteBuffer cbw = ByteBuffer.wrap(buffer, offset, length).slice().order(ByteOrder.LITTLE_ENDIAN);
            int tag = cbw.getInt(4), size = cbw.getInt(8), op = cbw.get(15) & 0xFF;
            ByteBuffer cb = ByteBuffer.wrap(buffer, offset + 15, 16).slice();
            ByteBuffer data = ByteBuffer.allocate(size);
            // READ CAPACITY(10) returns the last block address, then the block size; a 32 KiB
            // image gives 63 and 512.
            if (op == 0x25) data.putInt(image.length / 512 - 1).putInt(512);
            else if (op == 0x28) data.put(image, cb.getInt(2) * 512, size);
            if (op == 0x2A) {
                writeAt = cb.getInt(2) * 512;
                writeLeft = size;
            } else if (size > 0) in.add(data.array());
            // Status wrapper echoing the tag, with residue and status left at zero, so every
            // command reports success.
            in.add(ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN).put("USBS".getBytes()).putInt(tag).array());
            return length;
        }
    }

    private static UsbDevice stick() {
        // Interface class 8, subclass 6 and protocol 80 mean mass storage, the SCSI transparent
        // command set and bulk-only transport.
        UsbInterface storage = new UsbInterface(0, 0, null, 8, 6, 80);
        // Endpoint 0x81 has the direction bit set, so it is bulk IN; 0x02 is bulk OUT. The shadow
        // tells them apart by getDirection.
        storage.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration config = new UsbConfiguration(1, null, 0, 0);
        config.setInterfaces(new UsbInterface[]{storage});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Insulet", "PDM", "1.0",
                new UsbConfiguration[]{config}, null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    public String getSerial(String packageName) { return "PDM1"; }
                });
    }

    /** Opens the main screen, attaches a stick holding the log, grants it and confirms the export; the records after. */
    private List<DiabRecord> importLog(byte[]... logs) throws Exception {
        // Copying to 1 << 15 pads the image with zeros to 32 KiB, which is 64 blocks, so the stick
        // reports a fixed capacity; the log's image must fit inside it.
        image = Arrays.copyOf(Files.readAllBytes(FileSystemDetectorTest.fat32Image(tmp.newFile(), "PDM", "IBF", IBFTest.ibfFile(logs)).toPath()), 1 << 15);
        Application app = RuntimeEnvironment.getApplication();
        // Grants both storage permissions before any screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppState.getInstance().setToken(app, "seed-token-alice");
        open(next(open(SplashScreenActivity.class)));
        // Copied now so the import's additions can be told apart from the records loaded at start.
        List<DiabRecord> before = new ArrayList<>(AppState.getInstance().getDiabRecords());

        UsbDevice device = stick();
        // Registers the stick with the shadow UsbManager, with permission already granted.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        // Delivers the permission result under the app's own request action, with the grant flag
        // set.
        app.sendBroadcast(new Intent("com.fenbedex.fenbedex.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        awaitDialog(R.string.extract_data).findViewById(R.id.btnPositive).performClick();
        // The import is over when the latest dialog no longer has the progress bar or has been
        // dismissed.
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d.findViewById(R.id.progress_bar_omnipod) == null || !d.isShowing();
        });
        return before;
    }

    @Test
    public void newPumpEntriesAreUploaded() throws Exception {
        LocalDateTime day = LocalDateTime.now().minusDays(1).withNano(0);
        List<DiabRecord> before = importLog(IBFTest.basal(day.withHour(8), 85), IBFTest.bolus(day.withHour(12), 450),
                IBFTest.bolus(LocalDateTime.of(2001, 1, 1, 12, 0), 300));
        // Three entries but only two records: the 2001 bolus predates the first update and adds
        // nothing.
        await(() -> AppState.getInstance().getDiabRecords().size() == before.size() + 2);
        List<DiabRecord> added = new ArrayList<>(AppState.getInstance().getDiabRecords());
        added.removeAll(before);
        // Values arrive in hundredths: bolus 450 gives 4.5 and basal 85 gives 0.85. Index 0 is the
        // bolus and index 1 the basal, in the order getDiabRecords lists them.
        assertEquals(4.5f, added.get(0).getFastInsulinData().getValue(), 0);
        assertEquals(0.85f, added.get(1).getDataBasalRate().getValue(), 0.001);
        assertEquals(96, added.get(1).getPumpId());
    }

    @Test
    public void entriesBeforeTheFirstUpdateAddNothing() throws Exception {
        List<DiabRecord> before = importLog(IBFTest.bolus(LocalDateTime.of(2001, 1, 1, 12, 0), 300));
        // importLog has already waited for the progress dialog to close, so an unchanged list
        // means the old entry was dropped.
        assertEquals(before, AppState.getInstance().getDiabRecords());
    }
}
