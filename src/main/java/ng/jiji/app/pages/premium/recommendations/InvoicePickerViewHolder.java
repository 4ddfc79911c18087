/*
 * Binds the invoice block shown under the premium list. Its download link and its package label
 * both send taps to one shared listener. showCurrentPackage writes the chosen package's title into
 * the label.
 */
package ng.jiji.app.pages.premium.recommendations;

import android.view.View;
import android.widget.TextView;

import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.bl_entities.premium_services.PremiumServiceItem;
import ng.jiji.views.cells.StaticViewHolder;

class InvoicePickerViewHolder extends StaticViewHolder {
    
    static final int LAYOUT = R.layout.block_invoice_picker;
    
    private TextView invoicePackage;
    
    InvoicePickerViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView, LAYOUT);
        
        TextView downloadInvoice = itemView.findViewById(R.id.download_invoice);
        downloadInvoice.setOnClickListener(clickListener);
        
        String text = JijiApp.app()
                .getConfigProvider()
                .getPrefs()
                .getDownloadInvoiceText();
        // With no configured text, the link keeps the text its layout gives it.
        if (text != null) {
            downloadInvoice.setText(text);
        }
        
        invoicePackage = itemView.findViewById(R.id.invoice_package);
        invoicePackage.setOnClickListener(clickListener);
    }
    
    void showCurrentPackage(PremiumServiceItem current) {
        // A null package shows a fixed prompt instead of a title.
        invoicePackage.setText(
                current == null ? "Choose premium service" : current.getTitle()
        );
    }
}
