package com.lanlanex.kig.Utils;

public class Constants {
    /**
     * Ends with a slash so each endpoint name appends directly, e.g. SIGNUP becomes
     * ".../admin/user/signin". It is private, so callers reach it only through the derived
     * constants below. The system property COMMON_URL points it at another server, such as the
     * stand-in on this machine.
     */
    private static final String COMMON_URL = System.getProperty("COMMON_URL", "https://www.app-backend.example/admin/user/");
    /**
     * Image base paths also end with a slash, so a file name can follow directly.
     */
    public static final String IMAGE_URL = "https://www.app-backend.example/admin/uploads/offer/";
    public static final String IMAGE_URL_PROF = "https://www.app-backend.example/admin/uploads/profile/";

    public static final String SIGNUP = COMMON_URL + "signin";
    public static final String GET_PROFILE = COMMON_URL + "get-profile";
    public static final String EDIT_PROFILE = COMMON_URL + "set-profile";
    public static final String CHANGE_PASSWORD = COMMON_URL + "change-password";
    public static final String CHILD = COMMON_URL + "child";
    public static final String PARENT = COMMON_URL + "parent";
    public static final String NEO_AMOUNT = COMMON_URL + "get-neo";
    public static final String OFFER = COMMON_URL + "offer";
    public static final String TRANSACTION = COMMON_URL + "transaction";
    public static final String ADD_MEMBER = COMMON_URL + "add-user";
    public static final String ENQUIRY = COMMON_URL + "set-enquiry";
    public static final String NEO_REQUEST = COMMON_URL + "neo-request";
    public static final String SEND_NEO = COMMON_URL + "send-neo";
    public static final String CANCEL_ORDER = COMMON_URL + "cancel-order";
    /**
     * This path uses an underscore where the others use hyphens; it must match the server path
     * exactly.
     */
    public static final String FORGOT_PHONE = COMMON_URL + "forgot_pass";
    public static final String TAPE_PRODUCT = COMMON_URL + "tape-product";
    public static final String COLOR = COMMON_URL + "colour";
    public static final String WIDTH = COMMON_URL + "width";

    public static final String SINGLE_ORDER = COMMON_URL + "order-details";

}
