/*
 * Holds one waybill's data as a plain mutable holder: order and waybill numbers, shipping and
 * arrival locations, driver and vehicle, consignee, money amounts, oil card, receipt flags and
 * audit details. Each field has a matching getter and setter that store and return the value
 * unchanged, with no validation or conversion. Amounts, weight and times are kept as Strings, so
 * parsing and formatting are left to whoever fills or reads the object. Only paperReceipt,
 * auditSign and returnedReceiptStatus are ints, and they read 0 when never set.
 */
package com.driver.www.entity;

public class OrderInfo {
    // 运单号
    private String orderCode;
    // 车辆性质
    private String natureVehicle;
    // 客户
    private String customer;
    // 运单状态
    private String waybillStatus;
    // 创建时间
    private String createTime;
    // 创建人
    private String createUser;
    //司机手机号
    private String dirverPhone;
    // 装运省
    private String shippingProvince;
    // 装运市
    private String shippingCity;
    // 装运区县
    private String shippingDistrict;
    //装运地址
    private String shippingAddress;
    // 运单编号
    private String waybill;
    // 收货人地址
    private String consigneeAddress;
    // 起运地 装货地点
    private String loadingStation;
    // 到货地 卸货地点
    private String unloadingStation;
    // 到达省
    private String arrivalProvinces;
    // 加油卡类型
    private String oilCardType;
    //加油卡
    private String oilCard;
    // 到达市
    private String arrivalCity;
    // 到达区县
    private String arrivalDistrict;
    // 线路
    private String lineRoute;
    // 司机姓名
    private String dirverName;
    // 司机ID
    private String dirverId;
    // 收货人手机号
    private String consigneePhone;
    // 车牌号
    private String plateNumber;
    // 出发时间
    private String departureTime;
    // 到达时间
    private String arrivalTime;
    // 油卡押金
    private String oilCardDeposit;
    // 是否传纸质票据
    private int paperReceipt;
    // 是否存在返点
    private String existReceipt;
    // 返点电子回款
    private String electronicReturnPayment;
    /**
     * An amount held as a String like totalMoney and advanceCharge; no arithmetic in this class
     * links any of them.
     */
    private String toPayMoney;
    // 备注
    private String Remark;
    // 提货重量
    private String loadingWeight;
    // 总金额
    private String totalMoney;
    // 预支费用
    private String advanceCharge;
    // 副司机电话
    private String copilotPhone;
    // 审核标示
    private int auditSign;
    // 审核人
    private String Auditor;
    // 审核时间
    private String AuditTime;
    // 项目
    private String projectName;
    // 收货人
    private String consignee;

    /**
     * Returned exactly as stored; null if never set, since no default is assigned.
     */
    public String getElectronicReturnPayment() {
        return electronicReturnPayment;
    }

    public void setElectronicReturnPayment(String electronicReturnPayment) {
        this.electronicReturnPayment = electronicReturnPayment;
    }

    public String getOilCard() {
        return oilCard;
    }

    public void setOilCard(String oilCard) {
        this.oilCard = oilCard;
    }

    /**
     * Reads oilCardMoney, which is declared further down; Java allows methods to use fields
     * declared after them.
     */
    public String getOilCardMoney() {
        return oilCardMoney;
    }

    public void setOilCardMoney(String oilCardMoney) {
        this.oilCardMoney = oilCardMoney;
    }

    /**
     * Declared after its accessors but still an ordinary instance field that starts as null; it is
     * separate from oilCardDeposit and nothing here relates the two.
     */
    private String oilCardMoney;//油卡金额
    //回单退回状态
    private int returnedReceiptStatus;
    /**
     * An int that reads 0 when never set, so an untouched object cannot be told apart from one
     * explicitly given 0.
     */
    public int getReturnedReceiptStatus() {
        return returnedReceiptStatus;
    }

    public void setReturnedReceiptStatus(int returnedReceiptStatus) {
        this.returnedReceiptStatus = returnedReceiptStatus;
    }


    /**
     * A String id, kept apart from dirverName and dirverPhone; nothing in this class checks that
     * they describe the same driver.
     */
    public String getDirverId() {
        return dirverId;
    }

    public void setDirverId(String dirverId) {
        this.dirverId = dirverId;
    }

    /**
     * Stored as text, so no date format is enforced and no ordering against AuditTime is checked.
     */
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

    /**
     * Returns the capitalised field Auditor; the field name differs in case from the accessor's
     * property name.
     */
    public String getAuditor() {
        return Auditor;
    }

