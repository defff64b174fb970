/*
 * Decodes a short letter code into an int. The static block fills four tables once, each mapping
 * the digits 0 to 9 to letters. parseCode splits the code into check characters, a final table
 * selector and payload letters. It maps the payload back to digits through the chosen table. The
 * number is accepted only when the check characters equal the start of Md5Util's hash of that
 * digit string.
 */
package app.util2;

import java.util.HashMap;
import java.util.Random;

public class SymbolTables {
    /**
     * Each table maps a one-character digit string to a single letter; mapDigits searches the
     * tables by value rather than by key.
     */
    private static HashMap<String, String> digitMapO;
    private static HashMap<String, String> digitMapT;
    private static HashMap<String, String> digitMapS;
    private static HashMap<String, String> digitMapF;
    private static Random random = new Random();

    static {
        digitMapO = initMapO();
        digitMapT = initMapT();
        digitMapS = initMapS();
        digitMapF = initMapF();
    }

    private static HashMap<String, String> initMapF() {
        // The init method assigns the static field and also returns it, and the static block then
        // assigns that result to the same field.
        digitMapF = new HashMap();
        digitMapF.put("0", "p");
        digitMapF.put("1", "n");
        digitMapF.put("2", "R");
        digitMapF.put("3", "v");
        digitMapF.put("4", "o");
        digitMapF.put("5", "m");
        digitMapF.put("6", "K");
        digitMapF.put("7", "G");
        digitMapF.put("8", "D");
        digitMapF.put("9", "s");
        return digitMapF;
    }

    private static HashMap<String, String> initMapO() {
        digitMapO = new HashMap();
        digitMapO.put("0", "z");
        digitMapO.put("1", "O");
        digitMapO.put("2", "T");
        digitMapO.put("3", "s");
        digitMapO.put("4", "F");
        digitMapO.put("5", "w");
        digitMapO.put("6", "l");
        digitMapO.put("7", "q");
        digitMapO.put("8", "E");
        digitMapO.put("9", "n");
        return digitMapO;
    }

    private static HashMap<String, String> initMapS() {
        digitMapS = new HashMap();
        digitMapS.put("0", "G");
        digitMapS.put("1", "L");
        digitMapS.put("2", "S");
        digitMapS.put("3", "d");
        digitMapS.put("4", "T");
        digitMapS.put("5", "v");
        digitMapS.put("6", "U");
        digitMapS.put("7", "n");
        digitMapS.put("8", "X");
        digitMapS.put("9", "a");
        return digitMapS;
    }

    private static HashMap<String, String> initMapT() {
        digitMapT = new HashMap();
        digitMapT.put("0", "o");
        digitMapT.put("1", "Y");
        digitMapT.put("2", "S");
        digitMapT.put("3", "e");
        digitMapT.put("4", "G");
        digitMapT.put("5", "F");
        digitMapT.put("6", "p");
        digitMapT.put("7", "t");
        digitMapT.put("8", "B");
        digitMapT.put("9", "q");
        return digitMapT;
    }

    /**
     * For each payload character, scans digits 0 to 9 and appends every digit whose letter
     * matches. A character with no match is skipped, so the output can be shorter than the input.
     * A type other than O, T, S or F returns the empty string.
     */
    private static String mapDigits(String type, String digits) {
        String number = "";
        int i;
        int j;
        if (type.equals("O")) {
            for (i = 0; i < digits.length(); i++) {
                for (j = 0; j < 10; j++) {
                    if (digitMapO.get(String.valueOf(j)).equals(digits.substring(i, i + 1))) {
                        number = new StringBuilder(String.valueOf(number)).append(j).toString();
                    }
                }
            }
        } else if (type.equals("T")) {
            for (i = 0; i < digits.length(); i++) {
                for (j = 0; j < 10; j++) {
                    if (digitMapT.get(String.valueOf(j)).equals(digits.substring(i, i + 1))) {
                        number = new StringBuilder(String.valueOf(number)).append(j).toString();
                    }
                }
            }
        } else if (type.equals("S")) {
            for (i = 0; i < digits.length(); i++) {
                for (j = 0; j < 10; j++) {
                    if (digitMapS.get(String.valueOf(j)).equals(digits.substring(i, i + 1))) {
                        number = new StringBuilder(String.valueOf(number)).append(j).toString();
                    }
                }
            }
        } else if (type.equals("F")) {
            for (i = 0; i < digits.length(); i++) {
                for (j = 0; j < 10; j++) {
                    if (digitMapF.get(String.valueOf(j)).equals(digits.substring(i, i + 1))) {
                        number = new StringBuilder(String.valueOf(number)).append(j).toString();
                    }
                }
            }
        }
        return number;
    }

    /**
     * Delegates to Md5Util.stringMd5; parseCode compares the leading characters of the result with
     * the check characters.
     */
    private static String transform(String s) {
        return Md5Util.stringMd5(s);
    }

    /**
     * Null or blank input returns 0. A result of -1 means the hash was empty or no check matched.
     */
    public static int parseCode(String code) {
        int number = -1;
        if (code == null || code.trim().length() <= 0) {
            return 0;
        }
        int i;
        String digits = "";
        String flag = "";
        String check = "";
        // Positions 1, 4 and 7 feed check, the last character is the selector, and every other
        // position is payload. For a 10-char code, check gets chars 1, 4 and 7, the selector is
        // char 9, and the payload is chars 0, 2, 3, 5, 6 and 8.
        for (i = 0; i < code.length(); i++) {
            if (i == 1) {
                check = new StringBuilder(String.valueOf(check)).append(code.substring(1, 2)).toString();
            } else if (i == 4) {
                check = new StringBuilder(String.valueOf(check)).append(code.substring(4, 5)).toString();
            } else if (i == 7) {
                check = new StringBuilder(String.valueOf(check)).append(code.substring(7, 8)).toString();
            } else if (i == code.length() - 1) {
                flag = code.substring(code.length() - 1, code.length());
            } else {
                digits = new StringBuilder(String.valueOf(digits)).append(code.substring(i, i + 1)).toString();
            }
        }
        // An empty flag matches no table, so tmp comes back empty.
        String tmp = mapDigits(flag, digits);
        String result = transform(tmp);
        if (result == null || result.trim().length() <= 0) {
            return -1;
        }
        // The length of the compared hash prefix follows the code length: 7 or more chars compare
        // three, 5 or 6 compare two, and 4 or fewer compare one. A 6-char code, for example,
        // yields check from positions 1 and 4, which is two chars and meets the two-char compare.
        if (code.length() >= 7 && check.equals(result.substring(0, 3))) {
            number = Integer.parseInt(tmp);
        } else if (code.length() > 4 && check.equals(result.substring(0, 2))) {
            number = Integer.parseInt(tmp);
        } else if (code.length() <= 4 && check.equals(result.substring(0, 1))) {
            number = Integer.parseInt(tmp);
        }
        return number;
    }
}
