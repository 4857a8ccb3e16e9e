/*
 * Checks and applies promotion codes through ApiStore and keeps the registered code in shared
 * preferences. Server result codes are mapped to ResultStatus and passed to a PromotionCallback.
 * The registered code is stored encrypted, with a password built from its end date, and the end
 * date is stored beside it in milliseconds. Reads first migrate any plain-text value from a legacy
 * key, then return the decrypted code only while the end date is still in the future.
 */
package dd.solverio.ui;

import android.content.SharedPreferences;
import android.util.Pair;

import dd.solverio.SolveRioApp2;
import dd.solverio.common.util.WmLogger;
import dd.solverio.store.ApiStore;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class PromotionManager
{
    public enum ResultStatus
    {
        SUCCESS(0),
        PROMOTION_CODE_NOT_EXISTS(4000),
        PROMOTION_EXPIRED(4001),
        PROMOTION_MAX_COUNT_EXCEED(4002),
        PROMOTION_ANOTHER_USER_USED(4003),
        PROMOTION_USER_NOT_EXISTS(4004),
        ;
        int resultCode;

        ResultStatus(int code)
        {
            this.resultCode = code;
        }

        /**
         * Unknown codes give null, so a callback may receive a null status.
         */
        public static ResultStatus find(int code)
        {
            for(ResultStatus status : ResultStatus.values())
            {
                if(status.resultCode == code)
                    return status;
            }
            return null;
        }

        /**
         * Only code 0 counts as success; all of the 4000-range codes are failures.
         */
        public static boolean isSuccess(int code)
        {
            if(code == SUCCESS.resultCode)
                return true;
            return false;
        }
    }

    public interface PromotionCallback
    {
        public void done(ResultStatus status, String promoCode, Date promoEnd);
        public void failed(Exception e);
    }

    public static void applyPromotion(final String promoCode, final PromotionCallback callback)
    {
        ApiStore.getInstance().registerPromotionCode2(promoCode, new ApiStore.ApiCallback<Integer>()
        {
            @Override
            public void onSuccess(Integer resultCode)
            {
                // Registration returns no end date, so null is passed here; checkPromotion is the
                // path that supplies one.
                callback.done(PromotionManager.ResultStatus.find(resultCode), promoCode, null);
            }

            @Override
            public void onFailed(Throwable t)
            {
                callback.failed((Exception)t);
            }
        });
    }

    public static void checkPromotion(final String promoCode, final PromotionCallback callback)
    {
        // For an empty code, PROMOTION_CODE_NOT_EXISTS is reported without a server call.
        if(StringUtils.isEmpty((CharSequence)promoCode)) {
            callback.done(ResultStatus.PROMOTION_CODE_NOT_EXISTS, promoCode, null);
        } else {
            ApiStore.getInstance().checkPromotionCode2(promoCode, new ApiStore.ApiCallback<Pair<Integer,Date>>()
            {
                @Override
                public void onSuccess(Pair<Integer,Date> result)
                {
                    // result.first is the server code, and result.second is the end date, passed
                    // on unchanged.
                    callback.done(PromotionManager.ResultStatus.find(result.first), promoCode, result.second);
                }

                @Override
                public void onFailed(Throwable t)
                {
                    callback.failed((Exception)t);
                }
            });
        }
    }

    /**
     * When nothing is stored, the default of 0 yields the epoch date rather than null.
     */
    public static Date getPromotionEndDate()
    {
        long promotionEndDate = SolveRioApp2.getPreferences().getLong("pref_registered_promotion_end_date", 0);
        return new Date(promotionEndDate);
    }

    /**
     * Migration runs only when the new key is empty, a legacy code exists and the end date is
     * positive. The legacy value is then encrypted under the new key and the legacy key is
     * cleared, so migration happens once.
     */
    public static void migrateLegacyPromotion() {
        String oldPromoCode = SolveRioApp2.getPreferences().getString("pref_registered_promotion2", null);
        String promoCode = SolveRioApp2.getPreferences().getString("pref_registered_promotion", null);
        long promotionEndDate = SolveRioApp2.getPreferences().getLong("pref_registered_promotion_end_date", 0);
        if( StringUtils.isEmpty( (CharSequence)oldPromoCode ) && (promoCode != null) && (promotionEndDate > 0) )
        {
            Date promoDate = new Date(promotionEndDate);
            saveRegisteredPromotion(promoCode, promoDate);
            SolveRioApp2.getPreferences().edit().putString("pref_registered_promotion", null).commit();
        }
    }

    public static String getRegisteredPromotionCode()
    {
        migrateLegacyPromotion();
        long promotionEndDate = SolveRioApp2.getPreferences().getLong("pref_registered_promotion_end_date", 0);
        String promoCode = SolveRioApp2.getPreferences().getString("pref_registered_promotion2", null);

        // All three conditions must hold: a stored end date, that date not yet passed, and a
        // non-empty code. An expired promotion therefore reads as null even though it stays
        // stored.
        if( (promotionEndDate > 0) && (System.currentTimeMillis() < promotionEndDate) && StringUtils.isNotEmpty((CharSequence)promoCode) )
        {
            try {
                // The password is rebuilt from the stored end date, which must match the one used
                // to encrypt. A mismatch or a corrupt value makes decrypt throw, which is logged
                // and yields null.
                return com.scottyab.aescrypt.AESCrypt.decrypt(makePromotionTag(new Date(promotionEndDate)), promoCode);
            } catch(Exception e) {
                WmLogger.e(WmLogger.TAG.BILLING, e);
            }
        }
        return null;
    }

    public static void saveRegisteredPromotion(String promoCode, Date endDate)
    {
        SharedPreferences.Editor editor = SolveRioApp2.getPreferences().edit();
        // A null code or a null date clears both keys; this is how a registration is removed.
        if((promoCode == null) || (endDate == null)) {
            editor.putString("pref_registered_promotion2", null);
            editor.putLong("pref_registered_promotion_end_date", 0);
        } else {
            try {
                Long promotionEndDate = endDate.getTime();
                editor.putString("pref_registered_promotion2", com.scottyab.aescrypt.AESCrypt.encrypt(makePromotionTag(endDate), promoCode));
                editor.putLong("pref_registered_promotion_end_date", promotionEndDate);
            } catch(Exception e) {
                WmLogger.e(WmLogger.TAG.BILLING, e);
            }
        }
        editor.commit();
    }

    public static boolean hasRegisteredPromotion() {
        return getRegisteredPromotionCode() != null;
    }

    /**
     * Wraps the end date's millisecond value, so a time of 1000 gives "P1000WM".
     */
    private static String makePromotionTag(Date promoDate)
    {
        return "P" + promoDate.getTime() + "WM";
    }
}
