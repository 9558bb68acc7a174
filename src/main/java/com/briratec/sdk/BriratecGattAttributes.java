/*
 * Describes the GATT layout the SDK talks to. One enum gives each characteristic a UUID string, a
 * text id and a byte id. A second enum groups those characteristics into two service layouts, each
 * with a full list, transmit and receive lists, one DB characteristic and an expected count.
 * Callers resolve a service from a discovered service UUID first, then use it to resolve
 * characteristics by UUID or, for receive channels, by text id.
 */
package com.briratec.sdk;

class BriratecGattAttributes {

    private final static long serialVersionUID = 1L;

    public static final String CLIENT_CHARACTERISTIC_CONFIG = "";

    /**
     * Each constant fixes three keys: getCharacteristicFromUuid matches uuid, and
     * getRxCharacteristicFromCharacteristicId matches characteristicId; byteCharacteristicId is
     * only stored and returned.
     */
    public enum BriratecGattCharacteristic {

        TX0("", "", new byte[]{}),
        TX1("", "", new byte[]{}),
        TX2("", "", new byte[]{}),
        TX3("", "", new byte[]{}),
        RX0("", "", new byte[]{}),
        RX1("", "", new byte[]{}),
        RX2("", "", new byte[]{}),
        RX3("", "", new byte[]{}),
        DB0("", "", new byte[]{}),

        RXS("", "", new byte[]{}),
        TXS("", "", new byte[]{(byte) 0xe5, 0x7b}),
        DBS("", "", new byte[]{(byte) 0xf3, 0x7d});

        private final String uuid;
        private final String characteristicId;
        private final byte[] byteCharacteristicId;

        BriratecGattCharacteristic(String uuid, String characteristicId, byte[] byteCharacteristicId) {
            this.uuid = uuid;
            this.characteristicId = characteristicId;
            this.byteCharacteristicId = byteCharacteristicId;
        }

        public String getUuid() {
            return this.uuid;
        }

        public String getCharacteristicId() {
            return this.characteristicId;
        }

        /**
         * Returns the array held by the constant itself, so a caller that writes into it changes
         * the value every other user of this constant sees.
         */
        public byte[] getByteCharacteristicId() {
            return this.byteCharacteristicId;
        }
    }

    /**
     * Each layout lists every characteristic it owns and splits them into transmit, receive and DB
     * roles; lookups search only the owning layout's arrays, so a characteristic of one layout is
     * never found through the other.
     */
    public enum BriratecGattService {

        /**
         * Because rxCharacteristics has four entries here, receive lookups must match the text id.
         */
        MULTIPLE_CHARACTERISTIC("",
                8,
                new BriratecGattCharacteristic[]{
                        BriratecGattCharacteristic.TX0,
                        BriratecGattCharacteristic.TX1,
                        BriratecGattCharacteristic.TX2,
                        BriratecGattCharacteristic.TX3,
                        BriratecGattCharacteristic.RX0,
                        BriratecGattCharacteristic.RX1,
                        BriratecGattCharacteristic.RX2,
                        BriratecGattCharacteristic.RX3,
                        BriratecGattCharacteristic.DB0},
                new BriratecGattCharacteristic[]{
                        BriratecGattCharacteristic.TX0,
                        BriratecGattCharacteristic.TX1,
                        BriratecGattCharacteristic.TX2,
                        BriratecGattCharacteristic.TX3},
                new BriratecGattCharacteristic[]{
                        BriratecGattCharacteristic.RX0,
                        BriratecGattCharacteristic.RX1,
                        BriratecGattCharacteristic.RX2,
                        BriratecGattCharacteristic.RX3},
                BriratecGattCharacteristic.DB0),

        /**
         * With a single receive entry, getRxCharacteristicFromCharacteristicId returns RXS for any
         * non-null id.
         */
        SINGLE_CHARACTERISTIC(
                "",
                2,
                new BriratecGattCharacteristic[]{
                        BriratecGattCharacteristic.TXS,
                        BriratecGattCharacteristic.RXS,
                        BriratecGattCharacteristic.DBS},
                new BriratecGattCharacteristic[]{
                        BriratecGattCharacteristic.TXS},
                new BriratecGattCharacteristic[]{
                        BriratecGattCharacteristic.RXS},
                BriratecGattCharacteristic.DBS);

