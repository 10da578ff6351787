// Stand-in for the vendor SDK's TextUtil: e-mail and phone number checks.
package com.talvefen.sdk.util;

import java.util.regex.Pattern;

public class TextUtil {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern CN_MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern OTHER_PHONE = Pattern.compile("^\\d{5,15}$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    /** A mainland China mobile number. */
    public static boolean isPhoneNumberValid(String text) {
        return text != null && CN_MOBILE.matcher(text.trim()).matches();
    }

    /** A phone number in the form used under the given country calling code. */
    public static boolean isPhoneFormat(String areaCode, String number) {
        if (number == null) return false;
        return "86".equals(areaCode) ? isPhoneNumberValid(number) : OTHER_PHONE.matcher(number.trim()).matches();
    }
}
