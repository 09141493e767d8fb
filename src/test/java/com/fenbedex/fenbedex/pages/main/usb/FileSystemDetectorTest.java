/*
 * Builds a minimal FAT32 disk image in a temporary file and checks that FileSystemDetector,
 * reading it through libaums' file-backed block device, finds the one file and returns its exact
 * bytes. It also checks that read returns null for an image with no file system. fat32Image is
 * public and static so other tests can reuse the same image; the USB import test serves it over
 * emulated SCSI.
 */
package com.fenbedex.fenbedex.pages.main.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.github.dravotor.IBFTest;
import com.github.mjdev.libaums.driver.ByteBlockDevice;
import com.github.mjdev.libaums.driver.file.FileBlockDeviceDriver;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileInputStream;
import com.github.mjdev.libaums.partition.PartitionTableEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.LocalDateTime;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileSystemDetectorTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A FAT32 image of 512-byte sectors and clusters: boot sector, FS info (its three signatures), one FAT, the root
     * directory (cluster 2) holding one 8.3 file, whose data starts at cluster 3.
     */
    public static File fat32Image(File file, String base, String ext, byte[] content) throws IOException {
        // Four fixed sectors (boot, FS info, FAT, root directory) plus one sector per 512 bytes of
        // content, rounded up: 700 bytes give 2 clusters and 6 sectors.
        int clusters = (content.length + 511) / 512, sectors = 4 + clusters;
        ByteBuffer img = ByteBuffer.allocate(sectors * 512).order(ByteOrder.LITTLE_ENDIAN);
        // Boot sector fields at their FAT32 offsets set 512 bytes per sector, 1 sector per
        // cluster, 2 reserved sectors, and 1 FAT of 1 sector. They also put the root at cluster 2
        // and the FS info in sector 1. So the FAT sits in sector 2 and cluster 2 starts at sector
        // 3, byte 1536.
        img.putShort(11, (short) 512).put(13, (byte) 1).putShort(14, (short) 2).put(16, (byte) 1)
                .putInt(32, sectors).putInt(36, 1).putInt(44, 2).putShort(48, (short) 1)
                .put(510, (byte) 0x55).put(511, (byte) 0xAA)
                .putInt(512, 0x41615252).putInt(512 + 484, 0x61417272).putInt(512 + 508, 0xAA550000);
        // Offset 82 holds the 8-byte file-system type label.
        img.position(82);
        img.put("FAT32   ".getBytes());
        // FAT entries 0 and 1 are the reserved marks; entry 2 ends the root directory's
        // one-cluster chain.
        img.putInt(1024, 0x0FFFFFF8).putInt(1028, 0x0FFFFFFF).putInt(1032, 0x0FFFFFFF);
        // Chains the file's clusters: with 2 clusters, entry 3 points to 4 and entry 4 ends the
        // chain. The FAT is one sector of 128 entries, so content must fit in 125 clusters or its
        // entries would run into the root directory.
        for (int c = 3; c < 3 + clusters; c++) img.putInt(1024 + 4 * c, c == 2 + clusters ? 0x0FFFFFFF : c + 1);
        img.position(1536);
        // The 11-byte 8.3 name, with base and extension each padded with spaces, so base may have
        // at most 8 characters and ext at most 3.
        img.put(String.format("%-8s%-3s", base, ext).getBytes());
        // Archive attribute, first cluster 3 in the low cluster word, and the exact length so
        // readers stop inside the last cluster.
        img.put(1536 + 11, (byte) 0x20).putShort(1536 + 26, (short) 3).putInt(1536 + 28, content.length);
        img.position(2048);
        img.put(content);
        Files.write(file.toPath(), img.array());
        return file;
    }

    private FileSystem detect(File image) throws IOException {
        ByteBlockDevice device = new ByteBlockDevice(new FileBlockDeviceDriver(image));
        device.init();
        // Partition type 0x0b is FAT32 in MBR terms; the partition starts at sector 0 and spans
        // the whole image in 512-byte sectors.
        return new FileSystemDetector().read(new PartitionTableEntry(0x0b, 0, (int) (image.length() / 512)), device);
    }

    @Test
    public void readsTheLogFileOfAFat32Stick() throws IOException {
        byte[] log = IBFTest.ibfFile(IBFTest.basal(LocalDateTime.of(2026, 3, 1, 8, 0), 120),
                IBFTest.bolus(LocalDateTime.of(2026, 3, 1, 12, 0), 300));
        FileSystem fs = detect(fat32Image(tmp.newFile(), "PDM", "IBF", log));
        UsbFile[] files = fs.getRootDirectory().listFiles();
        assertEquals(1, files.length);
        assertEquals("PDM.IBF", files[0].getName());
        assertEquals(log.length, files[0].getLength());
        assertArrayEquals(log, new UsbFileInputStream(files[0]).readAllBytes());
    }

    @Test
    public void anUnknownFileSystemIsNotTaken() throws IOException {
        File image = tmp.newFile();
        // Eight zero sectors carry no boot signature or type label, so read returns null instead
        // of a FileSystem.
        Files.write(image.toPath(), new byte[4096]);
        assertNull(detect(image));
    }
}
