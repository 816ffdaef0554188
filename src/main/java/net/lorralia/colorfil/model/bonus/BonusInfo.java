/*
 * Holds a bonus response parsed by Gson; convertDailyBonus must run after parsing to turn the
 * string-array day list into DailyRecord objects in dailyBonusArrayList.
 */
package net.lorralia.colorfil.model.bonus;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import net.lorralia.colorfil.api.DailyRecord;
import net.lorralia.colorfil.model.BaseResponse;

public class BonusInfo extends BaseResponse {
    @SerializedName("user")
    public UserInfo user;
    @SerializedName("day_bonus_list")
    public ArrayList<String[]> dailyBonus;
    public ArrayList<DailyRecord> dailyBonusArrayList;

    // 각 항목 [day, amount, state(선택)] 을 DailyRecord 로 변환
    public void convertDailyBonus() {

        if (dailyBonus != null) {
            dailyBonusArrayList = new ArrayList();

            // An entry with fewer than two elements throws ArrayIndexOutOfBoundsException and
            // stops the conversion partway.
            for (int i = 0; i < dailyBonus.size(); i++) {
                DailyRecord records = new DailyRecord();
                String data[] = dailyBonus.get(i);
                records.day = data[0];
                records.amount = parseAmount(data[1]);
                if (data.length > 2) {
                    records.state = data[2];
                }

                dailyBonusArrayList.add(records);
            }
        }
    }


    private int parseAmount(String amount) {
        if (amount == null) return 0;
        // Keeps the piece before the first non-digit run: "120 coins" gives 120, but "-5" or "x50"
        // start with a non-digit, leave an empty first piece that fails to parse, and give 0.
        String[] calc_amount = amount.split("\\D+");
        int result = 0;
        try {
            // A digit run past int range also throws here and gives 0.
            result = Integer.valueOf(calc_amount[0]);
        } catch (Exception e) {
            // 숫자가 없으면 0
        }
        return result;
    }
}
