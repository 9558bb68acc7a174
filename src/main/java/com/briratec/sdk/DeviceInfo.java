/*
 * Holds one device's reported properties as a value object that callers assemble through the
 * nested Builder. The builder's constructor takes the MCU software string, chained setters fill in
 * the rest, and build() copies every builder field into a new instance through the private
 * constructor. Fields never set on the builder stay at zero or null. After building, only the
 * battery percentage can change, through setBattery; every other field is read through its getter
 * only.
 */
package com.briratec.sdk;

public class DeviceInfo
{
    /**
     * Being private, it keeps other classes from creating an instance without going through the
     * builder.
     */
    private DeviceInfo() {}

    /**
     * Copies each builder field one to one, with the builder's api_ver landing in apiVer. Later
     * changes to the same builder do not reach this instance, since primitives are copied and the
     * String fields hold immutable strings.
     */
    private DeviceInfo(Builder builder)
    {
        this.batteryPercent = builder.batteryPercent;
        this.userID = builder.userID;
        this.resetCount = builder.resetCount;
        this.mcuSW = builder.mcuSW;
        this.mcuHW = builder.mcuHW;
        this.radioHW = builder.radioHW;
        this.radioSW = builder.radioSW;
        this.crc = builder.crc;
        this.hwInfo = builder.hwInfo;
        this.serialNum = builder.serialNum;
        this.memAvail = builder.memAvail;
        this.fileWritesAvail = builder.fileWritesAvail;
        this.authToken = builder.authToken;
        this.regDate = builder.regDate;
        this.screenOnCount = builder.screenOnCount;
        this.apiVer = builder.api_ver;
        this.timezone = builder.timezone;
        this.fontVer = builder.fontVer;
    }

    private int batteryPercent;
    public int getBatteryPercent() { return batteryPercent; }

    private int memAvail;
    public int getMemAvail(){ return memAvail; }

    private int fileWritesAvail;
    public int getFileWritesAvail(){ return fileWritesAvail; }

    private long userID;
    public long getUserID() { return userID; }

    private int resetCount;
    public int getResetCount() { return resetCount; }

    private String mcuHW;
    public String getMcuHW() { return mcuHW; }

    private String mcuSW;
    public String getMcuSW() { return mcuSW; }

    private String hwInfo;
    public String getHwInfo(){ return hwInfo; }

    private String radioHW;
    public String getRadioHW(){ return radioHW; }

    private String radioSW;
    public String getRadioSW(){ return radioSW; }

    private String serialNum;
    public String getSerialNum(){ return serialNum; }

    private String crc;
    public String getCrc(){ return crc; }

    private String authToken;
    public String getAuthToken(){ return authToken; }

    private String regDate;
    public String getRegDate(){ return regDate; }

    private int screenOnCount;

    private int apiVer;
    public int getApiVer() { return apiVer; }

    private int timezone;
    public int getTimezone(){ return timezone; }

    private String fontVer;
    public String getFontVer(){ return fontVer; }

    /**
     * The only mutator on a built instance: a fresh battery reading replaces the one captured at
     * build time without rebuilding the other fields.
     */
    public void setBattery(int batteryPercent) { this.batteryPercent = batteryPercent; }

    public int getScreenOnCount(){ return screenOnCount; }

    /**
     * Accumulates values before construction. Each setter stores one value and returns this, so
     * calls chain, for example new Builder(sw).batteryPercent(80).serialNum(s).build(). Calling a
     * setter twice keeps the last value. build() can be called repeatedly, each time producing a
     * separate DeviceInfo from the current values.
     */
    public static class Builder
    {
        private int batteryPercent;
        private long userID;
        private int resetCount;
        private String mcuSW;
        private String mcuHW;
        private String radioHW;
        private String radioSW;
        private String crc;
        private String hwInfo;
        private String serialNum;
        private int memAvail;
        private int fileWritesAvail;
        private String authToken;
        private String regDate;
        private int screenOnCount;
        /**
         * Written by the apiVer(int) setter and copied into DeviceInfo's apiVer field.
         */
        private int api_ver;
        private int timezone;
        private String fontVer;

        /**
         * The MCU software string is the one value required up front; mcuSW(String) can still
         * overwrite it later in the chain.
         */
        public Builder(String mcuSW)
        {
            this.mcuSW = mcuSW;
        }

        public Builder batteryPercent(int batteryPercent )
        {
            this.batteryPercent = batteryPercent;
            return this;
        }

        /**
         * Takes an int although the stored field is a long, so the value is widened; an ID outside
         * the int range cannot be passed through this setter.
         */
        public Builder userID( int userID )
        {
            this.userID = userID;
            return this;
        }

        public Builder resetCount( int resetCount )
        {
            this.resetCount = resetCount;
            return this;
        }

        public Builder mcuHW( String mcuHW )
        {
            this.mcuHW = mcuHW;
            return this;
        }

        public Builder mcuSW( String mcuSW )
        {
            this.mcuSW = mcuSW;
            return this;
        }

        public Builder crc( String crc )
        {
            this.crc = crc;
            return this;
        }

        public Builder radioHW( String radioHW )
        {
            this.radioHW = radioHW;
            return this;
        }
        public Builder radioSW( String radioSW )
        {
            this.radioSW = radioSW;
            return this;
        }

        public Builder hwInfo( String hwInfo )
        {
            this.hwInfo = hwInfo;
            return this;
        }

        public Builder serialNum( String serialNum )
        {
            this.serialNum = serialNum;
            return this;
        }

        public Builder memAvail( int memAvail){
            this.memAvail = memAvail;
            return this;
        }

        public Builder fileWritesAvail( int fileWritesAvail )
        {
            this.fileWritesAvail = fileWritesAvail;
            return this;
        }

        public Builder authToken( String authToken )
        {
            this.authToken = authToken;
            return this;
        }

        public Builder regDate( String regDate )
        {
            this.regDate = regDate;
            return this;
        }

        public Builder screenOnCount( int screenOnCount)
        {
            this.screenOnCount = screenOnCount;
            return this;
        }

        public Builder apiVer( int apiVer )
        {
            this.api_ver = apiVer;
            return this;
        }

        public Builder timezone( int timezone )
        {
            this.timezone = timezone;
            return this;
        }

        public Builder fontVer( String fontVer )
        {
            this.fontVer = fontVer;
            return this;
        }

        /**
         * Passes the builder itself to the private constructor, which reads its fields; the
         * builder stays usable afterwards.
         */
        public DeviceInfo build() { return new DeviceInfo(this); }
    }
}
