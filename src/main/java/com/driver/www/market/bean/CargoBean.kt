package com.driver.www.market.bean

//货源表
data class CargoBean(
    var priceCap: String = "", //价格上限
    var placeOfArrival: String = "", //到达地
    var auditor: String = "", //审核者
    var consignmentAreaCounty: String = "", //发货地区县
    var customer: String = "", //客户
    var carryingPoint: String = "",   //装货点
    var auditTime: String = "", //审核时间
    var cancellationOfIdentification: Int, //注销标识
    var shippingProvince: String = "", //发货地省
    var creationTime: String = "", //创建时间
    var releaseType: String = "", //发布类型
    var transportUnitPrice: Double,   //运输单价
    var cargoWeight: Double, //货物重量
    var founder: String = "",  //创始人
    var auditIdentification: Int,  //审核标识
    var deliveryTelephoneNumber: String = "", //发货电话号码
    var departureTime: String = "", //发车时间
    var rejectSign: Int,  //驳回标记
    var requiredVehicleType: String = "", //所需车辆类型
    var attendanceTime: String = "",   //出勤时间
    var receivingAreaCounty: String = "", //收货地区县
    var consigneeContact: String = "", //收货人联系
    var receivingAddress: String = "",   //收货地址
    var receivingCity: String = "", //收货市
    var deadline: String = "",  //截止日期
    var remarks: String = "",  //备注
    var cargoType: String = "", //货物类型
    var requiredVehicleLength: String = "", //所需车辆长度
    var handlingMode: String = "",  //装卸模式
    var alreadyInsured: Int, //已保险
    var shippingAddress: String = "",  //发货地址
    var receivingTelephoneNumber: String = "", //收货电话号码
    var documentStatus: String = "", //单据状态
    var settlementMethod: String = "", //结算方式
    var chargingMethod: String = "", //收费方式
    var entryIntoForceTime: String = "", //生效时间
    var contactPersonOfShipper: String = "",  //发货人联系方式
    var numberOfVehiclesRequired: String = "",  //所需车辆数量
    var lowerPriceLimit: String = "", //下限价格
    var allowableLoss: String = "",  //允许损失
    var billingMode: String = "",  // 计费模式
    var arrivalTime: String = "",  //到达时间
    var shippedWeight: String = "", //发货重量
    var deliveryLocation: String = "",   //配送位置
    var RowNumber: Int,   //行号
    var consignmentNumber: String = "", //发货号
    var dataSources: String = "",  //数据来源
    var tollLimit: String = "",  //收费限额
    var receivingProvince: String = "", //收货省份
    var shippingCity: String = ""   //发货市
)
