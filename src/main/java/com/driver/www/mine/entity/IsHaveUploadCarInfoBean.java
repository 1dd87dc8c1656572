/*
 * Carries a vehicle record with its audit state: plate, type and size data, certificate and
 * insurance details, photo references, and who created and audited it. Each private field has a
 * plain getter and setter that store or return it unchecked. All fields are strings except the int
 * audit flag and the boolean enable, so an unset record has null strings, 0 for the flag and false
 * for enable.
 */
package com.driver.www.mine.entity;

public class IsHaveUploadCarInfoBean {

    private String carCharacter;//号牌种类
    private String createUser;//创建用户
    /**
     * Height, width, length, tare weight, tonnage and speed are all kept as strings; nothing here
     * parses them or fixes a unit, so callers doing arithmetic must convert them first.
     */
    private String carHeight;//车高
    private String roadNumber;//运输证号
    /**
     * An int, so a record whose flag was never set reads as 0 and cannot be told apart from one
     * really set to 0.
     */
    private int auditorIdentifi;//审核标志
    private String transportCardPhoto;//运输证号照片
    private String carWidth;//车宽
    /**
     * Every date and time in this class is a string with no enforced format, and nothing checks
     * that the validity start comes before the validity end.
     */
    private String createTime;//创建时间
    private String validityStartDate;//证件签证日期
    private String insuranceCardPhoto;//保险照片
    private String auditor;//审核人
    private String carBodyPhoto;//车身照片
    /**
     * The only field without a description; its getter is isEnable, so under the JavaBeans naming
     * rule the property is named enable.
     */
    private boolean enable;
    private String drivingLicensePhoto;//行驶证照片
    private String carLength;//车长
    /**
     * A string rather than a boolean, so its meaning rests on whatever values the producer writes.
     */
    private String insuranceCondition;//保险是否失效
    private String auditTime;//审核时间
    private String standardSpeed;//速度
    private String plateNumber;//车牌号
    private String carType;//车辆类型
    private String validityEndDate;//证件失效日期
    private String tareWeight;//皮重
    private String carBelongs;//车方
    private String tonnage;//吨位

    public String getRoadNumber() {
        return roadNumber;
    }

    public void setRoadNumber(String roadNumber) {
        this.roadNumber = roadNumber;
    }

    public String getValidityStartDate() {
        return validityStartDate;
    }

    public void setValidityStartDate(String validityStartDate) {
        this.validityStartDate = validityStartDate;
    }

    public String getValidityEndDate() {
        return validityEndDate;
    }

    public void setValidityEndDate(String validityEndDate) {
        this.validityEndDate = validityEndDate;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }



    public String getCarCharacter() {
        return carCharacter;
    }

    public void setCarCharacter(String carCharacter) {
        this.carCharacter = carCharacter;
    }

    public String getAuditor() {
        return auditor;
    }

    public void setAuditor(String auditor) {
        this.auditor = auditor;
    }



    public String getInsuranceCondition() {
        return insuranceCondition;
    }

    public void setInsuranceCondition(String insuranceCondition) {
        this.insuranceCondition = insuranceCondition;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getDrivingLicensePhoto() {
        return drivingLicensePhoto;
    }

    public void setDrivingLicensePhoto(String drivingLicensePhoto) {
        this.drivingLicensePhoto = drivingLicensePhoto;
    }

    public String getCarLength() {
        return carLength;
    }

    public void setCarLength(String carLength) {
        this.carLength = carLength;
    }

    public String getTareWeight() {
        return tareWeight;
    }

    public void setTareWeight(String tareWeight) {
        this.tareWeight = tareWeight;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getAuditTime() {
        return auditTime;
    }

    public void setAuditTime(String auditTime) {
        this.auditTime = auditTime;
    }

    public String getTransportCardPhoto() {
        return transportCardPhoto;
    }

    public void setTransportCardPhoto(String transportCardPhoto) {
        this.transportCardPhoto = transportCardPhoto;
    }

    public String getCarBelongs() {
        return carBelongs;
    }

    public void setCarBelongs(String carBelongs) {
        this.carBelongs = carBelongs;
    }

    public String getCarWidth() {
        return carWidth;
    }

    public void setCarWidth(String carWidth) {
        this.carWidth = carWidth;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getTonnage() {
        return tonnage;
    }

    public void setTonnage(String tonnage) {
        this.tonnage = tonnage;
    }

    public String getStandardSpeed() {
        return standardSpeed;
    }

    public void setStandardSpeed(String standardSpeed) {
        this.standardSpeed = standardSpeed;
    }

    public String getCarBodyPhoto() {
        return carBodyPhoto;
    }

    public void setCarBodyPhoto(String carBodyPhoto) {
        this.carBodyPhoto = carBodyPhoto;
    }

    public String getInsuranceCardPhoto() {
        return insuranceCardPhoto;
    }

    public void setInsuranceCardPhoto(String insuranceCardPhoto) {
        this.insuranceCardPhoto = insuranceCardPhoto;
    }

    public String getCarHeight() {
        return carHeight;
    }

    public void setCarHeight(String carHeight) {
        this.carHeight = carHeight;
    }

    /**
     * Returns the raw int flag; this class defines no constants for its values.
     */
    public int getAuditorIdentifi() {
        return auditorIdentifi;
    }

    public void setAuditorIdentifi(int auditorIdentifi) {
        this.auditorIdentifi = auditorIdentifi;
    }
}
