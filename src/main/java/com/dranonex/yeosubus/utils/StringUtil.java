package com.dranonex.yeosubus.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    public static String delHtmlTag(String html) {
        // Removes anything shaped like <tag ...> and keeps the text between: "<b>Hi</b> " gives
        // "Hi". The name part (\w*+) gives nothing back, so a "<" with no closing ">" fails
        // at once instead of trying every split of the letters after it.
        Pattern pattern = Pattern.compile("\\<(\\/?)(\\w*+)([^<>]*)>");

        Matcher matcher = pattern.matcher(html);

        return matcher.replaceAll("").trim();
    }

    public static String upperCase(String str) {
        StringBuilder contents = new StringBuilder();
        int strlen = str.length();
        for (int i = 0; i < strlen; i++) {
            if (Character.isLowerCase(str.charAt(i))) { // !isUpperCase로 바꾸면 숫자까지 통과해서 영문자만 판단한다
                contents.append(Character.toUpperCase(str.charAt(i)));
            } else {
                contents.append(str.charAt(i));
            }
        }
        return contents.toString();
    }

    public static String delBraket(String body) {

        // Removes every round bracket, wherever it is: "(A)B" gives "AB".
        return Pattern.compile("[()]")
                .matcher(body)
                .replaceAll("")
                .trim();
    }

    /**
     * Null and "" give false; " " gives true.
     */
    public static boolean isNotEmpty(String str) {
        if (str == null) {
            return false;
        }
        return !str.equals("");

    }

    /**
     * Replaces {i} with the i-th argument: ("{0}-{1}", "a", "b") gives "a-b". Later passes also
     * see earlier replacements, so an argument containing "{1}" is replaced too.
     */
    public static String format(String format, Object... args) {
        String str = format;
        for (int i = 0; i < args.length; i++) {
            String pattern = "{" + i + "}";
            str = str.replace(pattern, Convert.ToString(args[i]));
        }
        return str;

    }
}
