package net.lorralia.colorfil.util.badge;

/**
 * Holds the one tab screen that shows the bottom-bar badge and tells it when the badge goes. Only
 * the latest registered screen is told; null unregisters.
 */
public class BadgeController {

    public interface BadgeListener {
        void onBadgeShow();
        void onBadgeRemove();
    }

    private static BadgeController instance;
    private BadgeListener listener;

    public static synchronized BadgeController getInstance() {
        if (instance == null) instance = new BadgeController();
        return instance;
    }

    public void setOnBadgeChangeCallBack(BadgeListener listener) {
        this.listener = listener;
    }

    public void removeBadge() {
        if (listener != null) listener.onBadgeRemove();
    }
}
