package com.fenbedex.fenbedex.background.sync.decode.meter

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import com.fenbedex.fenbedex.background.sync.decode.BleSyncManager
import com.fenbedex.fenbedex.background.sync.decode.BleSyncManager.BleSyncListener
import com.fenbedex.fenbedex.background.sync.decode.SensorReading
import com.fenbedex.fenbedex.background.sync.decode.fenbedex.DeviceCallbacks
import com.fenbedex.fenbedex.monogram.HexUtils
import java.util.Calendar
import java.util.Date

/**
 * Syncs one meter by matching the upper-case hex of each notification against fixed prefixes.
 * Records arrive in pages of 8, then the remainder one at a time, and the whole list is handed to
 * the listener once.
 */
class RecordDecoder(
    context: Context,
    bluetoothDevice: BluetoothDevice,
    protocol: Int,
    manufacturerId: Int,
    timeout: Int,
    providerUid: String,
    listener: BleSyncListener?
) : BleSyncManager<OneTouchBleManager>(
    context,
    protocol,
    manufacturerId,
    timeout,
    providerUid,
    listener
) {
    /** Current total records pages */
    private var totalPages = 0

    /** Current received record page index */
    private var pagesReceived = 0

    /** Total records count */
    private var totalRecords = 0

    /** Current written record page index */
    private var pageIndex = 0

    /** Current records list */
    private var records = ArrayList<SensorReading>()

    /**
     * Properties and init blocks run in declaration order, so the counters above are set before
     * connect starts. Moving this block above them would connect with uninitialised state.
     */
    init {
        // Connects to the given device
        connect(bluetoothDevice)
    }

    /**
     * Creates appropriated end device decoder for
     * current Bluetooth Manager implementation
     * @return Decoder for specified device
     * @param context Application context
     */
    override fun createBleManager(context: Context): OneTouchBleManager {
        // Creates manager
        val manager: OneTouchBleManager = OneTouchBleManager.companion.getInstance(context)
        // Lives in the callback closure and collects the hex fragments of one records page. It is
        // reset only at the init response and before each next page request.
        var bufferStr = ""

        // Subscribes to device events
        manager.setGattCallbacks(object : DeviceCallbacks {
            override fun onDeviceReady(device: BluetoothDevice) {
                // Waits before disabling the stream
                try {
                    // Blocks the callback thread for 500 ms. If interrupted, the stream is still
                    // disabled.
                    Thread.sleep(500)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                manager.disableStream()
            }

            override fun onDeviceConnecting(device: BluetoothDevice) {}


            override fun onDeviceConnected(device: BluetoothDevice) {}
            override fun onDeviceDisconnecting(device: BluetoothDevice) {}
            override fun onDeviceDisconnected(device: BluetoothDevice) {

                // Clear values
                manager.close()
                // totalRecords and records are not cleared here. records is replaced at the next
                // init response, so a list already delivered to the listener is left untouched.
                totalPages = 0
                pagesReceived = 0
                pageIndex = 0

                // Notify SDK
                if (null != listener) listener!!.onReady()
            }

            override fun onDeviceNotSupported(device: BluetoothDevice) {
                if (null != listener) listener!!.onError(device.name)
            }

            override fun onLinkLossOccurred(device: BluetoothDevice) {}
            override fun onServicesDiscovered(
                device: BluetoothDevice,
                optionalServicesFound: Boolean
            ) {
            }

            override fun onBondingRequired(device: BluetoothDevice) {}
            override fun onError(device: BluetoothDevice, message: String, errorCode: Int) {}
            override fun onBonded(device: BluetoothDevice) {}
            override fun onBondingFailed(device: BluetoothDevice) {}

            override fun onDataReceived(device: BluetoothDevice, data: ByteArray) {

                // Logs data
                val line_str = String(data)
                // All prefix tests below compare against upper-case hex, so the upper-casing must
                // stay before them.
                var line = HexUtils.bytesToHex(data)

                // Upper case hex string
                line = line.toUpperCase()

                // In case message has a internal error
                if (line_str.startsWith("2782")) {

                    // Sends init command for continuing
                    val handler = Handler()
                    // This test reads the raw bytes as text, unlike the other branches, which test
                    // hex. Handler() needs a Looper on the calling thread.
                    handler.postDelayed({ manager.sendInitCommand() }, 3000)
                }

                // Enables the stream and disconnects shortly after
                else if (line.indexOf("01014FC9") == 0) {

                    manager.enableStream()
                    val handler = Handler()
                    // Gives the enable command time to go out before disconnecting.
                    handler.postDelayed({ disconnect() }, 1000)
                }

                // Init response, sync starts here
                else if (line.indexOf("01014FF80000") == 0
                ) {

                    // New records clearing
                    records = ArrayList()

                    // Obtains total records for processing
                    totalRecords = 0 + HexUtils.hexToInt(line.substring(12, 14))
                    // Whole pages of 8. For example, 21 records gives 2 pages with 5 left over.
                    totalPages = (totalRecords - totalRecords % 8) / 8

                    // Only one iteration
                    if (0 == totalPages) {
                        // Fewer than 8 records: fetch them singly from index 1. With a count of 0,
                        // index 1 is still ordered and its reply is added before finishing.
                        pageIndex = 1

                        // Order page
                        val pageCommand: String =
                            buildPageCommand(pageIndex)
                        manager.sendData(pageCommand)
                        return
                    } else {
                        // For 21 records, pageIndex becomes 2*8+1 = 17, the first single fetched
                        // after the pages. For 16, it becomes 16, which already equals the count,
                        // so no singles are fetched.
                        pagesReceived = 1

                        // Last page
                        pageIndex =
                            if (totalRecords % 8 == 0) totalPages * 8 else totalPages * 8 + 1
                    }

                    // Clears buffer, reset page index
                    bufferStr = ""

                    // Sends new record request
                    val command = buildRecordCommand(pagesReceived)
                    // The first page asked for is buildRecordCommand(1), i.e. index 8.
                    manager.sendData(command)
                }

                // Single record response
                else if (line.indexOf("01014FF8") == 0
                ) {
                    // This branch shares its prefix with the init response, so the 01014FF80000
                    // test must stay before it.
                    val record = SensorReading()
                    // Bytes 6-9 hold the date fields and bytes 10-11 hold the value.
                    record.value = readFloatKetoneGlucoseValue(line.substring(20, 24)).toFloat()
                    val id = readRecordId(line.substring(12, 20))
                    val month = readMonthNumericValue(line.substring(12, 20))
                    val day = readDay(line.substring(12, 20))
                    val hour = readHours(line.substring(12, 20))
                    val minutes = readMinutes(line.substring(12, 20))
                    val time = toDate(id, month, day, hour, minutes)
                    // Seconds since the epoch.
                    record.timestamp = time.time / 1000
                    records.add(record)

                    // Singles continue until pageIndex reaches totalRecords. For 21 records, that
                    // means indexes 17 to 21.
                    if (pageIndex < totalRecords) {

                        // Orders next record
                        pageIndex++
                        val command: String = buildPageCommand(pageIndex)
                        manager.sendData(command)
                    } else {
                        // Writes start command
                        writeStartCommand(manager)

                        // Process records
                        if (null != listener) listener!!.onDataReceived(
                            serialNumber,
                            object : HashMap<Int?, ArrayList<SensorReading>>() {
                                init {
                                    put(1, records)
                                }
                            })

                        // Ready for connect another device
                        if (null != listener) listener!!.onConnecting()
                    }
                }

                // First part of a records page
                else if (line.indexOf("03014FF7") == 0) {

                    // Append data to buffer
                    bufferStr += line.substring(12)
                }

                // Middle part of a records page
                else if (line.indexOf("0302") == 0) {

                    // Append data to buffer
                    bufferStr += line.substring(4)
                }

                // Last part of a records page
                else if (line.indexOf("0303") == 0) {

                    // Append data to buffer (8 series)
                    bufferStr += line.substring(4)

                    // Removes last pair (check sum)
                    val buffer = bufferStr.substring(0, bufferStr.length - 2)

                    // 96 char values
                    val paths: MutableList<String> =
                        ArrayList()

                    // Divides str buffer into steps of 12 chars
                    for (i in 0..7) {
                        // Each record is 12 hex chars: 8 of date, then 4 of value. The last slice
                        // takes whatever follows, so any surplus ends up in its value.
                        val substr =
                            if (i < 7) buffer.substring(12 * i, 12 * i + 12) else buffer.substring(
                                12 * i
                            )
                        paths.add(substr)
                    }

                    // Reads records
                    for (it: String in paths) {
                        val record = SensorReading()
                        record.value = readFloatKetoneGlucoseValue(it.substring(8)).toFloat()
                        val id = readRecordId(it.substring(0, 8))
                        val month = readMonthNumericValue(it.substring(0, 8))
                        val day = readDay(it.substring(0, 8))
                        val hour = readHours(it.substring(0, 8))
                        val minutes = readMinutes(it.substring(0, 8))
                        val time = toDate(id, month, day, hour, minutes)
                        record.timestamp = time.time / 1000
                        records.add(record)
                    }

                    // For 21 records: pages at indexes 8 and 16, then singles from index 17.
                    if (pagesReceived >= totalPages) {
                        if (pageIndex < totalRecords) {

                            // Orders remaining records one by one
                            val pageCommand: String =
                                buildPageCommand(pageIndex)
                            manager.sendData(pageCommand)
                        } else {
                            // Writes start command
                            writeStartCommand(manager)

                            // Process records
                            if (null != listener) listener!!.onDataReceived(
                                serialNumber,
                                object : HashMap<Int?, ArrayList<SensorReading>>() {
                                    init {
                                        put(1, records)
                                    }
                                })

                            // Ready for connect another device
                            if (null != listener) listener!!.onConnecting()
                        }
                    } else {
                        pagesReceived++

                        // Clears buffer and orders next page
                        bufferStr = ""
                        val command = buildRecordCommand(pagesReceived)
                        manager.sendData(command)
                    }
                }
            }
        })

        // Returns manager
        return manager
    }

    /**
     * Sends the start command
     * @param manager Manager object
     */
    private fun writeStartCommand(manager: OneTouchBleManager) {
        // Yields "B03602E8".
        val startCommand: String = buildAckCommand(2)
        manager.sendData(startCommand)
    }

    /**
     * Calculates string hex checksum
     * @param code Operation Code
     * @return Checksum value
     */
    private fun buildChecksum(code: Int): String {
        // The checksum is the sum of the preceding bytes: 0xB0 + 0x36 + code. For code 2, that is
        // 0xE8.
        return HexUtils.intToHex(HexUtils.hexToInt("B0") + HexUtils.hexToInt("36") + code)
    }

    /**
     * Common message command, with correct checksum
     * @param code Operation Code
     * @return String hex value for message to send
     */
    private fun buildAckCommand(code: Int): String {
        var command = "B036"
        // Pads single hex digit codes to a full byte.
        command += if (code > 15) "" else "0"
        command += HexUtils.intToHex(code)
        command += buildChecksum(code)
        return command
    }

    /**
     * Creates date object from a two digit year, month,
     * day, hours and minutes
     *
     * @return Date object
     */
    private fun toDate(y: Int, m: Int, d: Int, h: Int, min: Int): Date {
        // Uses the default time zone. Calendar is lenient by default, so out-of-range fields roll
        // over instead of throwing.
        val c = Calendar.getInstance()
        // The year arrives as two digits. For example, 24 becomes 2024.
        c[Calendar.YEAR] = y + 2000
        // Calendar months start at 0.
        c[Calendar.MONTH] = m - 1
        c[Calendar.DAY_OF_MONTH] = d
        c[Calendar.HOUR_OF_DAY] = h
        c[Calendar.MINUTE] = min
        c[Calendar.SECOND] = 0
        c[Calendar.MILLISECOND] = 0
        return c.time
    }

    /**
     * Read day value from the first byte: low 5 bits, plus one.
     *
     * @return Parsed number, on base 10
     * @param line Data string line
     */
    private fun readDay(line: String): Int {
        val byte1 = line.substring(0, 2)
        var result = HexUtils.hexToInt(byte1)
        // A 5-bit day of 0..31 becomes 1..32. For example, 0x0E gives 15.
        result = result and 0x1F
        result += 1 // Correction
        return result
    }

    /**
     * Read 10 bits value: low 2 bits of the first byte
     * followed by the remaining hex digits.
     *
     * @return Parsed readFloatKetoneGlucoseValue, on base 10
     * @param line Data string line
     */
    private fun readFloatKetoneGlucoseValue(line: String): Int {
        // 10-bit value from 0 to 1023. For example, "0312" gives (3 << 8) + 0x12 = 786.
        var result: Int
        var byte1 = line.substring(0, 2)
        result = HexUtils.hexToInt(byte1)
        result = result and 0x03
        result = result shl 8
        val byte2 = line.substring(2)
        result = result + HexUtils.hexToInt(byte2)
        return result
    }

    /**
     * Read hour value from the second byte: low 5 bits.
     *
     * @return Parsed hour, on base 10
     * @param line Data string line
     */
    private fun readHours(line: String): Int {
        val byte1 = line.substring(2, 4)
        var result = HexUtils.hexToInt(byte1)
        // For example, 0x4E & 0x1F gives 14.
        result = result and 0x1F
        return result
    }

    /**
     * Read minutes value from the third byte: low 6 bits.
     *
     * @return Parsed minutes, on base 10
     * @param line Data string line
     */
    private fun readMinutes(line: String): Int {
        val byte1 = line.substring(4, 6)
        var result = HexUtils.hexToInt(byte1)
        // For example, 0x5A & 0x3F gives 26.
        result = result and 0x3F
        return result
    }

    /**
     * Read month value from the top 2 bits of the
     * second and first bytes, plus one.
     *
     * @return Parsed month, on base 10
     * @param line Data string line
     */
    private fun readMonthNumericValue(line: String): Int {
        val byte1 = line.substring(2, 4)
        val byte2 = line.substring(0, 2)
        var monthHighBits = HexUtils.hexToInt(byte1)
        var monthLowBits = HexUtils.hexToInt(byte2)
        monthHighBits = monthHighBits and 0xC0
        monthLowBits = monthLowBits and 0xC0
        monthHighBits = monthHighBits shr 4
        monthLowBits = monthLowBits shr 6
        // Month bits 2-3 come from the second byte and bits 0-1 from the first. For example, first
        // byte 0xC0 and second byte 0x40 give 4 + 3 + 1 = 8.
        return monthHighBits + monthLowBits + 1
    }

    /**
     * Builds checksum for page command
     * @param index Page item index
     * @return Checksum value
     */
    private fun buildIndexTime(index: Int): String {
        // The sum of the command bytes B0, 07, index and 00. For index 3, that is 0xBA.
        return HexUtils.intToHex(HexUtils.hexToInt("B0") + 7 + index)
    }

    /**
     * Builds checksum for record page command
     * @param index Page item index
     * @return Checksum value
     */
    private fun buildSlotTime(index: Int): String {
        return HexUtils.intToHex(HexUtils.hexToInt("B0") + 8 + index)
    }

    /**
     * Builds page command for the given record index
     * @return String hex value for message to send
     */
    private fun buildPageCommand(index: Int): String {
        // For example, index 3 gives "B0070300BA".
        var command = "B0"
        command += "07"
        command += if (index > 15) "" else "0"
        command += HexUtils.intToHex(index)
        command += "00"
        command += buildIndexTime(index)
        return command
    }

    /**
     * Builds records page command (with 8 items)
     * @return String hex value for message to send
     */
    private fun buildRecordCommand(pageIndex: Int): String {
        // Page numbers become record indexes. For example, page 2 gives index 16 and "B0081000C8".
        val index = pageIndex * 8
        var command = "B0"
        command += "08"
        command += if (index > 15) "" else "0"
        command += HexUtils.intToHex(index)
        command += "00"
        command += buildSlotTime(index)
        return command
    }

    /**
     * Reads the low 7 bits of the fourth byte, used as two digit year
     * @return Parsed value, on base 10
     * @param line Data string line
     */
    private fun readRecordId(line: String): Int {
        val byte1 = line.substring(6)
        var result = HexUtils.hexToInt(byte1)
        // The top bit of the fourth byte is dropped, and the low 7 bits give the two-digit year.
        result = result and 0x7f
        return result
    }
}
