/*
 * Holds one waybill's details as plain mutable fields, each with its own getter and setter, and
 * does no work of its own. OrderListSource names it as the payload of the Resource emitted by both
 * getOrderDetail and changeConstractStatus, so one instance describes a single waybill as returned
 * by either call. Amounts, weights, times and most flags are kept as String exactly as set, while
 * four status-like values are int. Nothing is checked, converted or derived here, so callers must
 * parse text values themselves and treat a null as absent.
 */
package com.driver.www.waybill.bean;

/**
 * No constructor is declared, so the implicit no-argument one yields an instance with every String
 * null and every int 0 until setters run; nothing stops fields from being changed later, so a
 * shared instance is seen changing by all holders.
 */
public class OrderDetailBean {
    private String departureTime;
    private String contractDeposit;
    /**
     * Being an int, this reads 0 both when never set and when set to 0, so the two cases cannot be
     * told apart; changeConstractStatus sends a value under the same key as text, e.g. status 1
     * becomes "1".
     */
    private int contractSigning;
    private String dirverName;
    /**
     * Kept as text with no fixed set of values enforced; getOrderListString sends a value under
     * the same key to filter the list it asks for.
     */
    private String waybillStatus;
    private String arrivalTime;
    private String confirmDeparture;
    private String shippingAddress;
    private String shippingCity;
    private String projectName;
    private String consigneePhone;
    /**
     * Same key that getOrderDetail puts the requested waybill number under, so it identifies the
     * waybill this detail belongs to.
     */
    private String waybill;
    private String paperReturned;
    private String goodsType;
    private String confirmVehicle;
    private String consignee;
    private String loadingStation;
    private String shippingProvince;
    private String unloadingStation;
    /**
     * Same key that every OrderListSource request fills from the stored driver_id.
     */
    private String dirverId;
    /**
     * Begins with a capital letter, unlike the other fields, yet its accessors are getAuditTime
     * and setAuditTime, so any code working through them sees the property as auditTime.
     */
    private String AuditTime;
    private String dirverPhone;
    private String arrivalProvinces;
    /**
     * An int that defaults to 0, so an unset flag reads the same as one explicitly set to 0.
     */
    private int   auditSign;
    private String  lineRoute;
    private String oilCardType;
    /**
     * Capitalised like AuditTime; reached through getAuditor and setAuditor, so the property is
     * seen as auditor.
     */
    private String Auditor;
    private String existReceipt;
    private String plateNumber;
    private String arrivalCity;
    /**
     * This and the other money fields are stored as text, so any sum, e.g. of advanceCharge and
     * toPayMoney, needs the caller to parse them and to handle null or non-numeric values.
     */
    private String advanceCharge;
    private String copilotPhone;
    private String totalMoney;
    private String customer;
    private String natureVehicle;
    private String copilot;
    private String electronicReturnPayment;
    private String createTime;
    /**
     * An int, so an unset status and a status of 0 both read as 0.
     */
    private int returnedReceiptStatus;
    private String oilCard;
    /**
     * An int that defaults to 0 like the other int flags in this class.
     */
    private int oilCardBack;
    /**
     * Held as text, so unit and number format are whatever the setter was given; nothing here
     * parses or checks it.
     */
    private String loadingWeight;
    private String consigneeAddress;
    private String oilCardMoney;
    private String createUser;
    private String toPayMoney;
    private String shippingDistrict;
    /**
     * A separate field from waybill; nothing in this class ties the two together or checks that
     * both are set.
     */
    private String orderCode;
    private String oilCardDeposit;
    private String paperReceipt;
    private String copilotId;
    private String arrivalDistrict;

    public String getContractDeposit() {
        return contractDeposit;
    }

    public void setContractDeposit(String contractDeposit) {
        this.contractDeposit = contractDeposit;
    }

    public int getContractSigning() {
        return contractSigning;
    }

    /**
     * Accepts any int with no range check, so a value outside what the server uses is stored as
     * given.
     */
    public void setContractSigning(int contractSigning) {
        this.contractSigning = contractSigning;
    }

    public String getDirverId() {
        return dirverId;
    }

    public void setDirverId(String dirverId) {
        this.dirverId = dirverId;
    }

    public String getAuditor() {
        return Auditor;
    }

