/*
 * Name checks and cleaning built on one character class of forbidden symbols.
 */
package alnera.ru.m3utoolpro;

import java.util.regex.Pattern;

public class Util {

    private static final String regex = "[#@$;%^?&*()=+/|\\><{\\[\\]}\"']";


    /**
     * True when the name contains at least one forbidden character; null or empty gives false.
     */
    public static boolean isNameCorrect(String nameInput){
        boolean result = false;
        if(nameInput != null && nameInput.length() > 0 ){
            result = Pattern.compile(regex)
                    .matcher(nameInput)
                    .find();
        }

        return result;
    }


    /**
     * Removes every forbidden character and drops leading spaces by recursing on the input minus
     * its first character: "  A#B" gives "AB", while " " gives "".
     */
    public static String makeNameCorrect(String nameInput) {
        String result = "";

        if(nameInput != null){
            result = nameInput.replaceAll(regex, "");
            if(result.length() > 0){
                if(nameInput.startsWith(" ")){
                    result = makeNameCorrect(nameInput.substring(1));
                }
            } else {
                result = "";
            }
        }
        return result;
    }
}
