/*
 * Shows the remove-ads prompt as a DialogFragment, with the operator-specific text taken from the
 * CarrierInfo in its arguments under network_operator. The positive button closes the dialog and
 * asks the InAppPurchaseManager given through setPurchaseManager to start the purchase; the
 * negative button only closes it. setArguments and setPurchaseManager must both be called before
 * show, as InAppPurchaseManager.showUpgradeReminder does.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velsavan.kamusinggrisoff.R;

public class UpgradeReminderDialog extends DialogFragment {
    private CarrierInfo operatorInfo;
    /**
     * Set only through setPurchaseManager and not kept in the arguments, so a dialog the framework
     * recreates has null here and its positive button just dismisses.
     */
    private InAppPurchaseManager purchaseManager;

    public void setPurchaseManager(InAppPurchaseManager purchaseManager) {
        this.purchaseManager = purchaseManager;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Hilangkan iklan")
                .setPositiveButton("Hilangkan iklan", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the purchase is requested, so the
                        // purchase screen does not open on top of it.
                        dismiss();
                        if (purchaseManager != null) {
                            purchaseManager.requestPurchase();
                        }
                    }
                })
                .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        LayoutInflater inflater = getActivity().getLayoutInflater();
        operatorInfo = (CarrierInfo) getArguments().getSerializable("network_operator");

        // Inflated with no parent because the AlertDialog attaches the view itself through
        // setView.
        View view = inflater.inflate(R.layout.layout_dialog_fragment_reminder_ads, null);
        TextView messageText = (TextView) view.findViewById(R.id.reminderMessageTextView);

        if (operatorInfo != null) {
            messageText.setText(operatorInfo.getCarrierMessage());
            builder.setView(view);
        } else {
            messageText.setText(operatorInfo.getCarrierMessage());
            builder.setView(view);
        }


        return builder.create();
    }
}