    /**
     * Assigns without this. because the parameter name differs from the field Auditor only in
     * case, so nothing is shadowed.
     */
    public void setAuditor(String auditor) {
        Auditor = auditor;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getLoadingWeight() {
        return loadingWeight;
    }

    public void setLoadingWeight(String loadingWeight) {
        this.loadingWeight = loadingWeight;
    }

    public int getReturnedReceiptStatus() {
        return returnedReceiptStatus;
    }

    public void setReturnedReceiptStatus(int returnedReceiptStatus) {
        this.returnedReceiptStatus = returnedReceiptStatus;
    }

    public String getElectronicReturnPayment() {
        return electronicReturnPayment;
    }

    public void setElectronicReturnPayment(String electronicReturnPayment) {
        this.electronicReturnPayment = electronicReturnPayment;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getExistReceipt() {
        return existReceipt;
    }

    public void setExistReceipt(String existReceipt) {
        this.existReceipt = existReceipt;
    }

    public int getOilCardBack() {
        return oilCardBack;
    }

    /**
     * Stores any int unchecked, so callers decide which values are meaningful.
     */
    public void setOilCardBack(int oilCardBack) {
        this.oilCardBack = oilCardBack;
    }

    public String getShippingProvince() {
        return shippingProvince;
    }

    public void setShippingProvince(String shippingProvince) {
        this.shippingProvince = shippingProvince;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getConsigneeAddress() {
        return consigneeAddress;
    }

    public void setConsigneeAddress(String consigneeAddress) {
        this.consigneeAddress = consigneeAddress;
    }

    public String getCopilotId() {
        return copilotId;
    }

    public void setCopilotId(String copilotId) {
        this.copilotId = copilotId;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getPaperReturned() {
        return paperReturned;
    }

    public void setPaperReturned(String paperReturned) {
        this.paperReturned = paperReturned;
    }

    public String getOilCardDeposit() {
        return oilCardDeposit;
    }

    public void setOilCardDeposit(String oilCardDeposit) {
        this.oilCardDeposit = oilCardDeposit;
    }

    public String getUnloadingStation() {
        return unloadingStation;
    }

    public void setUnloadingStation(String unloadingStation) {
        this.unloadingStation = unloadingStation;
    }

    public String getOilCardType() {
        return oilCardType;
    }

    public void setOilCardType(String oilCardType) {
        this.oilCardType = oilCardType;
    }

    public String getArrivalCity() {
        return arrivalCity;
    }

    public void setArrivalCity(String arrivalCity) {
        this.arrivalCity = arrivalCity;
    }

    public String getOilCard() {
        return oilCard;
    }

    public void setOilCard(String oilCard) {
        this.oilCard = oilCard;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getPaperReceipt() {
        return paperReceipt;
    }

    public void setPaperReceipt(String paperReceipt) {
        this.paperReceipt = paperReceipt;
    }

    public String getConfirmVehicle() {
        return confirmVehicle;
    }

    public void setConfirmVehicle(String confirmVehicle) {
        this.confirmVehicle = confirmVehicle;
    }

    public String getAdvanceCharge() {
        return advanceCharge;
    }

    public void setAdvanceCharge(String advanceCharge) {
        this.advanceCharge = advanceCharge;
    }

    public String getCopilotPhone() {
        return copilotPhone;
    }

    public void setCopilotPhone(String copilotPhone) {
        this.copilotPhone = copilotPhone;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getLineRoute() {
        return lineRoute;
    }

    public void setLineRoute(String lineRoute) {
        this.lineRoute = lineRoute;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getLoadingStation() {
        return loadingStation;
    }

    public void setLoadingStation(String loadingStation) {
        this.loadingStation = loadingStation;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getArrivalProvinces() {
        return arrivalProvinces;
    }

    public void setArrivalProvinces(String arrivalProvinces) {
        this.arrivalProvinces = arrivalProvinces;
    }

    public String getOilCardMoney() {
        return oilCardMoney;
    }

    public void setOilCardMoney(String oilCardMoney) {
        this.oilCardMoney = oilCardMoney;
    }

    public String getToPayMoney() {
        return toPayMoney;
    }

    public void setToPayMoney(String toPayMoney) {
        this.toPayMoney = toPayMoney;
    }

    public String getAuditTime() {
        return AuditTime;
    }

    /**
     * Like setAuditor, the parameter differs from the field AuditTime only in case, so the bare
     * assignment targets the field.
     */
    public void setAuditTime(String auditTime) {
        AuditTime = auditTime;
    }

    public String getArrivalDistrict() {
        return arrivalDistrict;
    }

    public void setArrivalDistrict(String arrivalDistrict) {
        this.arrivalDistrict = arrivalDistrict;
    }

    public String getShippingDistrict() {
        return shippingDistrict;
    }

    public void setShippingDistrict(String shippingDistrict) {
        this.shippingDistrict = shippingDistrict;
    }

    public String getDirverPhone() {
        return dirverPhone;
    }

    public void setDirverPhone(String dirverPhone) {
        this.dirverPhone = dirverPhone;
    }

    public int getAuditSign() {
        return auditSign;
    }

    /**
     * Stores the value as given; no range is enforced for this flag.
     */
    public void setAuditSign(int auditSign) {
        this.auditSign = auditSign;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public String getWaybill() {
        return waybill;
    }

    public void setWaybill(String waybill) {
        this.waybill = waybill;
    }

    public String getCopilot() {
        return copilot;
    }

    public void setCopilot(String copilot) {
        this.copilot = copilot;
    }

    public String getDirverName() {
        return dirverName;
    }

    public void setDirverName(String dirverName) {
        this.dirverName = dirverName;
    }

    public String getWaybillStatus() {
        return waybillStatus;
    }

    public void setWaybillStatus(String waybillStatus) {
        this.waybillStatus = waybillStatus;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getConfirmDeparture() {
        return confirmDeparture;
    }

    public void setConfirmDeparture(String confirmDeparture) {
        this.confirmDeparture = confirmDeparture;
    }

    public String getShippingCity() {
        return shippingCity;
    }

    public void setShippingCity(String shippingCity) {
        this.shippingCity = shippingCity;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getConsigneePhone() {
        return consigneePhone;
    }

    public void setConsigneePhone(String consigneePhone) {
        this.consigneePhone = consigneePhone;
    }

    public String getNatureVehicle() {
        return natureVehicle;
    }

    public void setNatureVehicle(String natureVehicle) {
        this.natureVehicle = natureVehicle;
    }
}
