/*
 * Reads the network operator name from the telephony service once, at construction. It uppercases
 * the name and marks it as supported when it matches one of three fixed names. isSupportedCarrier
 * exposes that flag, and getCarrierMessage picks an Indonesian prompt about paying with phone
 * credit for the matched operator, so callers check the flag before using the message. The class
 * is Serializable so it can travel inside a fragment's argument Bundle.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.Serializable;

public class CarrierInfo implements Serializable {
    /**
     * Stays false unless the constructor finds one of the three names, which includes the case
     * where the operator name is null.
     */
    private boolean supportedCarrier = false;
    private String carrierName;

    public CarrierInfo(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context
                .TELEPHONY_SERVICE);
        this.carrierName = manager.getNetworkOperatorName();

        if (this.carrierName != null) {
            // Uppercasing makes the match case-insensitive, so "xl" or "Xl" is treated like "XL".
            this.carrierName = this.carrierName.toUpperCase();

            if (this.carrierName.equals("TELKOMSEL") || this.carrierName.equals("INDOSAT") ||
                    this.carrierName.equals("XL")) {
                this.supportedCarrier = true;
            }
        }
    }

    public boolean isSupportedCarrier() {
        return supportedCarrier;
    }

    public String getCarrierMessage() {
        // Any operator other than the three known ones gets this empty string.
        String message = "";

        if (carrierName.equals("TELKOMSEL")) {
            message = "Gunakan pulsa Telkomsel Anda untuk menghilangkan iklan. Caranya lihat di " +
                    "sini http://www.telkomsel.com/googleplay";
        } else if (carrierName.equals("INDOSAT")) {
            message = "Gunakan pulsa Indosat Anda untuk menghilangkan iklan. Caranya lihat di " +
                    "sini http://indosat.com/id/personal/hiburan-asik/carrier-billing";
        } else if (carrierName.equals("XL")) {
            message = "Gunakan pulsa XL Anda untuk menghilangkan iklan. Caranya lihat di " +
                    "sini http://www.xl.co.id/id/yang-baru/promosi/google-carrier-billing";
        }

        return message;
    }
}
