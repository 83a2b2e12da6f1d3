/*
 * Stand-in for the app's own server (the backend the app calls at http://203.0.113.10:3000).
 * That server is not part of this project, so this small program answers the endpoints the app
 * calls, on 127.0.0.1 only, with its state kept in memory and seeded only from the catalogue in
 * server/catalogue.json (vehicle types and models, service types, banners, partner workshops and
 * their services, offers and coupons, cleaning plans). OTPs that the real server would send by SMS
 * are printed to the console. Start: java server.BackendServer <port> (0 = any free port).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("u-M-d");
    private static final String[] IMAGE_DIRS = {"/uploads/", "/banners/", "/icons/", "/service_images/", "/cleaning_images/"};

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();

    // catalogue tables, read once from server/catalogue.json
    private final Map<String, List<Map<String, String>>> catalogue;

    // state
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();      // by user_id
    private final Map<String, String> pendingOtp = new HashMap<>();                    // phone (10 digits) -> OTP not yet used
    private final Map<String, String> lastOtp = new HashMap<>();                       // phone (10 digits) -> last OTP issued
    private final Set<String> verifiedPhones = new HashSet<>();                        // OTP verified, sign-up or reset pending
    private final List<Map<String, Object>> addresses = new ArrayList<>();
    private final Map<String, Map<String, Object>> bookings = new LinkedHashMap<>();   // by booking_id
    private final List<Map<String, Object>> serviceImages = new ArrayList<>();
    private final List<Map<String, Object>> subscriptions = new ArrayList<>();
    private final List<Map<String, Object>> lazers = new ArrayList<>();                // one per subscription month
    private final List<Map<String, Object>> cleanings = new ArrayList<>();
    private final List<Map<String, Object>> rewards = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();                         // served path -> bytes
    private String lastVendorPush;                                                     // workshop token of the last booking update
    private int nextId = 1000;

    private BackendServer(int port) throws IOException {
        catalogue = loadCatalogue();
        for (Map<String, String> t : table("vehicle_types")) files.put("/icons/" + t.get("icon"), png(t.get("icon")));
        for (Map<String, String> t : table("service_types")) files.put("/icons/" + t.get("icon"), png(t.get("icon")));
        for (Map<String, String> b : table("banners")) files.put("/banners/" + b.get("image"), png(b.get("image")));
        for (Map<String, String> v : table("vendors")) files.put("/uploads/" + v.get("picture"), png(v.get("picture")));

        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
    }

    // ---------------------------------------------------------------- API for running and tests

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 3000);
        System.out.println("Stand-in for the app's server listening on " + server.baseUrl());
        Thread.currentThread().join(); // serve until the process is stopped
    }

    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stand-in server on port " + port, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The last OTP issued for a phone ("91" prefix or not), or null. */
    public synchronized String lastOtp(String phone) {
        return lastOtp.get(phoneKey(phone));
    }

    /** The live booking record (all values Strings), or null; tests set the workshop's side here. */
    public synchronized Map<String, Object> booking(String bookingId) {
        return bookings.get(bookingId);
    }

    /** The id of the newest booking, or null. */
    public synchronized String lastBookingId() {
        String last = null;
        for (String id : bookings.keySet()) last = id;
        return last;
    }

    /** The workshop's Firebase token the last booking update (/userbookingstatus) was pushed to, or null. */
    public synchronized String lastVendorPush() {
        return lastVendorPush;
    }

    /** The workshop uploads a photo of a booking's job; returns its live record. */
    public synchronized Map<String, Object> addServiceImage(String bookingId) {
        Map<String, Object> b = bookings.get(bookingId);
        if (b == null) throw new IllegalArgumentException("No booking " + bookingId);
        String id = id();
        String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        String start = now;
        for (Map<String, Object> i : serviceImages) if (bookingId.equals(i.get("booking_id"))) { start = (String) i.get("jobstart_time"); break; }
        String path = "/service_images/" + id + ".png";
        files.put(path, png(path));
        Map<String, Object> image = obj("image_id", id, "booking_id", bookingId, "vendor_id", b.get("vendor_id"),
                "user_id", b.get("user_id"), "jobstart_time", start, "jobend_time", now, "service_image", path);
        serviceImages.add(image);
        return image;
    }

    /** A cleaner records a cleaning of a subscribed car on a day (y-M-d); returns its live record. */
    public synchronized Map<String, Object> addCleaning(int subscriptionId, String date) {
        Map<String, Object> sub = find(subscriptions, "subscription_id", subscriptionId);
        LocalDate day = date(date);
        if (sub == null || day == null) throw new IllegalArgumentException("No subscription " + subscriptionId + " or bad date " + date);
        Map<String, Object> c = obj("customer_id", sub.get("customer_id"),
                "cleaner_id", 0, "cleaner_name", "", "car_no", sub.get("vehicle_number"),
                "left_side", "", "right_side", "", "back_left", "", "back_right", "", "text_message", "",
                "date_service", day.toString(), "service_type", "Exterior", "service_time", "", "service_status", "Done",
                "interior_service", "", "exterior_service", "", "nointerior_servicereason", "",
                "servicebefore_images", "", "serviceafter_images", "");
        cleanings.add(c);
        return c;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> upload = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                parseMultipart(body, type, p, upload);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            for (String dir : IMAGE_DIRS) {
                if (path.startsWith(dir)) {
                    byte[] image = image(path);
                    if (image == null) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                    else send(ex, 200, image.length > 1 && image[0] == (byte) 0xFF && image[1] == (byte) 0xD8 ? "image/jpeg" : "image/png", image);
                    return;
                }
            }
            String reply;
            synchronized (this) {
                Object answer = answer(path, p, upload);
                reply = answer == null ? null : GSON.toJson(answer);
            }
            if (reply == null) send(ex, 404, "application/json; charset=utf-8", "{\"error\":\"Not found\"}".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object answer(String path, Map<String, String> p, Map<String, byte[]> upload) {
        switch (path) {
            // users
            case "/change_passwordotp": return sendOtp(p);
            case "/changepassword_verifyotp": return verifyOtp(p);
            case "/user_signup": return signup(p);
            case "/user_profilepic": return profilePic(p, upload);
            case "/get_loginhashotp": return loginOtp(p);
            case "/user_otpLogin": return otpLogin(p);
            case "/otp_changepassword": return resetPassword(p);
            case "/user_changepassword": return changePassword(p);
            case "/updateprofile": return updateProfile(p);
            // addresses
            case "/user_addressdata": return addAddress(p);
            case "/getuser_address": return wrap("user_addresses", addressesOf(s(p, "user_id")));
            case "/delete_address": return deleteAddress(p);
            // catalogue
            case "/all_service_type": return serviceTypes();
            case "/banner_images": return banners();
            case "/vechicle_type": return vehicleTypes();
            case "/vechilce_name": return vehicleMakes(p);
            case "/vechicle_details": return vehicleModels(p);
            case "/get_addon_services": return addonServices(p);
            case "/get_vendorslist": return vendors(p);
            case "/get_vendorstandardservices": return standardServices(p);
            case "/offer_details": return offers();
            case "/get_offercoupons": return coupon(p);
            // bookings
            case "/service_booking": return book(p);
            case "/getbookings": return bookingsOf(p);
            case "/get_booking_byID": return bookingById(p);
            case "/rescheduling_service": return reschedule(p);
            case "/userbookingstatus": return cancel(p);
            case "/addonservices_userconfirmation": return confirmAddons(p);
            case "/serviceat_time": return handover(p);
            case "/employee_addonservices": return serviceKm(p);
            case "/service_images": return serviceImagesOf(p);
            case "/service_rating": return rate(p);
            case "/payment_status": return pay(p);
            case "/referral_reward": return referralReward(p);
            // cleaning subscriptions
            case "/carwashy_newinquiry": return subscribe(p);
            case "/subcription_data": return subscriptionsOf(p);
            case "/subscriptiondata_lazer": return unpaidMonths(p);
            case "/subscription_lazerpayment": return payMonths(p);
            case "/subscription_counts": return counts(p);
            case "/referral_data": return referralData(p);
            case "/carwashy_cleaningData": return cleaningData(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- users

    private Object sendOtp(Map<String, String> p) {
        String phone = phoneKey(s(p, "phone"));
        if (phone.isEmpty()) return wrap("send_otp", obj("otp_status", "Failed"));
        String otp = issueOtp(phone);
        sms(phone, "Your GoAutoose verification code is " + otp);
        return wrap("send_otp", obj("otp_status", "Success"));
    }

    private Object verifyOtp(Map<String, String> p) {
        String phone = phoneKey(s(p, "phone"));
        boolean ok = !phone.isEmpty() && !s(p, "otp").isEmpty() && s(p, "otp").equals(pendingOtp.get(phone));
        if (ok) {
            pendingOtp.remove(phone);
            verifiedPhones.add(phone);
        }
        return wrap("send_otp", obj("otp_status", ok ? "success" : "failed"));
    }

    private Object signup(Map<String, String> p) {
        String phone = phoneKey(s(p, "phone"));
        String message;
        if (s(p, "first_name").isEmpty() || s(p, "last_name").isEmpty()) message = "Provide your first and last name";
        else if (phone.isEmpty()) message = "Provide a valid mobile number";
        else if (userByPhone(phone) != null) message = "Mobile number already registered";
        else if (!verifiedPhones.remove(phone)) message = "Mobile number not verified";
        else {
            String id = id();
            users.put(id, obj("user_id", id, "first_name", s(p, "first_name"), "last_name", s(p, "last_name"),
                    "email_id", s(p, "email_id"), "phone", phone, "profile_pic", "", "password", s(p, "password"), "referrals_used", 0));
            message = "Register Successfully";
        }
        return wrap("user_registration", obj("user_data", message));
    }

    private Object profilePic(Map<String, String> p, Map<String, byte[]> upload) {
        Map<String, Object> user = userByPhone(phoneKey(s(p, "phone")));
        if (user == null) return wrap("user_profilepic", obj("data", "Mobile number is not registered"));
        byte[] picture = upload.get("profile_pic");
        if (picture == null || picture.length == 0) return wrap("user_profilepic", obj("data", "No picture received"));
        String path = "/uploads/profile_" + user.get("user_id") + "_" + id() + ".jpg";
        files.put(path, picture);
        user.put("profile_pic", path);
        return wrap("user_profilepic", obj("profile_pic", path));
    }

    private Object loginOtp(Map<String, String> p) {
        String phone = phoneKey(s(p, "phone"));
        if (userByPhone(phone) == null) return wrap("user_loginOtp", obj("status", "0", "otp_data", "Mobile number is not registered"));
        String otp = issueOtp(phone);
        sms(phone, "<#> Your GoAutoose login OTP is " + otp + " " + s(p, "hash_key"));
        return wrap("user_loginOtp", obj("status", "1", "otp_data", "OTP sent to your mobile number"));
    }

    private Object otpLogin(Map<String, String> p) {
        String phone = phoneKey(s(p, "phone"));
        Map<String, Object> user = userByPhone(phone);
        if (user == null) return wrap("user_registration", obj("login_data", "Mobile number is not registered"));
        if (s(p, "otp").isEmpty() || !s(p, "otp").equals(pendingOtp.get(phone))) return wrap("user_registration", obj("login_data", "Invalid OTP"));
        pendingOtp.remove(phone);
        return wrap("user_registration", obj("user_id", user.get("user_id"), "first_name", user.get("first_name"),
                "last_name", user.get("last_name"), "email_id", user.get("email_id"), "phone", user.get("phone"),
                "profile_pic", user.get("profile_pic")));
    }

    private Object resetPassword(Map<String, String> p) {
        String phone = phoneKey(s(p, "phone"));
        Map<String, Object> user = userByPhone(phone);
        String message;
        if (user == null) message = "Mobile number is not registered";
        else if (s(p, "password").isEmpty()) message = "Provide a new password";
        else if (!verifiedPhones.remove(phone)) message = "Verify the OTP first";
        else {
            user.put("password", s(p, "password"));
            message = "Password updated successfully";
        }
        return wrap("user_registration", obj("data", message));
    }

    private Object changePassword(Map<String, String> p) {
        Map<String, Object> user = userByPhone(phoneKey(s(p, "phone")));
        String message;
        if (user == null) message = "Mobile number is not registered";
        else if (!s(p, "old_password").equals(user.get("password"))) message = "Old password does not match";
        else if (s(p, "new_password").isEmpty()) message = "Provide a new password";
        else if (!s(p, "new_password").equals(s(p, "confirm_password"))) message = "New password and confirm password do not match";
        else {
            user.put("password", s(p, "new_password"));
            message = "Password changed successfully";
        }
        return wrap("user_registration", obj("data", message));
    }

    private Object updateProfile(Map<String, String> p) {
        Map<String, Object> user = userByPhone(phoneKey(s(p, "phone")));
        if (user == null) return wrap("profile_data", obj("data", "Mobile number is not registered"));
        if (s(p, "first_name").isEmpty()) return wrap("profile_data", obj("data", "Provide your first name"));
        user.put("first_name", s(p, "first_name"));
        user.put("last_name", s(p, "last_name"));
        user.put("email_id", s(p, "email_id"));
        return wrap("profile_data", obj("first_name", user.get("first_name"), "last_name", user.get("last_name"),
                "email_id", user.get("email_id"), "profile_pic", user.get("profile_pic")));
    }

    // ---------------------------------------------------------------- addresses

    private Object addAddress(Map<String, String> p) {
        String userId = s(p, "user_id");
        if (users.containsKey(userId) && !s(p, "user_address").isEmpty()) {
            addresses.add(obj("address_id", id(), "user_id", userId, "address_type", s(p, "address_type"),
                    "user_address", s(p, "user_address"), "address_latitude", s(p, "address_latitude"),
                    "address_longitude", s(p, "address_longitude"), "user_city", s(p, "user_city"),
                    "user_pincode", s(p, "user_pincode")));
        }
        return wrap("user_addresses", addressesOf(userId));
    }

    private Object deleteAddress(Map<String, String> p) {
        String userId = s(p, "user_id");
        addresses.removeIf(a -> a.get("user_id").equals(userId) && a.get("address_id").equals(s(p, "address_id")));
        return wrap("user_addresses", addressesOf(userId));
    }

    private List<Object> addressesOf(String userId) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> a : addresses) if (a.get("user_id").equals(userId)) list.add(a);
        return list;
    }

    // ---------------------------------------------------------------- catalogue

    private Object serviceTypes() {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> t : table("service_types"))
            list.add(obj("service_typeID", t.get("id"), "service_type", t.get("name"), "icon_url", baseUrl() + "/icons/" + t.get("icon")));
        if (list.isEmpty()) list.add(obj("type_service", "No service type available"));
        return wrap("tbl_servicetype", list);
    }

    private Object banners() {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> b : table("banners"))
            list.add(obj("banner_id", b.get("id"), "banner_image", baseUrl() + "/banners/" + b.get("image")));
        if (list.isEmpty()) list.add(obj("banner_data", "No Banner available"));
        return wrap("banners", list);
    }

    private Object vehicleTypes() {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> t : table("vehicle_types"))
            list.add(obj("icon_url", baseUrl() + "/icons/" + t.get("icon"), "vechicle_typeID", t.get("id"), "vechicle_type", t.get("name")));
        if (list.isEmpty()) list.add(obj("type_vechicle", "No vehicle type available"));
        return wrap("tbl_vechicletype", list);
    }

    private Object vehicleMakes(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Map<String, String> v : table("vehicles"))
            if (v.get("type_id").equals(s(p, "vechicle_typeid")) && seen.add(v.get("make"))) list.add(obj("vechicle_companyname", v.get("make")));
        if (list.isEmpty()) list.add(obj("name_vechicle", "No vehicle company available"));
        return wrap("tbl_vechicledetails", list);
    }

    private Object vehicleModels(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> v : table("vehicles"))
            if (v.get("type_id").equals(s(p, "vechicle_typeid")) && v.get("make").equalsIgnoreCase(s(p, "vechicle_name")))
                list.add(obj("vechicle_detailID", v.get("id"), "vechicle_engine", v.get("engine"),
                        "vechicle_modelname", v.get("model"), "vechicle_typeID", v.get("type_id")));
        if (list.isEmpty()) list.add(obj("details_vechicle", "No vehicle model available"));
        return wrap("tbl_vechicledetails", list);
    }

    private Object addonServices(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> a : table("addon_services"))
            if (a.get("service_type").equalsIgnoreCase(s(p, "service_type"))) list.add(obj("service_id", a.get("id"), "service_name", a.get("name")));
        if (list.isEmpty()) list.add(obj("data", "No addon services available"));
        return wrap("services_list", list);
    }

    private Object vendors(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> v : table("vendors")) {
            boolean serves = false;
            for (Map<String, String> svc : table("standard_services"))
                serves |= svc.get("vendor_id").equals(v.get("id")) && svc.get("for").equalsIgnoreCase(s(p, "vehicle_type"));
            if (!serves) continue;
            list.add(obj("vendor_id", v.get("id"), "first_name", v.get("first_name"), "last_name", v.get("last_name"),
                    "email_id", v.get("email"), "phone", v.get("phone"), "company_name", v.get("company"),
                    "about_you", v.get("about"), "city", v.get("city"), "state", v.get("state"), "pincode", v.get("pincode"),
                    "address_1", v.get("address"), "address1_lat", v.get("lat"), "address1_long", v.get("long"),
                    "work_experience", v.get("experience"), "profile_pic", "/uploads/" + v.get("picture"),
                    "firebase_token", v.get("firebase_token"), "avg_rating", averageRating(v.get("id")),
                    "service_range", Integer.parseInt(v.get("range_km"))));
        }
        if (list.isEmpty()) list.add(obj("data", "No service provider available for this vehicle"));
        return wrap("vendor_list", list);
    }

    private String averageRating(String vendorId) {
        double sum = 0;
        int count = 0;
        for (Map<String, Object> b : bookings.values()) {
            double r = num(str(b.get("service_rating")));
            if (vendorId.equals(b.get("vendor_id")) && r > 0) { sum += r; count++; }
        }
        return count == 0 ? "0" : String.valueOf(Math.round(sum / count * 10) / 10.0);
    }

    private Object standardServices(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        String vehicle = s(p, "vehicle_fulldetail");
        for (Map<String, String> svc : table("standard_services"))
            if (svc.get("vendor_id").equals(s(p, "vendor_id")) && svc.get("for").equalsIgnoreCase(s(p, "service_for")))
                list.add(obj("service_id", svc.get("id"), "service_category", svc.get("category"), "service_description", svc.get("description"),
                        "service_price", svc.get("price"), "service_particularvechicle", vehicle.isEmpty() ? svc.get("name") : svc.get("name") + " (" + vehicle + ")"));
        return wrap("vendor_services", list);
    }

    private Object offers() {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> o : table("offers"))
            if (Boolean.parseBoolean(o.get("active")))
                list.add(obj("offers_title", o.get("title"), "offer_message", o.get("message"), "offer_code", o.get("code"),
                        "action", Integer.parseInt(o.get("action"))));
        return obj("status", 200, "message", list.isEmpty() ? "No offers found" : "Offers", "response", list);
    }

    private Object coupon(Map<String, String> p) {
        for (Map<String, String> o : table("offers")) {
            if (!o.get("code").equalsIgnoreCase(s(p, "offer_coupon"))) continue;
            if (!Boolean.parseBoolean(o.get("active"))) return wrap("tbl_offers", obj("offers", "This coupon has expired"));
            return wrap("tbl_offers", obj("offer_percentage", o.get("percentage"), "offer_priceupto", o.get("price_upto")));
        }
        return wrap("tbl_offers", obj("offers", "Invalid coupon code"));
    }

    // ---------------------------------------------------------------- bookings

    private Object book(Map<String, String> p) {
        Map<String, Object> user = users.get(s(p, "user_id"));
        Map<String, String> vendor = row("vendors", s(p, "vendor_id"));
        LocalDate date = date(s(p, "booking_date"));
        String message;
        if (user == null) message = "Login to book a service";
        else if (vendor == null) message = "Unknown service provider";
        else if (date == null) message = "Provide a valid date for your booking";
        else if (s(p, "booking_timeslot").isEmpty()) message = "Provide a valid time slot for your booking";
        else if (s(p, "booking_service").isEmpty() && s(p, "addon_services").isEmpty()) message = "Select services for your booking";
        else {
            String id = id();
            String total = s(p, "total_price");
            if (total.isEmpty()) total = money(num(s(p, "bookingservice_price")) + num(s(p, "addonservices_price")));
            Map<String, Object> b = obj("booking_id", id, "booking_status", "Pending", "booking_date", date.toString(),
                    "booking_timeslot", s(p, "booking_timeslot"), "Date", LocalDate.now().toString(), "job_status", "",
                    "service_at", s(p, "service_at"), "service_rating", "0", "service_atKM", "",
                    "vendor_id", vendor.get("id"), "vendor_name", vendor.get("first_name") + " " + vendor.get("last_name"),
                    "vendor_phone", vendor.get("phone"), "vendor_companyname", vendor.get("company"),
                    "vendor_address", vendor.get("address"), "vendor_profilepic", "/uploads/" + vendor.get("picture"),
                    "vendor_firebasetoken", vendor.get("firebase_token"), "employee_id", "",
                    "user_id", user.get("user_id"), "user_address", s(p, "user_address"),
                    "useraddress_latitude", s(p, "useraddress_latitude"), "useraddress_longitude", s(p, "useraddress_longitude"),
                    "user_requirement", s(p, "user_requirement"), "vehicle_detail", s(p, "vehicle_detail"),
                    "vehicle_number", s(p, "vehicle_number"),
                    "booking_service", s(p, "booking_service"), "bookingservice_price", s(p, "bookingservice_price"),
                    "addon_services", s(p, "addon_services"), "all_addonservices_prices", s(p, "all_addonservices_prices"),
                    "addonservices_price", s(p, "addonservices_price"), "total_price", total,
                    "emp_addonservices", "", "emp_addonservices_price", "", "addonservices_userconfirmation", "No",
                    "pickup_otp", s(p, "pickup_otp").isEmpty() ? otp() : s(p, "pickup_otp"),
                    "drop_otp", s(p, "drop_otp").isEmpty() ? otp() : s(p, "drop_otp"),
                    "vechicle_pickuptime", "", "vechicle_deliverytime", "",
                    "payment_status", "0", "payment_type", "", "payment_amount", "", "transaction_id", "", "discount_offer", "");
            bookings.put(id, b);
            message = "Request sent to the vendor";
        }
        return wrap("booking_table", obj("booking_details", message));
    }

    private Object bookingsOf(Map<String, String> p) {
        boolean history = s(p, "from").equalsIgnoreCase("history");
        boolean current = s(p, "from").equalsIgnoreCase("Pending");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> b : bookings.values()) {
            if (!b.get("user_id").equals(s(p, "user_id"))) continue;
            String status = str(b.get("booking_status"));
            boolean closed = status.equals("Cancel") || status.equals("Complete");
            boolean unrated = status.equals("Complete") && str(b.get("service_rating")).equals("0");
            if ((history && !closed) || (current && closed && !unrated)) continue;
            list.add(0, b); // newest first
        }
        if (list.isEmpty()) list.add(obj("booking_details", "No bookings found"));
        return wrap("booking_data", list);
    }

    private Object bookingById(Map<String, String> p) {
        Map<String, Object> b = bookings.get(s(p, "booking_id"));
        return wrap("booking_data", b != null ? b : obj("booking_details", "Booking not found"));
    }

    private Object reschedule(Map<String, String> p) {
        Map<String, Object> b = bookings.get(s(p, "booking_id"));
        LocalDate date = date(s(p, "reschedule_date"));
        String message;
        if (b == null) message = "Booking not found";
        else if (!b.get("booking_status").equals("Pending")) message = "Only a pending booking can be changed";
        else if (s(p, "service_status").equals("Cancel")) {
            b.put("booking_status", "Cancel");
            message = "Service cancelled successfully";
        } else if (date == null || date.isBefore(LocalDate.now())) message = "Select a valid date";
        else {
            b.put("booking_date", date.toString());
            message = "Service rescheduled successfully";
        }
        return wrap("rescheduling", obj("data", message));
    }

    private Object cancel(Map<String, String> p) {
        Map<String, Object> b = bookings.get(s(p, "booking_id"));
        String message = "Service updated sucessfully";
        lastVendorPush = s(p, "vendor_firebasetoken"); // the real server notifies the workshop there
        if (b == null) message = "Booking not found";
        else if (b.get("booking_status").equals("Cancel") || b.get("booking_status").equals("Complete")) message = "This booking is already closed";
        else if (s(p, "cancel_status").equals("Cancel_Complete")) b.put("booking_status", "Cancel");
        else if (s(p, "cancel_status").equals("Cancel_Addon")) {
            b.put("addon_services", "");
            b.put("all_addonservices_prices", "");
            b.put("addonservices_price", "");
            b.put("addonservices_userconfirmation", "Rejected");
            b.put("total_price", money(num(str(b.get("bookingservice_price")))));
        } else message = "Unknown cancel request";
        return wrap("booking_status", obj("booking_data", message));
    }

    private Object confirmAddons(Map<String, String> p) {
        Map<String, Object> b = bookings.get(s(p, "booking_id"));
        String message;
        if (b == null || !b.get("user_id").equals(s(p, "user_id"))) message = "Booking not found";
        else if (str(b.get("addon_services")).isEmpty()) message = "No addon services to confirm";
        else {
            b.put("addonservices_userconfirmation", "Yes");
            message = "Your request send to vendor";
        }
        return wrap("service_booking", obj("data", message));
    }

    private Object handover(Map<String, String> p) {
        Map<String, Object> b = bookings.get(s(p, "booking_id"));
        boolean pickup = s(p, "time_key").equals("pick_uptime");
        String message;
        boolean ok = false;
        if (b == null) message = "Booking not found";
        else if (!b.get("booking_status").equals("Accepted")) message = "The booking is not accepted yet";
        else if (!pickup && str(b.get("vechicle_pickuptime")).isEmpty()) message = "The vehicle has not been picked up yet";
        else if (!s(p, "pickup_otp").equals(b.get(pickup ? "pickup_otp" : "drop_otp"))) message = "Invalid OTP";
        else {
            b.put(pickup ? "vechicle_pickuptime" : "vechicle_deliverytime", s(p, "time"));
            message = pickup ? "Vehicle picked up successfully" : "Vehicle delivered successfully";
            ok = true;
        }
        return wrap("serviceat_time", obj("data", message, "status", ok ? "1" : "0"));
    }

    private Object serviceKm(Map<String, String> p) {
        Map<String, Object> b = bookings.get(s(p, "booking_id"));
        String message = "Booking not found";
        if (b != null) {
            b.put("service_atKM", s(p, "service_atKM"));
            message = "Data updated successfully";
        }
        return wrap("employee_addonservices", obj("data", message));
    }

    private Object serviceImagesOf(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> i : serviceImages) if (i.get("booking_id").equals(s(p, "booking_id"))) list.add(i);
        if (list.isEmpty()) list.add(obj("images", "No images found"));
        return wrap("service_images", list);
    }

    private Object rate(Map<String, String> p) {
        Map<String, Object> b = bookings.get(s(p, "booking_id"));
        double rating = num(s(p, "service_rating"));
        String message;
        if (b == null) message = "Booking not found";
        else if (!b.get("booking_status").equals("Complete")) message = "The service is not complete yet";
        else if (rating <= 0 || rating > 5) message = "Provide rating first";
        else {
            b.put("service_rating", s(p, "service_rating"));
            message = "Thanks for your feedback";
        }
        return wrap("rating", obj("data", message));
    }

    private Object pay(Map<String, String> p) {
        Map<String, Object> b = bookings.get(s(p, "booking_id"));
        String message;
        if (b == null || !b.get("user_id").equals(s(p, "user_id"))) message = "Booking not found";
        else if (b.get("payment_status").equals("1")) message = "Payment already received";
        else if (b.get("booking_status").equals("Cancel")) message = "This booking is cancelled";
        else {
            b.put("payment_status", "1");
            b.put("payment_type", s(p, "payment_type"));
            b.put("payment_amount", s(p, "service_price"));
            b.put("transaction_id", s(p, "transaction_id"));
            b.put("discount_offer", s(p, "discount_offer"));
            b.put("booking_status", "Complete");
            message = "Payment successful";
        }
        return wrap("payment_status", obj("data", message));
    }

    private Object referralReward(Map<String, String> p) {
        String referrer = s(p, "referrer_id"), referee = s(p, "referre_id");
        Map<String, Object> b = bookings.get(s(p, "booking_id"));
        String message;
        if (!users.containsKey(referrer) || referrer.equals(referee)) message = "Invalid referrer";
        else if (b == null || !b.get("user_id").equals(referee) || !b.get("payment_status").equals("1")) message = "Booking not paid";
        else if (find(rewards, "booking_id", b.get("booking_id")) != null) message = "Reward already given for this booking";
        else {
            rewards.add(obj("referrer_id", referrer, "booking_id", b.get("booking_id")));
            message = "Referral reward added";
        }
        return wrap("referral_reward", obj("data", message));
    }

    // ---------------------------------------------------------------- cleaning subscriptions

    private Object subscribe(Map<String, String> p) {
        Map<String, Object> user = users.get(s(p, "user_id"));
        Map<String, String> plan = null;
        for (Map<String, String> c : table("cleaning_plans")) if (c.get("car_type").equalsIgnoreCase(s(p, "car_type"))) plan = c;
        LocalDate start = date(s(p, "service_startdate"));
        String number = s(p, "vehicle_number").replace(" ", "").toUpperCase(Locale.ROOT);
        if (user == null) return status(404, "Login to subscribe");
        if (plan == null) return status(400, "No cleaning plan for car type " + s(p, "car_type"));
        if (start == null) return status(400, "Please select valid date for your service starting");
        if (number.isEmpty()) return status(400, "Provide your car number");
        for (Map<String, Object> sub : subscriptions)
            if (sub.get("customer_id").equals(intId(s(p, "user_id"))) && number.equals(str(sub.get("vehicle_number")).replace(" ", "").toUpperCase(Locale.ROOT)))
                return status(409, "A subscription already exists for this car");
        int amount = (int) num(s(p, "subscription_amount"));
        if (amount <= 0) amount = Integer.parseInt(plan.get("monthly_amount"));
        int months = Integer.parseInt(plan.get("months"));
        LocalDate end = start.plusMonths(months).minusDays(1);
        String referrer = s(p, "referrer_id");
        int referBy = users.containsKey(referrer) && !referrer.equals(s(p, "user_id")) ? intId(referrer) : 0;
        int id = Integer.parseInt(id());
        subscriptions.add(obj("subscription_id", id, "subscription_status", "Inactive", "customer_id", intId(s(p, "user_id")),
                "refer_byid", referBy, "vehicle_type", plan.get("car_type"), "vehicle_number", s(p, "vehicle_number"),
                "vehicle_model", s(p, "vehicle_model"), "subscription_amount", amount,
                "subscription_startdate", start.toString(), "subscription_enddate", end.toString(),
                "subscription_period", (int) ChronoUnit.DAYS.between(start, end.plusDays(1)), "payment_status", "Unpaid",
                "time_slot", s(p, "time_slot"), "user_address", s(p, "user_address"), "user_pincode", s(p, "user_pincode")));
        for (int m = 0; m < months; m++)
            lazers.add(obj("lazer_id", Integer.parseInt(id()), "subscription_id", id,
                    "lazer_startmonth", start.plusMonths(m).toString(), "lazer_endmonth", start.plusMonths(m + 1).minusDays(1).toString(),
                    "paid", false));
        return status(200, "Thanks! Your car cleaning subscription request is received");
    }

    private Object subscriptionsOf(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> sub : subscriptions) if (sub.get("customer_id").equals(intId(s(p, "user_id")))) list.add(sub);
        if (list.isEmpty()) return obj("status", 404, "message", "No subscription found", "response", list);
        return obj("status", 200, "message", "Subscriptions", "response", list);
    }

    private Object unpaidMonths(Map<String, String> p) {
        Map<String, Object> sub = find(subscriptions, "subscription_id", intId(s(p, "subscription_id")));
        List<Object> list = new ArrayList<>();
        if (sub == null) return obj("status", 404, "response", list);
        for (Map<String, Object> l : lazers)
            if (l.get("subscription_id").equals(sub.get("subscription_id")) && !(Boolean) l.get("paid"))
                list.add(obj("lazer_id", l.get("lazer_id"), "lazer_startmonth", l.get("lazer_startmonth"), "lazer_endmonth", l.get("lazer_endmonth")));
        return obj("status", 200, "response", list);
    }

    private Object payMonths(Map<String, String> p) {
        List<Map<String, Object>> months = new ArrayList<>();
        for (String id : s(p, "lazer_id").split("\\s*OR\\s*")) {
            Map<String, Object> l = find(lazers, "lazer_id", intId(id.trim()));
            if (l == null) return status(400, "Select months for payment");
            if ((Boolean) l.get("paid")) return status(400, "The month from " + l.get("lazer_startmonth") + " is already paid");
            months.add(l);
        }
        Map<String, Object> sub = find(subscriptions, "subscription_id", months.get(0).get("subscription_id"));
        Map<String, Object> user = users.get(String.valueOf(sub.get("customer_id")));
        int used = (int) num(s(p, "referral_countused"));
        if (used < 0 || used > activeReferrals(str(user.get("user_id")))) return status(400, "Not enough active referrals");
        for (Map<String, Object> l : months) {
            l.put("paid", true);
            Map<String, Object> owner = find(subscriptions, "subscription_id", l.get("subscription_id"));
            owner.put("subscription_status", "Active");
            boolean allPaid = true;
            for (Map<String, Object> other : lazers)
                if (other.get("subscription_id").equals(owner.get("subscription_id")) && !(Boolean) other.get("paid")) allPaid = false;
            owner.put("payment_status", allPaid ? "Paid" : "Partially Paid");
        }
        user.put("referrals_used", (Integer) user.get("referrals_used") + used);
        return status(200, "Payment successful");
    }

    private Object counts(Map<String, String> p) {
        String userId = s(p, "user_id");
        if (!users.containsKey(userId)) return obj("status", 404, "message", "User not found", "response", new ArrayList<>());
        int subs = 0, payments = 0;
        for (Map<String, Object> sub : subscriptions) {
            if (!sub.get("customer_id").equals(intId(userId))) continue;
            subs++;
            for (Map<String, Object> l : lazers) if (l.get("subscription_id").equals(sub.get("subscription_id")) && (Boolean) l.get("paid")) payments++;
        }
        return obj("status", 200, "message", "Counts", "response",
                Collections.singletonList(obj("subscription_count", subs, "referral_count", referrals(userId, false), "payments_count", payments)));
    }

    private Object referralData(Map<String, String> p) {
        Map<String, Object> user = users.get(s(p, "user_id"));
        if (user == null) return obj("status", 404, "message", "User not found", "response", new ArrayList<>());
        return obj("status", 200, "message", "Referrals", "response", Collections.singletonList(
                obj("active_referral", activeReferrals(s(p, "user_id")), "referral_codeused", user.get("referrals_used"))));
    }

    /** People this user referred: subscriptions naming them (only active ones if asked) and paid bookings rewarded. */
    private int referrals(String userId, boolean activeOnly) {
        int n = 0;
        for (Map<String, Object> sub : subscriptions)
            if (sub.get("refer_byid").equals(intId(userId)) && (!activeOnly || sub.get("subscription_status").equals("Active"))) n++;
        for (Map<String, Object> r : rewards) if (r.get("referrer_id").equals(userId)) n++;
        return n;
    }

    private int activeReferrals(String userId) {
        Map<String, Object> user = users.get(userId);
        return user == null ? 0 : Math.max(0, referrals(userId, true) - (Integer) user.get("referrals_used"));
    }

    private Object cleaningData(Map<String, String> p) {
        LocalDate from = date(s(p, "current_date")), to = date(s(p, "next_date"));
        if (from == null || to == null) return obj("status", 400, "message", "Select a valid month", "response", new ArrayList<>());
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> c : cleanings) {
            LocalDate day = LocalDate.parse(str(c.get("date_service")));
            if (c.get("customer_id").equals(intId(s(p, "user_id"))) && !day.isBefore(from) && day.isBefore(to)) found.add(c);
        }
        found.sort((a, b) -> str(a.get("date_service")).compareTo(str(b.get("date_service"))));
        if (found.isEmpty()) return obj("status", 404, "message", "No cleaning found for this month", "response", found);
        return obj("status", 200, "message", "Cleanings", "response", found);
    }

    // ---------------------------------------------------------------- images

    private byte[] image(String path) {
        synchronized (this) {
            byte[] stored = files.get(path);
            if (stored != null) return stored;
            if (!path.startsWith("/cleaning_images/")) return null;
            String name = path.substring("/cleaning_images/".length());
            for (Map<String, Object> c : cleanings) {
                String all = c.get("servicebefore_images") + "~%~" + c.get("serviceafter_images");
                if (Arrays.asList(all.split("~%~")).contains(name)) return png(name);
            }
            return null;
        }
    }

    /** A 16x16 PNG of one colour picked from the name. */
    static byte[] png(String name) {
        int rgb = name.hashCode() & 0xffffff;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0);
            for (int x = 0; x < 16; x++) {
                raw.write(rgb >> 16 & 255);
                raw.write(rgb >> 8 & 255);
                raw.write(rgb & 255);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put(new byte[]{8, 2, 0, 0, 0}).array());
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            z.write(raw.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(name);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, List<Map<String, String>>> loadCatalogue() throws IOException {
        try (InputStreamReader reader = new InputStreamReader(BackendServer.class.getResourceAsStream("/server/catalogue.json"), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, new TypeToken<Map<String, List<Map<String, String>>>>() {}.getType());
        }
    }

    private List<Map<String, String>> table(String name) {
        List<Map<String, String>> t = catalogue.get(name);
        return t == null ? Collections.<Map<String, String>>emptyList() : t;
    }

    private Map<String, String> row(String table, String id) {
        for (Map<String, String> r : table(table)) if (r.get("id").equals(id)) return r;
        return null;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
        for (Map<String, Object> m : list) if (value != null && value.equals(m.get(key))) return m;
        return null;
    }

    private Map<String, Object> userByPhone(String phone) {
        if (phone.isEmpty()) return null;
        for (Map<String, Object> u : users.values()) if (phone.equals(u.get("phone"))) return u;
        return null;
    }

    /** The 10-digit number, from "91XXXXXXXXXX" or "XXXXXXXXXX"; "" when too short. */
    private static String phoneKey(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        return digits.length() < 10 ? "" : digits.substring(digits.length() - 10);
    }

    private String issueOtp(String phone) {
        String otp = otp();
        pendingOtp.put(phone, otp);
        lastOtp.put(phone, otp);
        verifiedPhones.remove(phone);
        return otp;
    }

    private static void sms(String phone, String text) {
        System.out.println("[SMS to +91" + phone + "] " + text);
    }

    private String otp() {
        return String.valueOf(1000 + random.nextInt(9000));
    }

    private String id() {
        return String.valueOf(++nextId);
    }

    private static int intId(String id) {
        try {
            return Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.trim(), YMD);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double num(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String money(double amount) {
        return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.valueOf(amount);
    }

    private static String s(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        return m;
    }

    private static Map<String, Object> wrap(String key, Object elementOrList) {
        return obj(key, elementOrList instanceof List ? elementOrList : Collections.singletonList(elementOrList));
    }

    private static Map<String, Object> status(int status, String message) {
        return obj("status", status, "message", message);
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                into.put(key, value);
            }
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** multipart/form-data: text parts go to fields, file parts to files (bytes). */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> fields, Map<String, byte[]> files) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) return;
        byte[] delimiter = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] start = Arrays.copyOfRange(delimiter, 2, delimiter.length);
        int pos = indexOf(body, start, 0);
        while (pos >= 0) {
            int headersStart = pos + start.length + 2; // past the boundary and its CRLF
            if (pos + start.length + 1 < body.length && body[pos + start.length] == '-' && body[pos + start.length + 1] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0) break;
            int next = indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) break;
            String headers = " " + new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
            Matcher name = PART_NAME.matcher(headers), file = PART_FILE.matcher(headers);
            if (name.find()) {
                if (file.find()) {
                    files.put(name.group(1), content);
                } else {
                    fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
