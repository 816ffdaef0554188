package net.lorralia.colorfil.util.device;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import net.lorralia.colorfil.App;

public class SoftKeyUtils {

    public static boolean ishasSoftKey(){
        //Ignore devices that have a hardware menu key
        boolean hasMenuKey = ViewConfiguration.get(App.getContext()).hasPermanentMenuKey();

        //Ignore devices that have a hardware back key
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // True only when the device reports neither a hardware menu key nor a hardware back key.
        return !hasMenuKey && !hasBackKey;
    }
}
