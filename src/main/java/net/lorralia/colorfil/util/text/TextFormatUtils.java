/*
 * Formats numbers and file names as short text: compact counts with K or M suffixes, and a fixed
 * character swap within a file name.
 */
package net.lorralia.colorfil.util.text;

public class TextFormatUtils {

    public static final int B = 1000000000;
    public static final int M = 1000000;
    public static final int tenK = 10000;
    public static final int K = 1000;

    // Puts the character at index 10 in place of index 6, drops it from index 10
    // and appends the original index-6 character at the end.
    public static String changeFileName(String befFileName) {
        // "abcdefghijk" becomes "abcdefkhijg"; names of 10 characters or fewer are returned as
        // they are.
        if (befFileName != null && befFileName.length() > 10) {
            StringBuilder builder = new StringBuilder(befFileName);
            char ch1 = builder.charAt(6);
            char ch2 = builder.charAt(10);

            builder.deleteCharAt(6);
            builder.insert(6, ch2);
            builder.deleteCharAt(10);
            builder.append(ch1);

            return builder.toString();
        } else {
            return befFileName;
        }
    }

    public static String changeNumberToSns(int number){
        String changeText = "0";
        // Zero, negatives and values from 1,000,000,000 up stay "0". Division truncates: 9,999
        // prints as is, 15,600 as "15K", 2,500,000 as "2M".
        if(number > 0){
            try {
                if (number < tenK) {
                    changeText =  String.valueOf(number);

                } else if(number >= tenK && number < M) {
                    changeText = String.valueOf(number / K) + "K";

                } else if(number >= M && number < B) {
                    changeText = String.valueOf(number / M)   + "M";

                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return changeText;
    }


}
