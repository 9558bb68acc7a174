package com.briratec.app.firmware;

/**
 * Callbacks for a firmware check. fileNameId is echoed back unchanged from the request.
 */
public interface FirmwareUpdateListener {
    /**
     * Called only after the downloaded file has been written completely.
     */
    void onFirmwareUpdateReady(String fileName, int fileNameId);

    /**
     * Called upon completion of firmware search and return whether it was successful or not.
     *
     * @param success Whether or not the search was successful.
     */
    void onFirmwareSearchComplete(boolean success, int fileNameId);
}
