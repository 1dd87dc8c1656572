/*
 * Carries a driver's profile and audit record: identity and certificate numbers, photo references,
 * contact numbers, login data and audit details. Each private field has a getter and setter that
 * only store or return it. All fields are strings except the int audit flag, so unset text fields
 * are null and the flag defaults to 0. Several names differ from those in the car record, for
 * example auditorTime here against auditTime there, so values copied between the two must be
 * mapped by hand.
 */
package com.driver.www.mine.entity;

public class IsHaveUploadDriverInfoBean {

    private String theNetwork;//网络方式ID
    /**
     * Paired with updateTime as the last-change user and time, next to createUser and createTime;
     * this class never fills any of them itself.
     */
    private String updateUser;
    /**
     * The accessors keep the capitals, getEQCNumber and getEQCImage, and under the JavaBeans
     * naming rule a name starting with two capitals stays as written, so the property is
     * EQCNumber; IMEI follows the same rule.
     */
    private String EQCNumber;//电子证号
    private String EQCImage;//电子证照片
    private String validityStartDate;//证件签证日期
    private String validityEndDate;//证件失效日期
    private String dirverId;//司机Id
    /**
     * An int defaulting to 0, with no constants for its values defined here.
     */
    private int auditorIdentifi;//审核标志
    private String auditorTime;//审核时间
    /**
     * Dates and times are strings in no enforced format, and nothing compares the validity start
     * with the end.
     */
    private String createTime;//创建时间
    private String phone;//联系电话（手机号）
    private String auditor;//审核人
    private String ichImage;//头像和个人身份证照合拍
    private String updateTime;
    private String dcImage;//行驶证照
    private String icImage;//个人身份证正面照
    private String identityCard;//身份证号码
    /**
     * Kept as a string, not a boolean, so its meaning rests on the values the producer writes.
     */
    private String fristLogin;//首次登陆
    private String loginPassword;
    private String dirverName;//姓名
    private String createUser;//创建用户
    private String IMEI;//司机手机串号
    private String token;
    /**
     * Repeats the car record's field of the same name; nothing here keeps the two in step.
     */
    private String plateNumber;//车牌号码
    private String headPortrait;//头像
    private String icSideImage;//个人身份证反面照
    private String regId;//注册Id
    private String emergencyContact;//紧急联系人电话

    public String getEmergencyContact() {
        return emergencyContact;
    }

    public void setEmergencyContact(String emergencyContact) {
        this.emergencyContact = emergencyContact;
    }

    public String getEQCNumber() {
        return EQCNumber;
    }

    public void setEQCNumber(String EQCNumber) {
        this.EQCNumber = EQCNumber;
    }

    public String getEQCImage() {
        return EQCImage;
    }

    public void setEQCImage(String EQCImage) {
        this.EQCImage = EQCImage;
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

    public String getDirverId() {
        return dirverId;
    }

    public void setDirverId(String dirverId) {
        this.dirverId = dirverId;
    }

    public String getAuditorTime() {
        return auditorTime;
    }

    public void setAuditorTime(String auditorTime) {
        this.auditorTime = auditorTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTheNetwork() {
        return theNetwork;
    }

    public void setTheNetwork(String theNetwork) {
        this.theNetwork = theNetwork;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAuditor() {
        return auditor;
    }

    public void setAuditor(String auditor) {
        this.auditor = auditor;
    }

    public String getIchImage() {
        return ichImage;
    }

    public void setIchImage(String ichImage) {
        this.ichImage = ichImage;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getDcImage() {
        return dcImage;
    }

    public void setDcImage(String dcImage) {
        this.dcImage = dcImage;
    }

    public String getIcImage() {
        return icImage;
    }

    public void setIcImage(String icImage) {
        this.icImage = icImage;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public String getFristLogin() {
        return fristLogin;
    }

    public void setFristLogin(String fristLogin) {
        this.fristLogin = fristLogin;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public void setLoginPassword(String loginPassword) {
        this.loginPassword = loginPassword;
    }

    public String getDirverName() {
        return dirverName;
    }

    public void setDirverName(String dirverName) {
        this.dirverName = dirverName;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public String getIcSideImage() {
        return icSideImage;
    }

    public void setIcSideImage(String icSideImage) {
        this.icSideImage = icSideImage;
    }

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public int getAuditorIdentifi() {
        return auditorIdentifi;
    }

    public void setAuditorIdentifi(int auditorIdentifi) {
        this.auditorIdentifi = auditorIdentifi;
    }
}
