/*
 * Computes where native ad items go in a list of books followed by sheets. The setNativeAdPosition
 * overloads return integer list positions, for every 10th book slot and every 9th sheet slot,
 * shifted past leading items. checkIsNativeAd tests a position against such a list. The
 * setOurNativeAdPosition overloads instead take ad items from AdsManager and write a random list
 * position into each item's index field, or -1 when no position is left.
 */
package net.lorralia.colorfil.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.lorralia.colorfil.model.StoreItem;
import net.lorralia.colorfil.util.banner.AdsManager;

public class NativeAdPositioner {

    public static final int SHEET_AD_POSITION = 9;
    public static final int BOOK_AD_POSITION = 10;

    public static List<Integer> setNativeAdPosition(
            int booksize, int drawsize, int book_draw_size, boolean bookcover) {

        List<Integer> nativead_positions = new ArrayList<Integer>();

        int book_position = booksize / BOOK_AD_POSITION;
        int book_buf = 0;

        int sheet_buf = 0;
        int carrypoint_start = 1;

        // Every ad that is added moves the loop bound one item further.
        if (booksize == 0) {
            int index = 0;
            if (bookcover == false) {
                index = 1;
            }
            // Example with booksize 0, drawsize 20, book_draw_size 0 and a cover: hits at 9 and 18
            // give positions 8 and 17. The bound grows from 20 to 22, so the loop stops after 21.
            // Without a cover each position is one higher.
            for (; carrypoint_start < drawsize + sheet_buf; carrypoint_start++) {
                if (carrypoint_start % SHEET_AD_POSITION == 0) {
                    int round_index = carrypoint_start - 1 + book_draw_size + index;
                    nativead_positions.add(round_index);
                    sheet_buf++;
                }
            }

        } else {

            int index = 0;
            if (bookcover == false) {
                index = 1;
            }

            // Book ads come first, at i-1 plus book_draw_size for each i divisible by 10, and one
            // higher without a cover. book_buf counts them and widens the bound by one per ad.
            for (int i = 1; i < booksize + book_buf; i++) {

                if (i % BOOK_AD_POSITION == 0) {

                    int round_index = i - 1 + book_draw_size + index;
                    nativead_positions.add(round_index);


                    book_buf++;
                }

            }
            // Replaces the value from booksize/10 with the count of book ads actually placed.
            book_position = book_buf;

            int bookcoveradd = 2;
            if(bookcover == true ){
                bookcoveradd = 0;
            }

            for (; carrypoint_start < drawsize + sheet_buf; carrypoint_start++) {
                if (carrypoint_start % SHEET_AD_POSITION == 0) {
                    // Sheet ads sit after book_draw_size, all books, the book ads and
                    // bookcoveradd. With book_draw_size 1, booksize 12 (one book ad) and a cover,
                    // the first sheet ad is at 8+1+12+0+1 = 22.
                    int round_index = carrypoint_start - 1 + book_draw_size + booksize + bookcoveradd +  book_position;
                    nativead_positions.add(round_index);
                    sheet_buf++;
                }
            }
        }


        return nativead_positions;
    }

    /**
     * Places sheet ads only, after book_draw_size, the books and the artist recommendations, plus
     * 1 without a cover. The bound grows by one per ad placed.
     */
    public static List<Integer> setNativeAdPosition(
            int booksize, int drawsize, int arist_recommend, int book_draw_size, boolean bookcover) {

        int sheet_buf = 0;

        List<Integer> nativead_positions = new ArrayList<Integer>();

        int index = 0;
        if (bookcover == false) {
            index = 1;
        }


        for (int i = 1; i < drawsize + sheet_buf; i++) {
            if (i % SHEET_AD_POSITION == 0) {
                int round_index = i - 1 + book_draw_size + booksize + arist_recommend + index;
                nativead_positions.add(round_index);
                sheet_buf++;
            }
        }
        return nativead_positions;
    }

    /**
     * A linear scan, where a null or empty list gives false.
     */
    public static boolean checkIsNativeAd(List<Integer> nativeAdPosition, int value) {
        boolean isAD = false;

        if (nativeAdPosition != null && nativeAdPosition.size() > 0) {
            Iterator<Integer> iterator_index = nativeAdPosition.iterator();
            while (iterator_index.hasNext()) {
                int position = iterator_index.next();
                if (position == value) {
                    isAD = true;
                    break;
                }
            }
        }
        return isAD;
    }