    /**
     * Assigns without this because the parameter auditor differs in case from the field Auditor,
     * so it does not shadow it.
     */
    public void setAuditor(String auditor) {
        Auditor = auditor;
    }

    /**
     * orderCode and waybill are two separate fields; setting one never changes the other.
     */
    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    /**
     * The field name is plural, unlike arrivalCity and arrivalDistrict, and the accessor names
     * follow it as written.
     */
    public String getArrivalProvinces() {
        return arrivalProvinces;
    }

    public void setArrivalProvinces(String arrivalProvinces) {
        this.arrivalProvinces = arrivalProvinces;
    }

    /**
     * A String with no unit attached, so whatever units the caller uses pass through unchanged.
     */
    public String getLoadingWeight() {
        return loadingWeight;
    }

    public void setLoadingWeight(String loadingWeight) {
        this.loadingWeight = loadingWeight;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getToPayMoney() {
        return toPayMoney;
    }

    public void setToPayMoney(String toPayMoney) {
        this.toPayMoney = toPayMoney;
    }

    public String getExistReceipt() {
        return existReceipt;
    }

    public void setExistReceipt(String existReceipt) {
        this.existReceipt = existReceipt;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getAuditTime() {
        return AuditTime;
    }

    /**
     * Same pattern as setAuditor: the lower-case parameter does not shadow the capitalised field
     * AuditTime.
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

    public String getShippingDistrict() {
        return shippingDistrict;
    }

    public void setShippingDistrict(String shippingDistrict) {
        this.shippingDistrict = shippingDistrict;
    }

    /**
     * An int flag that reads 0 until set; any int is accepted, since no range is checked.
     */
    public int getAuditSign() {
        return auditSign;
    }

    public void setAuditSign(int auditSign) {
        this.auditSign = auditSign;
    }

    /**
     * The driver's phone, stored separately from copilotPhone; either may be null independently.
     */
    public String getDirverPhone() {
        return dirverPhone;
    }

    public void setDirverPhone(String dirverPhone) {
        this.dirverPhone = dirverPhone;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public String getWaybill() {
        return waybill;
    }

    public void setWaybill(String waybill) {
        this.waybill = waybill;
    }

    public String getConsigneeAddress() {
        return consigneeAddress;
    }

    public void setConsigneeAddress(String consigneeAddress) {
        this.consigneeAddress = consigneeAddress;
    }

    /**
     * Kept as text; nothing compares it with arrivalTime, so an arrival earlier than the departure
     * is stored as given.
     */
    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getUnloadingStation() {
        return unloadingStation;
    }

    public void setUnloadingStation(String unloadingStation) {
        this.unloadingStation = unloadingStation;
    }

    /**
     * A deposit held as a String, independent of oilCardMoney and oilCardType.
     */
    public String getOilCardDeposit() {
        return oilCardDeposit;
    }

    public void setOilCardDeposit(String oilCardDeposit) {
        this.oilCardDeposit = oilCardDeposit;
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

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    /**
     * An int flag, while the similar existReceipt is a String, so the two yes/no-style fields use
     * different types.
     */
    public int getPaperReceipt() {
        return paperReceipt;
    }

    public void setPaperReceipt(int paperReceipt) {
        this.paperReceipt = paperReceipt;
    }

    public String getRemark() {
        return Remark;
    }

    /**
     * Same pattern as the other capitalised fields: parameter remark and field Remark differ in
     * case, so no this is needed.
     */
    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getShippingCity() {
        return shippingCity;
    }

    public void setShippingCity(String shippingCity) {
        this.shippingCity = shippingCity;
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

    public String getAdvanceCharge() {
        return advanceCharge;
    }

    public void setAdvanceCharge(String advanceCharge) {
        this.advanceCharge = advanceCharge;
    }

    /**
     * Stored as given, not derived from advanceCharge, toPayMoney or oilCardMoney.
     */
    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getNatureVehicle() {
        return natureVehicle;
    }

    public void setNatureVehicle(String natureVehicle) {
        this.natureVehicle = natureVehicle;
    }

    /**
     * A free-text route; it is not built from the loading and unloading stations.
     */
    public String getLineRoute() {
        return lineRoute;
    }

    public void setLineRoute(String lineRoute) {
        this.lineRoute = lineRoute;
    }

    public String getConsigneePhone() {
        return consigneePhone;
    }

    public void setConsigneePhone(String consigneePhone) {
        this.consigneePhone = consigneePhone;
    }
}