        private final String uuid;
        /**
         * Only stored and returned; nothing in this enum compares it with the length of
         * characteristics, so any such check is the caller's.
         */
        private final int expectedCharacteristicCount;
        private final BriratecGattCharacteristic[] characteristics;
        private final BriratecGattCharacteristic[] txCharacteristics;
        private final BriratecGattCharacteristic[] rxCharacteristics;
        private final BriratecGattCharacteristic dbCharacteristic;

        BriratecGattService(String uuid, int expectedCharacteristicCount, BriratecGattCharacteristic[] characteristics, BriratecGattCharacteristic[] txCharacteristics, BriratecGattCharacteristic[] rxCharacteristics, BriratecGattCharacteristic dbCharacteristic) {

            this.uuid = uuid;
            this.expectedCharacteristicCount = expectedCharacteristicCount;
            this.characteristics = characteristics;
            this.txCharacteristics = txCharacteristics;
            this.rxCharacteristics = rxCharacteristics;
            this.dbCharacteristic = dbCharacteristic;
        }

        public String getUuid() {
            return this.uuid;
        }

        public int getExpectedCharacteristicCount() {
            return this.expectedCharacteristicCount;
        }

        public BriratecGattCharacteristic[] getCharacteristics() {
            return this.characteristics;
        }

        public BriratecGattCharacteristic[] getTxCharacteristics() {
            return this.txCharacteristics;
        }

        public BriratecGattCharacteristic[] getRxCharacteristics() {
            return this.rxCharacteristics;
        }

        public BriratecGattCharacteristic getDbCharacteristic() {
            return this.dbCharacteristic;
        }

        /**
         * Scans this layout's full list in declaration order and returns the first entry whose
         * UUID equals the argument ignoring case, or null for a null argument or no match; if two
         * entries shared a UUID, the one listed first would win.
         */
        public BriratecGattCharacteristic getCharacteristicFromUuid(String uuid) {

            if (uuid != null) {

                for (BriratecGattCharacteristic characteristic : this.characteristics) {

                    if (uuid.equalsIgnoreCase(characteristic.uuid)) {
                        return characteristic;
                    }
                }
            } else {
                return null;
            }

            return null;
        }

        /**
         * Resolves which receive characteristic a message belongs to from its text id. Returns
         * null when the id is null or, in a multi-receive layout, when no receive entry's id
         * matches ignoring case.
         */
        public BriratecGattCharacteristic getRxCharacteristicFromCharacteristicId(String characteristicId) {

            BriratecGattCharacteristic rxCharacteristic = null;

            if (characteristicId == null) {
                return null;
            }

            // A single-receive layout skips matching: for SINGLE_CHARACTERISTIC, any non-null id,
            // even a transmit channel's, yields RXS.
            if (this.rxCharacteristics.length == 1) {

                rxCharacteristic = this.rxCharacteristics[0];

            } else {

                for (BriratecGattCharacteristic characteristic : this.rxCharacteristics) {

                    if (characteristicId.equalsIgnoreCase(characteristic.characteristicId)) {
                        rxCharacteristic = characteristic;
                        break;
                    }
                }
            }

            return rxCharacteristic;
        }

        /**
         * Walks values() in declaration order, MULTIPLE_CHARACTERISTIC before
         * SINGLE_CHARACTERISTIC, and returns the first case-insensitive UUID match. Returns null
         * when the argument is null or nothing matches.
         */
        public static BriratecGattService getBriratecGattServiceFromUuid(String uuid) {

            if (uuid != null) {

                for (BriratecGattService gattService : BriratecGattService.values()) {

                    if (gattService.uuid.equalsIgnoreCase(uuid)) {
                        return gattService;
                    }
                }
            } else {
                return null;
            }

            return null;
        }
    }
}
