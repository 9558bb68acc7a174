/*
 * Parses a manufacturer-data payload into a printable company ID and a processing flag. The first
 * two bytes are compared with the Briratec company identifier, stored least significant byte
 * first. On a match, bit 0 of the third byte sets the flag; any other ID counts as already
 * processing.
 */
package com.briratec.sdk;

import android.util.Log;

class ManufacturerInfo
{
    private static final String TAG = "ManufacturerInfo";
    private final String id;
    private final boolean isAlreadyProcessing;

    /**  Bluetooth SIG assigned Company Identifier ( Least Significant Byte-- first ) */
    private static final int BRIRATEC_ID_LSF = 0x56;
    /**  Bluetooth SIG assigned Company Identifier ( Most Significant Byte-- first ) */
    private static final int BRIRATEC_ID_MSF = 0x53;

    public ManufacturerInfo(byte[] deviceBytes)
    {
        if (deviceBytes.length < 3){
            throw new IllegalArgumentException("Not enough bytes for Manufacturer info, received "
                    +deviceBytes.length);
        }
        // Prints byte 1 before byte 0: {0x56, 0x53, …} gives "0x5356". Bytes are not zero-padded
        // and negative bytes sign-extend, so 0x05 prints as "5" and 0x80 as "ffffff80".
        this.id = "0x"+ Integer.toHexString(deviceBytes[1]) + Integer.toHexString(deviceBytes[0]);

        // Unknown manufacturers are treated as already processing
        if( deviceBytes[0] != BRIRATEC_ID_LSF || deviceBytes[1] != BRIRATEC_ID_MSF )
        {
            Log.v(TAG,"Non-Briratec or invalid manufacturer data received with ID "
                    +Integer.toHexString(deviceBytes[0])+" "+Integer.toHexString(deviceBytes[1]) );
            this.isAlreadyProcessing = true;
        }
        else
        {
            // Only the lowest bit counts: a third byte of 0x03 sets the flag, and 0x02 clears it.
            this.isAlreadyProcessing = ((deviceBytes[2] & 1) == 1);
        }
    }
    
    public String getId() {
        return id;
    }

    public boolean isAlreadyProcessing() {
        return isAlreadyProcessing;
    }

    @Override
    public String toString()
    {
        return id +": "+isAlreadyProcessing;
    }
}
