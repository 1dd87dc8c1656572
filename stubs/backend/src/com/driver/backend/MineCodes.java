package com.driver.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The mine area: a driver's info, avatar, identity papers and vehicle papers.
 * Uploaded papers wait for review (auditorIdentifi 0); the starting data's "profiles" section can
 * give a driver (by phone) papers already approved (1) or refused (-1):
 * {"phone": "...", "identity": {IsHaveUploadDriverInfoBean fields}, "vehicle": {IsHaveUploadCarInfoBean fields}}.
 */
final class MineCodes {
    private static final String[] IDENTITY_KEYS = {"dirverName", "identityCard", "icImage", "icSideImage",
            "ichImage", "dcImage", "EQCImage", "EQCNumber", "validityStartDate", "validityEndDate"};
    private static final String[] IDENTITY_PHOTOS = {"icImage", "icSideImage", "ichImage", "dcImage", "EQCImage"};
    private static final String[] VEHICLE_KEYS = {"plateNumber", "carType", "roadNumber", "validityStartDate",
            "validityEndDate", "drivingLicensePhoto", "transportCardPhoto", "insuranceCardPhoto", "carBodyPhoto",
            "carLength", "carWidth", "carHeight", "tonnage", "tareWeight"};
    private static final String[] VEHICLE_PHOTOS = {"drivingLicensePhoto", "transportCardPhoto", "insuranceCardPhoto",
            "carBodyPhoto"};

    private final Backend backend;
    /** Papers by driver id: "identity" and "vehicle", each absent until uploaded. */
    private final Map<String, JsonObject> papers = new HashMap<>();

    MineCodes(Backend backend) {
        this.backend = backend;
        backend.register("LSM_DRIVERINFO", this::driverInfo);
        backend.register("LSM_DIRVER_UPLOAD_HEADPORTRAIT", this::uploadHeadPortrait);
        backend.register("LSM_DIRVER_FINDDRIVERINFO", this::findDriverInfo);
        backend.register("LSM_DIRVER_UPLOAD_IDCARD", this::uploadIdentity);
        backend.register("LSM_DIRVER_FINDCARINFO", this::findCarInfo);
        backend.register("LSM_DIRVER_UPLOAD_VEHICLE", this::uploadVehicle);
        // Drivers of the starting data get the name and plate of their papers at once.
        JsonElement profiles = backend.data().get("profiles");
        if (profiles != null) {
            for (JsonElement e : profiles.getAsJsonArray()) {
                Driver d = backend.driverByPhone(e.getAsJsonObject().get("phone").getAsString());
                if (d != null) {
                    papersOf(d);
                }
            }
        }
    }

    /** The papers of a driver, first taken from the starting data's profile of the driver's phone. */
    private JsonObject papersOf(Driver d) {
        JsonObject p = papers.get(d.id);
        if (p != null) {
            return p;
        }
        p = new JsonObject();
        JsonElement profiles = backend.data().get("profiles");
        if (profiles != null) {
            for (JsonElement e : profiles.getAsJsonArray()) {
                JsonObject profile = e.getAsJsonObject();
                if (d.phone.equals(profile.get("phone").getAsString())) {
                    for (String part : new String[]{"identity", "vehicle"}) {
                        if (profile.has(part)) {
                            p.add(part, profile.getAsJsonObject(part).deepCopy());
                        }
                    }
                }
            }
        }
        if (p.has("identity")) {
            d.name = str(p.getAsJsonObject("identity"), "dirverName");
        }
        if (p.has("vehicle")) {
            d.plateNumber = str(p.getAsJsonObject("vehicle"), "plateNumber");
        }
        papers.put(d.id, p);
        return p;
    }

    private Object driverInfo(Call call) throws ApiException {
        Driver d = call.driver();
        JsonObject p = papersOf(d);
        JsonObject info = new JsonObject();
        info.addProperty("dirverId", d.id);
        info.addProperty("dirverName", d.name);
        info.addProperty("plateNumber", d.plateNumber);
        info.addProperty("auditorIdentifi", audit(p, "identity"));
        return info;
    }

    private Object uploadHeadPortrait(Call call) throws ApiException {
        Driver d = call.driver();
        d.headPortrait = call.need("headPortrait");
        return null;
    }