    public static List<StoreItem> setOurNativeAdPosition(
            int bookcount, int sheetcount, int analyticsIndex, int firstBookIndex) {

        int book_position = bookcount / BOOK_AD_POSITION;
        // Start of the sheet section: books, bookcount/10 book ads, firstBookIndex and one more.
        // For example, bookcount 20 and firstBookIndex 1 give 24, and 30 sheets give a bound of
        // 55.
        int carrypoint_start = bookcount + 1 + firstBookIndex + book_position;
        int carrybound = carrypoint_start + sheetcount + 1;

        // Uses the ads for analyticsIndex if there are any, otherwise those for index 0.
        ArrayList<StoreItem> nativeAds = AdsManager.getInstance().getNativeAdsForBook(analyticsIndex);
        if(nativeAds == null || nativeAds.size() <= 0 ) {
            nativeAds = AdsManager.getInstance().getNativeAdsForBook(0);
        }

        if(nativeAds != null && nativeAds.size() > 0) {
            List<Integer> positions = new ArrayList<Integer>();
            // Book candidates run from firstBookIndex+5 to carrypoint_start-6 and exist only with
            // more than 5 books. With 5 or fewer books, every book ad gets -1.
            if(bookcount > 5) {
                int index = firstBookIndex + 5;
                for (; index < carrypoint_start - 5; index++) {
                    positions.add(index);
                }
            }

            Collections.shuffle(positions);
            for(int i = 0; i < nativeAds.size(); i++) {
                int value = -1;

                if (i == 0) {

                    if (bookcount > 5) {
                        // The first book ad takes a random slot from firstBookIndex+2 to
                        // firstBookIndex+6. If that slot is in the pool, it moves to the front,
                        // and later ads read from pool index 1 on, so none repeats it.
                        value = (int) (Math.random() * 5 + 1) + firstBookIndex + 1;
                        if (positions.remove(Integer.valueOf(value))) positions.add(0, value);
                    }else{
                        if (i < positions.size()) {
                            value = positions.get(i);
                        }
                    }
                }else{
                    if (i < positions.size()) {
                        value = positions.get(i);
                    }
                }
                // Ads past the end of the pool get -1.
                nativeAds.get(i).index = value;
            }
        }

        List<StoreItem> tempAdsList = AdsManager.getInstance().getNativeAds(analyticsIndex);
        if(tempAdsList == null || tempAdsList.size() <= 0) {
            tempAdsList = AdsManager.getInstance().getNativeAds(0);
        }

        if(tempAdsList != null && tempAdsList.size() > 0) {
            List<Integer> positions = new ArrayList<Integer>();

            // Sheet candidates run from carrypoint_start+8 to carrybound-9 and exist only with
            // more than 8 sheets.
            if(sheetcount > 8) {
                int index = carrypoint_start + 8;
                for (; index < carrybound - 8; index++) {
                    positions.add(index);
                }
            }

            Collections.shuffle(positions);

            for(int i = 0; i < tempAdsList.size(); i++) {
                int value = -1;
                if (i == 0) {
                    if (sheetcount > 8) {
                        // The first sheet ad gets a random slot from carrypoint_start+2 to +6.
                        // That is below the pool's start, so later ads cannot repeat it.
                        value = (int) (Math.random() * 5 + 1 + carrypoint_start + 1);
                    }else{
                        if (i < positions.size()) {
                            value = positions.get(i);
                        }
                    }
                }else{
                    if (i < positions.size()) {
                        value = positions.get(i);
                    }
                }
                tempAdsList.get(i).index = value;
            }
        }

        // When both lists have ads and there are more than 5 books, the book ads are pushed onto
        // the front of the returned list one at a time, so they end up in reverse order.
        if(tempAdsList != null && tempAdsList.size() > 0 && nativeAds != null && nativeAds.size() > 0 && bookcount > 5) {
            for (StoreItem nativeAd : nativeAds) {
                tempAdsList.add(0, nativeAd);
            }
        }

        return tempAdsList;
    }

    /**
     * Assigns positions to the sheet native ads only; no book ads are added.
     */
    public static List<StoreItem> setOurNativeAdPosition(
            int bookcount, int sheetcount, int firstBookIndex, int analyticsIndex, int secondBookIndex) {

        // The sheet section starts after bookcount and the two leading counts. For example, 20, 1
        // and 2 give 23, and 30 sheets give a bound of 54.
        int carrypoint_start = bookcount + firstBookIndex + secondBookIndex;
        int carrybound = carrypoint_start + sheetcount + 1;

        List<StoreItem> tempAdsList = AdsManager.getInstance().getNativeAds(analyticsIndex);
        if(tempAdsList == null || tempAdsList.size() <= 0) {
            tempAdsList = AdsManager.getInstance().getNativeAds(0);
        }

        if(tempAdsList != null && tempAdsList.size() > 0) {
            List<Integer> positions = new ArrayList<Integer>();

            if(sheetcount > 8) {
                int index = carrypoint_start + 8;
                for (; index < carrybound - 8; index++) {
                    positions.add(index);
                }
            }

            Collections.shuffle(positions);

            for(int i = 0; i < tempAdsList.size(); i++) {
                int value = -1;
                if (i == 0) {
                    if (sheetcount > 8) {
                        value = (int) (Math.random() * 5 + 1 + carrypoint_start + 1);
                    }else{
                        if (i < positions.size()) {
                            value = positions.get(i);
                        }
                    }
                }else {
                    if (i < positions.size()) {
                        value = positions.get(i);
                    }
                }
                tempAdsList.get(i).index = value;
            }
        }

        return tempAdsList;
    }
}
