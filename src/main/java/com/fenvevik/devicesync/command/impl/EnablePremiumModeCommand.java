package com.fenvevik.devicesync.command.impl;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import com.fenvevik.devicesync.command.DeviceCommand;
import com.fenvevik.devicesync.enumeration.CommandType;
import com.fenvevik.devicesync.util.ByteUtil;
import com.fenvevik.devicesync.util.CipherKeys;

/**
 * Command to enable premium mode on the device.
 */
public class EnablePremiumModeCommand extends DeviceCommand {

    private String pairingKey = "";

    /**
     * The EnablePremiumModeCommand constructor.
     */
    public EnablePremiumModeCommand () {
        super();

        buildPayload();
    }

    /**
     * Build the response payload from the pairing key.
     *
     */
    private void buildPayload () {
        byte[] payload = new byte[]{ 0x4, 0x11 };

        if (this.pairingKey.length() > 0) {
            byte[] keyBytes = ByteUtil.hexToBytes(this.pairingKey);

            if (keyBytes.length == 8) {
                byte[] expandedKey = expandKey(keyBytes);
                byte[] encrypted = encryptAes(expandedKey);

                payload = new byte[2 + encrypted.length];
                payload[0] = 0x4;
                payload[1] = 0x11;

                System.arraycopy(encrypted, 0, payload, 2, encrypted.length);
            }
        }

        setResponse(payload, false);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fenvevik.devicesync.command.DeviceCommand#getCommandType()
     */
    @Override
    public CommandType getCommandType () {
        return CommandType.ENABLE_PREMIUM_MODE;
    }

    /**
     * Set the pairing key.
     *
     * @param key
     *            The pairing key as a hex string.
     */
    public void setPairingKey (String key) {
        this.pairingKey = key;

        buildPayload();
    }

    /**
     * Expand the pairing key.
     *
     * @param keyBytes
     *            The pairing key bytes.
     * @return The expanded key.
     */
    public byte[] expandKey (byte[] keyBytes) {
        byte[] expandedKey = new byte[16];
        byte[] reversedKey = ByteUtil.reverseBytes(keyBytes);

        if (reversedKey != null) {
            System.arraycopy(reversedKey, 2, expandedKey, 0, 2); // bytes 2-3
            System.arraycopy(reversedKey, 4, expandedKey, 2, 4); // bytes 4-7
            System.arraycopy(reversedKey, 0, expandedKey, 6, 2); // bytes 0-1
            System.arraycopy(expandedKey, 0, expandedKey, 8, 8); // repeat the first half
        }

        return expandedKey;
    }

    /**
     * Encrypt the expanded key using AES.
     *
     * @param expandedKey
     *            The expanded key bytes.
     * @return The AES-encrypted key.
     */
    public byte[] encryptAes (byte[] expandedKey) {
        byte[] cipherText = expandedKey;

        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            SecretKeySpec aesSpec = new SecretKeySpec(CipherKeys.aesKey, "AES");

            cipher.init(Cipher.ENCRYPT_MODE, aesSpec);
            cipherText = cipher.doFinal(expandedKey);
        }
        catch (IllegalBlockSizeException | BadPaddingException | InvalidKeyException | NoSuchAlgorithmException
               | NoSuchPaddingException e) {
            e.printStackTrace();
        }

        return cipherText;
    }

    /**
     * Get the pairing key.
     *
     * @return The pairing key.
     */
    public String getPairingKey () {
        return this.pairingKey;
    }
}