    /** The driver's record: identity papers (if any) over the account's own fields. */
    private Object findDriverInfo(Call call) throws ApiException {
        Driver d = call.driver();
        JsonObject p = papersOf(d);
        JsonObject info = p.has("identity") ? p.getAsJsonObject("identity").deepCopy() : new JsonObject();
        info.addProperty("dirverId", d.id);
        info.addProperty("phone", d.phone);
        info.addProperty("dirverName", d.name);
        info.addProperty("plateNumber", d.plateNumber);
        info.addProperty("headPortrait", d.headPortrait);
        info.addProperty("auditorIdentifi", audit(p, "identity"));
        return info;
    }

    private Object uploadIdentity(Call call) throws ApiException {
        Driver d = call.driver();
        JsonObject p = papersOf(d);
        checkNotPending(p, "identity", "身份信息");
        JsonObject identity = take(call, IDENTITY_KEYS);
        checkDates(identity);
        checkPhotos(identity, IDENTITY_PHOTOS);
        if (call.str("emergencyContact") != null) {
            identity.addProperty("emergencyContact", call.str("emergencyContact"));
        }
        identity.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
        identity.addProperty("auditorIdentifi", 0);
        p.add("identity", identity);
        d.name = str(identity, "dirverName");
        backend.log("mine: identity papers of " + d.phone + " wait for review");
        return null;
    }

    /** The driver's vehicle of that plate, or none. */
    private Object findCarInfo(Call call) throws ApiException {
        Driver d = call.driver();
        JsonObject p = papersOf(d);
        String plate = call.need("plateNumber");
        if (p.has("vehicle") && plate.equals(str(p.getAsJsonObject("vehicle"), "plateNumber"))) {
            return p.getAsJsonObject("vehicle");
        }
        return null;
    }

    private Object uploadVehicle(Call call) throws ApiException {
        Driver d = call.driver();
        JsonObject p = papersOf(d);
        checkNotPending(p, "vehicle", "车辆信息");
        JsonObject vehicle = take(call, VEHICLE_KEYS);
        checkDates(vehicle);
        checkPhotos(vehicle, VEHICLE_PHOTOS);
        String plate = str(vehicle, "plateNumber");
        for (Map.Entry<String, JsonObject> other : papers.entrySet()) {
            JsonObject v = other.getValue().getAsJsonObject("vehicle");
            if (!other.getKey().equals(d.id) && v != null && plate.equals(str(v, "plateNumber"))) {
                throw new ApiException("9999", "该车牌号已被其他司机使用");
            }
        }
        JsonElement types = backend.data().has("dictionary")
                ? backend.data().getAsJsonObject("dictionary").get("carType") : null;
        if (types != null && !contains(types.getAsJsonArray(), "carType", str(vehicle, "carType"))) {
            throw new ApiException("9999", "车型不存在");
        }
        vehicle.addProperty("createTime", call.str("createTime"));
        vehicle.addProperty("createUser", call.str("createUser"));
        vehicle.addProperty("auditorIdentifi", 0);
        p.add("vehicle", vehicle);
        d.plateNumber = plate;
        backend.log("mine: vehicle papers of " + d.phone + " (" + plate + ") wait for review");
        return null;
    }

    private static int audit(JsonObject p, String part) {
        return p.has(part) ? p.getAsJsonObject(part).get("auditorIdentifi").getAsInt() : 0;
    }

    /** Papers under review or approved can't be sent again; refused ones can. */
    private static void checkNotPending(JsonObject p, String part, String what) throws ApiException {
        int audit = p.has(part) ? audit(p, part) : -1;
        if (audit == 1) {
            throw new ApiException("9999", what + "已审核通过,不能重复上传");
        } else if (audit == 0) {
            throw new ApiException("9999", what + "正在审核中,请勿重复上传");
        }
    }

    private static JsonObject take(Call call, String[] keys) throws ApiException {
        JsonObject o = new JsonObject();
        for (String key : keys) {
            o.addProperty(key, call.need(key));
        }
        return o;
    }

    /** Dates are yyyy-MM-dd, so their text order is their date order. */
    private static void checkDates(JsonObject o) throws ApiException {
        if (str(o, "validityEndDate").compareTo(str(o, "validityStartDate")) <= 0) {
            throw new ApiException("9999", "终止时间不能早于开始时间");
        }
    }

    /** The app sends each photo as the upload's path without its leading "/". */
    private void checkPhotos(JsonObject o, String[] keys) throws ApiException {
        for (String key : keys) {
            if (backend.upload("/" + str(o, key)) == null) {
                throw new ApiException("9999", "照片未上传,请重新上传");
            }
        }
    }

    private static boolean contains(JsonArray rows, String key, String value) {
        for (JsonElement row : rows) {
            if (value.equals(str(row.getAsJsonObject(), key))) {
                return true;
            }
        }
        return false;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
